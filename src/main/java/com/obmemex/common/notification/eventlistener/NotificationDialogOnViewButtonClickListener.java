package com.obmemex.common.notification.eventlistener;

import android.app.Activity;

import com.obmemex.common.notification.NotificationMessage;

/**
 * Replaces the default action of the notification dialog's View button, which opens the starting
 * class.
 */
public interface NotificationDialogOnViewButtonClickListener {

    void onClick(Activity dialog, NotificationMessage message);
}
