/*
 * Both tests open the Live chat tab through openChat, which boots the app, taps the tab, builds
 * the chat activity the tap started and confirms the opening dialog. StubServer.setLiveChatOpen
 * decides whether the service hands out a chat URL. The first test checks the URL the page loads
 * and the way back; the second checks the maintenance dialog. The @After method reopens the chat,
 * so a closed one never carries into later tests.
 */
package com.obmemex.nowtvapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * Live chat: the Live chat tab asks to confirm, refreshes the session, asks the service for
 * the chat URL and loads it in the page; back asks again and returns to the previous tab. A
 * refused URL shows the maintenance message.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest extends AppTestCase {

    @After
    @Override
    public void closeApp() {
        // The chat is reopened before the base class closes the app.
        StubServer.setLiveChatOpen(true);
        super.closeApp();
    }

    /** Taps the Live chat tab and confirms; returns the chat page. */
    private ActivityController<LiveChatActivity> openChat() {
        app = AppTestSupport.bootApp();
        AppLanding landing = app.get();
        // Tab index 3 is the Live chat tab; tapping it starts the chat activity, which is built
        // here because Robolectric does not start it.
        landing.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        ActivityController<LiveChatActivity> chat = AppTestSupport.launchNextController(landing, LiveChatActivity.class);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.get().getString(R.string.opening_alert_message), shadowOf(confirm).getMessage().toString());
        // Confirming the opening dialog is what lets the page go on to refresh the session and ask
        // for the URL.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return chat;
    }

    @Test
    public void chatTabLoadsTheServiceUrlAndBackReturnsToTheTab() {
        final ActivityController<LiveChatActivity> chat = openChat();
        final WebView page = (WebView) chat.get().findViewById(R.id.webView);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 20000));
        assertEquals("https://agent1.helpdesk.example/chat/?lang=en",
                shadowOf(page).getLastLoadedUrl().replaceAll("&ref=C\\d+$", ""));

        chat.get().onBackPressed();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.get().getString(R.string.closing_alert_message), shadowOf(close).getMessage().toString());
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> chat.get().isFinishing(), 5000));
        // Robolectric does not hand the chat's result back, so the cancel result is delivered by
        // hand; the app then shows the Channel stack tab again.
        shadowOf((Activity) app.get()).receiveResult(chat.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(ChannelActivityStack.class.getName(), app.get().getTabHost().getCurrentTabTag());
    }

    @Test
    public void refusedChatUrlShowsTheMaintenanceMessage() {
        StubServer.setLiveChatOpen(false);
        final ActivityController<LiveChatActivity> chat = openChat();
        final String maintenance = chat.get().getString(R.string.live_chat_maintenance_alert_message);
        // Only a dialog still showing with the maintenance text counts, and the page must never
        // have loaded a URL.
        assertTrue(AppTestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && maintenance.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 20000));
        assertNull(shadowOf((WebView) chat.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
