/*
 * Wraps the title and the two buttons of the action bar found in a screen's root view, so screens
 * set text, fonts and listeners without looking the views up themselves. A button becomes visible
 * through setLeftButton or setRightButton. Until then the layout's own visibility holds, and
 * setLeftButtonVisibility can change it afterwards.
 */
package de.symetix.eplus.datacheck.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import de.symetix.eplus.datacheck.R;

/**
 * The action bar that every screen's layout includes: a title and two buttons, which stay hidden
 * until they are set.
 */
public class ActionBar {

    private final TextView mTitle;
    private final Button mLeftButton;
    private final Button mRightButton;

    /**
     * The root must contain all three action bar ids; a missing one leaves a null field that fails
     * on first use.
     */
    public ActionBar(View root) {
        mTitle = (TextView) root.findViewById(R.id.actionbar_title);
        mLeftButton = (Button) root.findViewById(R.id.actionbar_left);
        mRightButton = (Button) root.findViewById(R.id.actionbar_right);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTypeface(Typeface tf) {
        mTitle.setTypeface(tf);
    }

    public void setTypefaceButtons(Typeface tf) {
        mLeftButton.setTypeface(tf);
        mRightButton.setTypeface(tf);
    }

    public void setLeftButton(String text, OnClickListener listener) {
        setButton(mLeftButton, text, listener);
    }

    public void setRightButton(String text, OnClickListener listener) {
        setButton(mRightButton, text, listener);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    /**
     * Calling this again replaces the text and the listener rather than adding a second listener.
     */
    private void setButton(Button button, String text, OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
