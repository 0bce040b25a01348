package com.obmemex.gz.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obmemex.nowtvapp.R;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Builds (does not show) the dialog that sends the user to the NPX app. The positive (OK)
     * listener is expected to install or open it; the negative (Cancel) button only dismisses the
     * dialog when its listener is null. The dialog cannot be cancelled with Back, so one of the two
     * buttons always decides.
     */
    public static AlertDialog createNPXRedirectDialog(Context context, String title, String message,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_prompt_ok, positiveListener)
                .setNegativeButton(R.string.button_prompt_cancel, negativeListener)
                .setCancelable(false)
                .create();
    }
}
