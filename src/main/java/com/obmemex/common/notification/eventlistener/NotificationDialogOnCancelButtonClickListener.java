package com.obmemex.common.notification.eventlistener;

import android.app.Activity;

import com.obmemex.common.notification.NotificationMessage;

/**
 * Told when the notification dialog's Cancel button is pressed, before the dialog closes.
 */
public interface NotificationDialogOnCancelButtonClickListener {

    void onClick(Activity dialog, NotificationMessage message);
}
