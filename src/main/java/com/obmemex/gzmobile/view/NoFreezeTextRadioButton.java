/*
 * Radio button whose label survives view-state restoration: the text shown before restoring is put
 * back afterwards, so saved state cannot replace it.
 */
package com.obmemex.gzmobile.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class NoFreezeTextRadioButton extends RadioButton {
    public NoFreezeTextRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoFreezeTextRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFreezeTextRadioButton(Context context) {
        super(context);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Read before super restores state, then reapplied, overriding any restored text.
        CharSequence text = getText();
        super.onRestoreInstanceState(state);
        setText(text);
    }
}
