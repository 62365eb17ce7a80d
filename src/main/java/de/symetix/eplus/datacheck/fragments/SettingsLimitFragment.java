/*
 * Shows an editable field for one of two integer data limits kept in the "DataUsageSettings"
 * preferences, and writes the entered value back on save. The argument flag
 * WarningsModel.WARNING_TYPE_ROAMING picks the key: "data_limit" (default 500) or
 * "data_limit_roaming" (default 100). mScreenType picks one of two flows. At 0 there is a cancel
 * button, and save pops this fragment's back-stack entry. Any other value hides cancel, and save
 * starts Main and finishes the host activity. The screen type survives re-creation through
 * onSaveInstanceState and the read at the top of onCreateView.
 */
package de.symetix.eplus.datacheck.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.symetix.eplus.datacheck.R;
import de.symetix.eplus.datacheck.model.WarningsModel;
import de.symetix.eplus.datacheck.ui.ActionBar;
import de.symetix.eplus.datacheck.utils.FontLoader;
import de.symetix.eplus.datacheck.utils.Tracker;
import de.symetix.eplus.datacheck.views.Main;

public class SettingsLimitFragment extends Fragment {

    /**
     * At 0 this is the in-app edit flow. FIRST_BOOT (1) also swaps in the setup description text.
     * Set by the one-argument constructor or restored from saved state.
     */
    private int mScreenType = 0;
    /**
     * Compared with mScreenType only to change the description text. The button checks test
     * against 0, so any non-zero value gets the flow without cancel.
     */
    public static int FIRST_BOOT = 1;
    /**
     * Preference key that save writes to. It is fixed in onCreateView before the listeners exist,
     * and they read it only when tapped.
     */
    private String mEditedValue;

    public SettingsLimitFragment() {

    }

    /**
     * Any value other than 0 hides the cancel button, and saving then opens Main and finishes the
     * current activity. The framework re-creates fragments through the no-argument constructor,
     * so mScreenType is kept in the saved state and read back in onCreateView.
     */
    public SettingsLimitFragment(int screenType) {
        mScreenType = screenType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Falls back to the field's current value when the key is absent, for example 0 after
            // the no-argument constructor.
            mScreenType = savedInstanceState.getInt("screen_type", mScreenType);
        }

        Tracker.trackPage("/settings_set_data_limit", getActivity());

        Typeface tf = FontLoader.getInstance(getActivity().getApplicationContext()).getHelvetica();

        View v = inflater.inflate(R.layout.layout_enter_limit, container, false);
        final EditText limit = (EditText) v.findViewById(R.id.edittext_enter_limit);


        final SharedPreferences settings = getActivity().getSharedPreferences("DataUsageSettings", Context.MODE_PRIVATE);

        //Zugehöriges SharedPreference abfragen
        Bundle arguments = getArguments();
        // The domestic key and its 500 default are applied first. The roaming branch below
        // overwrites both the key and the shown text, so a missing arguments bundle or a false
        // flag keeps the domestic limit.
        mEditedValue = "data_limit";
        limit.setText(settings.getInt(mEditedValue, 500) + "");

        if(arguments != null) {

            boolean isRoamingFragment = arguments.getBoolean(WarningsModel.WARNING_TYPE_ROAMING, false);
            if(isRoamingFragment) {
                mEditedValue = "data_limit_roaming";
                limit.setText(settings.getInt(mEditedValue, 100) + "");
            }
        }

        limit.setTypeface(tf);

        TextView tvTitle = (TextView) v.findViewById(R.id.edittext_title);
        tvTitle.setTypeface(tf);

        TextView tvDescription = (TextView) v.findViewById(R.id.edittext_description);

        if(mScreenType == FIRST_BOOT) {
            tvDescription.setText(getString(R.string.my_datalimit_description_setup));
            tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }


        tf = FontLoader.getInstance(getActivity().getApplicationContext()).getRoundedBold();

        ActionBar ab = new ActionBar(v);
        ab.setTitle(getString(R.string.data_limit_header));
        ab.setTypeface(tf);

        ab.setTypefaceButtons(FontLoader.getInstance(getActivity().getApplicationContext()).getActionBarFont());

        // Captured so the listeners can name this fragment. Its class string matches the tag
        // SettingsOptionsFragment.sendToFragment uses, so POP_BACK_STACK_INCLUSIVE removes the
        // entry that showed this screen.
        final Fragment fragment = this;

        if (mScreenType == 0) {
            ab.setLeftButton(getString(R.string.cancel), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack(fragment.getClass().toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // popBackStack runs asynchronously, so the field is still attached when its
                    // window token is read here.
                    imm.hideSoftInputFromWindow(limit.getWindowToken(), 0);
                }
            });
        } else {
            ab.setLeftButtonVisibility(View.GONE);
        }


        OnClickListener saveListener;

        if (mScreenType == 0) {
            saveListener = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String limitString = limit.getText().toString();

                    // The empty string, the literal "0" and a number too large for an int are
                    // refused, and then the tap does nothing.
                    if(!limitString.equals("") && !limitString.equals("0") ) {
                        Editor settingsEditor = settings.edit();
                        try {
                            // For example, "750" stores 750 under mEditedValue. commit writes
                            // synchronously before the pop, so the settings list rebuilt when the
                            // back stack returns reads the new value.
                            settingsEditor.putInt(mEditedValue, Integer.parseInt(limit.getText().toString()));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        settingsEditor.commit();

                        getFragmentManager().popBackStack(fragment.getClass().toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(limit.getWindowToken(), 0);
                    }

                }
            };
        } else {
            saveListener = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String limitString = limit.getText().toString();

                    if(!limitString.equals("") && !limitString.equals("0") ) {

                        Editor settingsEditor = settings.edit();
                        try {
                            settingsEditor.putInt(mEditedValue, Integer.parseInt(limit.getText().toString()));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        settingsEditor.commit();
                        // Setup flow: once the limit is stored, Main is started and the current
                        // activity finished, so it is removed from the task's stack.
                        Intent intent = new Intent(getActivity(), Main.class);
                        startActivity(intent);
                        getActivity().finish();

                    }

                }
            };
        }

        ab.setRightButton(getString(R.string.save),saveListener);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read at the top of onCreateView under the same "screen_type" key.
        outState.putInt("screen_type", mScreenType);
    }
}
