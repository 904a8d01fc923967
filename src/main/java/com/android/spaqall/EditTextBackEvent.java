package com.android.spaqall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of act_search and act_it. Act_Search and Act_IT use it only as a plain
 * EditText and set no back-key listener on it, so it adds nothing to EditText.
 */
public class EditTextBackEvent extends EditText {
    /**
     * Used when the view is inflated from a layout.
     */
    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
