package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.AccountTestSupport.*;
import static com.obmemex.nowtvapp.testing.AppTestSupport.bootApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The U3 check: the STB tab asks the box-version service about the viewer's box; a U3 box
 * gets the dialog pointing to the newer app instead, and closing it goes back to the tab the viewer
 * came from.
 */
@RunWith(RobolectricTestRunner.class)
public class U3CheckTest extends AppTestCase {

    @Test
    public void u3BoxOnTheStbTabGetsTheRedirectAndGoesBack() {
        ActivityController<AppLanding> app = bootApp(false);
        signIn(app, U3_VIEWER);
        showTab(app.get(), ChannelActivityStack.class);
        showTab(app.get(), StbcActivityStack.class);
        String redirect = app.get().getString(R.string.alert_u3check_message);
        assertTrue(String.valueOf(dialogMessage()), waitDialog(redirect));

        messageDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        assertEquals(ChannelActivityStack.class.getName(), app.get().getTabHost().getCurrentTabTag());
    }
}
