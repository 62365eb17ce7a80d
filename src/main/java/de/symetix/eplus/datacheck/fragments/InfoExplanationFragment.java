/*
 * Shows a static info screen: a layout with one text view and the shared action bar, filled from
 * two string resource ids fixed at construction. The no-argument constructor picks the network
 * explanation, and subclasses pass their own pair through the protected constructor. The only
 * action is the left button, which pops this screen's back stack entry.
 */
package de.symetix.eplus.datacheck.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import de.symetix.eplus.datacheck.R;
import de.symetix.eplus.datacheck.ui.ActionBar;
import de.symetix.eplus.datacheck.utils.FontLoader;

/**
 * Explains which networks the app tells apart. Its left button returns to the settings list.
 */
public class InfoExplanationFragment extends Fragment {

    /**
     * String resource ids, not text; they are resolved only in onCreateView.
     */
    private final int mTitle;
    private final int mText;

    public InfoExplanationFragment() {
        this(R.string.explain_networks_header, R.string.explain_networks_text);
    }

    /** For screens of the same shape with another title and text, such as FAQFragment. */
    protected InfoExplanationFragment(int title, int text) {
        mTitle = title;
        mText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_info, container, false);
        TextView text = (TextView) v.findViewById(R.id.info_text);
        text.setText(mText);
        text.setTypeface(FontLoader.getInstance(getActivity().getApplicationContext()).getHelvetica());

        ActionBar ab = new ActionBar(v);
        ab.setTitle(getString(mTitle));
        ab.setTypeface(FontLoader.getInstance(getActivity().getApplicationContext()).getRoundedBold());
        ab.setTypefaceButtons(FontLoader.getInstance(getActivity().getApplicationContext()).getActionBarFont());
        ab.setLeftButton(getString(R.string.back), new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entry name comes from the runtime class, so a FAQFragment pops an entry
                // named after FAQFragment, not after this class. The opener must have used the
                // same getClass().toString() string. POP_BACK_STACK_INCLUSIVE removes that entry
                // too, which brings back the screen beneath it.
                getFragmentManager().popBackStack(InfoExplanationFragment.this.getClass().toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return v;
    }
}
