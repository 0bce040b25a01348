/*
 * Carries a NotificationMessage from the caller into a dialog: showDialog packs it into an intent
 * extra, and onCreate unpacks it and builds the dialog from NotificationServiceSetting's title and
 * button texts. The button handlers read their listeners from NotificationServiceSetting at click
 * time, so a listener registered after the dialog opened is still used.
 */
package com.obmemex.common.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obmemex.common.notification.eventlistener.NotificationDialogOnCancelButtonClickListener;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnViewButtonClickListener;

/**
 * Shows one push message in a dialog with View and Cancel buttons. View runs the registered view
 * listener, or opens the starting class when none is registered; Cancel runs the registered cancel
 * listener, if any. Either button closes the activity.
 */
public class NotificationDialogActivity extends Activity {

    /**
     * Extra key written by showDialog and read in onCreate; both sides must use the same key.
     */
    private static final String EXTRA_MESSAGE = "NotificationMessage";

    private NotificationMessage message;

    /**
     * The context is usually a service, so the activity starts in a new task.
     */
    public static void showDialog(Context context, NotificationMessage message) {
        // Starts whatever class NotificationServiceSetting.getDialogClass returns, which is not
        // necessarily this one.
        Intent intent = new Intent(context, NotificationServiceSetting.getDialogClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back as a Serializable; it is null when the intent carries no such extra, and then
        // the dialog has no text and the listeners receive null.
        message = (NotificationMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);

        // Null button texts fall back to the system OK and Cancel strings.
        String viewText = NotificationServiceSetting.getViewBtnText();
        String cancelText = NotificationServiceSetting.getCancelBtnString();
        new AlertDialog.Builder(this)
                .setTitle(NotificationServiceSetting.getContentTitle())
                .setMessage(message != null ? message.getContent() : null)
                .setPositiveButton(viewText != null ? viewText : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onViewClick();
                            }
                        })
                .setNegativeButton(cancelText != null ? cancelText : getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotificationDialogOnCancelButtonClickListener listener = NotificationServiceSetting
                                        .getNotificationDialogOnCancelButtonClickListener();
                                // Without a cancel listener the button only closes the dialog.
                                if (listener != null)
                                    listener.onClick(NotificationDialogActivity.this, message);
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Each button dismisses the dialog, and so does Back, so every path ends
                        // the activity here.
                        finish();
                    }
                })
                .show();
    }

    private void onViewClick() {
        NotificationDialogOnViewButtonClickListener listener = NotificationServiceSetting
                .getNotificationDialogOnViewButtonClickListener();
        if (listener != null) {
            // A registered listener replaces the default, and the starting class is then not
            // opened.
            listener.onClick(this, message);
        } else {
            // Unlike NotificationAlertActivity, no extras are forwarded; the starting class is
            // opened without the message.
            Intent intent = new Intent(this, NotificationServiceSetting.getStartingClass(this));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
