package de.symetix.eplus.datacheck.fragments;

import de.symetix.eplus.datacheck.R;

/**
 * Frequently asked questions with their answers, on the screen of InfoExplanationFragment.
 */
public class FAQFragment extends InfoExplanationFragment {

    public FAQFragment() {
        super(R.string.faq_header, R.string.faq_text);
    }
}
