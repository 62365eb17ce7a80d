/*
 * Edits one row of the warnings table. The screen starts empty for a new warning, or filled from
 * the WarningsModel handed to the constructor. That model is kept in mWarning and saved to the
 * instance state, so a recreated fragment still updates the same row. Save turns the spinner
 * position and the roaming argument into one of the four type codes, then inserts or updates; both
 * buttons leave through close().
 */
package de.symetix.eplus.datacheck.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import de.symetix.eplus.datacheck.R;
import de.symetix.eplus.datacheck.model.WarningsModel;
import de.symetix.eplus.datacheck.ui.ActionBar;
import de.symetix.eplus.datacheck.utils.FontLoader;

import nl.elements.android.framework.eidatabase.EIDatabase;
import nl.elements.android.framework.eidatabase.EIDatabaseException;

/**
 * Adds a new warning (null) or edits a stored one: its period, day or month, and its amount in
 * percent of the domestic or, with the WARNING_TYPE_ROAMING argument, the roaming limit.
 */
public class SettingsWarningFragment extends Fragment {

    /**
     * Null means a new row; otherwise its id picks the row to update.
     */
    private WarningsModel mWarning;

    public SettingsWarningFragment() {

    }

    public SettingsWarningFragment(WarningsModel warning) {
        mWarning = warning;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // After recreation the fragment is rebuilt without the constructor argument, so the bundle
        // is the only source of the model.
        if (savedInstanceState != null) {
            mWarning = (WarningsModel) savedInstanceState.getSerializable("warning");
        }

        View v = inflater.inflate(R.layout.layout_enter_warning, container, false);
        final Spinner period = (Spinner) v.findViewById(R.id.warning_period);
        final EditText amount = (EditText) v.findViewById(R.id.warning_amount);
        amount.setTypeface(FontLoader.getInstance(getActivity().getApplicationContext()).getHelvetica());

        Bundle arguments = getArguments();
        // Roaming comes only from the arguments, never from the stored type. Editing a roaming row
        // yields a roaming type again only if the opener sets this argument.
        final boolean isRoaming = arguments != null && arguments.getBoolean(WarningsModel.WARNING_TYPE_ROAMING, false);

        if (mWarning != null) {
            // Day types are even and month types odd, so type 3 (monthly roaming) selects position
            // 1.
            period.setSelection(mWarning.getType() % 2);
            amount.setText(mWarning.getAmount() + "");
        }

        ActionBar ab = new ActionBar(v);
        ab.setTitle(getString(R.string.warning_header));
        ab.setTypeface(FontLoader.getInstance(getActivity().getApplicationContext()).getRoundedBold());
        ab.setTypefaceButtons(FontLoader.getInstance(getActivity().getApplicationContext()).getActionBarFont());

        ab.setLeftButton(getString(R.string.cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                close(amount);
            }
        });

        ab.setRightButton(getString(R.string.save), new OnClickListener() {

            @Override
            public void onClick(View v) {

                String amountString = amount.getText().toString();

                // Empty text and "0" are refused and the screen stays open; any other text is
                // stored exactly as typed.
                if (!amountString.equals("") && !amountString.equals("0")) {
                    int type;
                    // Position 0 is the day period: with isRoaming, position 0 gives
                    // WARNING_DAY_ROAMING (2) and position 1 gives WARNING_MONTH_ROAMING (3).
                    if (period.getSelectedItemPosition() == 0) {
                        type = isRoaming ? WarningsModel.WARNING_DAY_ROAMING : WarningsModel.WARNING_DAY;
                    } else {
                        type = isRoaming ? WarningsModel.WARNING_MONTH_ROAMING : WarningsModel.WARNING_MONTH;
                    }

                    try {
                        EIDatabase db = EIDatabase.getInstance();
                        if (mWarning == null) {
                            db.executeQuery("INSERT INTO warnings (type, amount) VALUES(?, ?)",
                                    new String[] { type + "", amountString });
                        } else {
                            db.executeQuery("UPDATE warnings SET type=?, amount=? WHERE id=?",
                                    new String[] { type + "", amountString, mWarning.getId() + "" });
                        }
                    } catch (EIDatabaseException e) {
                        // A failed database lookup is only printed; the screen still closes below.
                        e.printStackTrace();
                    }

                    close(amount);
                }
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("warning", mWarning);
    }

    /** Returns to the settings list, which sendToFragment put on the back stack. */
    private void close(EditText amount) {
        // popBackStack only queues the pop, so the fragment is still attached and getActivity()
        // still returns the activity for the keyboard call below.
        getFragmentManager().popBackStack(getClass().toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(amount.getWindowToken(), 0);
    }
}
