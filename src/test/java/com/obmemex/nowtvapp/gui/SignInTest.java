package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.AccountTestSupport.*;
import static com.obmemex.nowtvapp.testing.AppTestSupport.bootApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.obmemex.nmal.Nmal;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Sign-in and session: Settings' now ID row opens the sign-in page, whose login page signs
 * in; the page reads the session cookie, refreshes the session and closes once the account is
 * bound; the account's status page shows it and signs out. Then the rule: an account signed in but
 * not bound is sent on to the binding page, which gets the session cookie the login page set for
 * the whole domain, and the page closes once bound. The page's script reports its status through
 * the bridge, off the UI thread, and the session is read from among the site's cookies.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestCase {

    @Before
    public void noSessions() {
        StubServer.reset();
    }

    @Test
    public void signInFromSettingsThenStatusShowsAccountAndSignsOut() {
        app = bootApp(false);
        SignInPages pages = openSignIn(app);
        ActivityController<Setting> setting = pages.setting;
        ActivityController<LoginActivity> login = pages.login;
        assertEquals("Not signed in", text(setting.get(), R.id.setting_user_status));
        assertTrue(loadedUrl(login.get()), loadedUrl(login.get()).startsWith("https://id.media-hub.example/nowidform/login.form"));

        pageSignsIn(login.get(), VIEWER);
        assertTrue(waitThenIdle(() -> NowIDLoginStatus.getInstance().isLoggedIn(), 2500));
        assertTrue("bound: the sign-in page closes", login.get().isFinishing());
        closeOver(login, setting);
        assertTrue(AppTestSupport.waitFor(() -> text(setting.get(), R.id.setting_user_status).equals("Signed in"), 10000));

        setting.get().findViewById(R.id.setting_user_account).performClick();
        ActivityController<UserStatusActivity> status = openOver(setting, UserStatusActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> text(status.get(), R.id.userAccount).equals(VIEWER), 10000));
        assertEquals("Sign out", text(status.get(), R.id.userStatusText));
        status.get().findViewById(R.id.userStatusText).performClick();
        assertTrue(status.get().isFinishing());
        assertNull(CookieManager.getInstance().getCookie("media-hub.example"));
        closeOver(status, setting);
        assertTrue(AppTestSupport.waitFor(() -> text(setting.get(), R.id.setting_user_status).equals("Not signed in"), 10000));
    }

    @Test
    public void signedInButNotBoundIsSentToBindingAndClosesOnceBound() {
        app = bootApp(false);
        ActivityController<LoginActivity> login = openSignIn(app).login;
        pageSignsIn(login.get(), UNBOUND);
        assertTrue(waitThenIdle(() -> NowIDLoginStatus.getInstance().isLoggedIn(), 2500));
        assertTrue("not bound: the sign-in page stays", !login.get().isFinishing());
        assertEquals(ApiURL.getBindUrl().replace("[deviceid]", Nmal.getDeviceId()), loadedUrl(login.get()));

        pagePosts(login.get(), "fsa=80000003");
        assertTrue("the binding page got the app's session cookie and bound that session",
                waitThenIdle(() -> "80000003".equals(NowIDLoginStatus.getInstance().getFsa()), 1500));
        assertTrue("bound: the sign-in page closes", login.get().isFinishing());
    }

    @Test
    public void pageScriptReportsItsStatusFromTheBridgeThreadWithAnotherCookieAfterTheSession()
            throws InterruptedException {
        app = bootApp(false);
        final ActivityController<LoginActivity> login = openSignIn(app).login;
        pageSignsIn(login.get(), VIEWER);
        assertTrue(waitThenIdle(() -> NowIDLoginStatus.getInstance().isLoggedIn(), 2500));
        String session = NowIDLoginStatus.getInstance().getSecureCookie();
        CookieManager.getInstance().setCookie("https://media-hub.example/", "lang=en");

        // WebView calls the page script's bridge on a thread of its own
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                login.get().myJS.getStatus("OK");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        assertNull(thrown[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(session, NowIDLoginStatus.getInstance().getSecureCookie());
    }
}
