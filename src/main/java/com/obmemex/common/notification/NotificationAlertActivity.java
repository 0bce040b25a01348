/*
 * Turns an incoming message intent into a one-off alert dialog titled with the app label, and
 * closes itself when the dialog goes away.
 */
package com.obmemex.common.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a received FCM message. The message's data entries arrive as String extras, "content"
 * among them. View opens the starting class with the same extras; Cancel only closes.
 */
public class NotificationAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either text may be null; the system OK and Cancel strings are used then.
        String viewText = NotificationServiceSetting.getViewBtnText();
        String cancelText = NotificationServiceSetting.getCancelBtnString();
        new AlertDialog.Builder(this)
                .setTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setMessage(getIntent().getStringExtra("content"))
                .setPositiveButton(viewText != null ? viewText : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(NotificationAlertActivity.this,
                                        NotificationServiceSetting.getStartingClass(NotificationAlertActivity.this));
                                // Copies every extra of the launching intent, so the starting
                                // class gets the same data entries.
                                intent.putExtras(getIntent());
                                // CLEAR_TOP closes the activities above an existing instance of
                                // the starting class in its task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(cancelText != null ? cancelText : getString(android.R.string.cancel), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The activity shows nothing but the dialog, so it finishes whenever the
                        // dialog is dismissed, by a button or by Back.
                        finish();
                    }
                })
                .show();
    }
}
