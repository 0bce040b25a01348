package com.obmemex.nowtvapp.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the account jobs (sign-in, cloud recording, the U3 check, teams): the tests boot
 * with AppTestSupport.bootApp(false), which keeps AppLanding's controller (a stand-alone page over
 * the tabs pauses it and resumes it when it closes); finds the pages of a tab, and plays the
 * sign-in web pages, which Robolectric's WebView does not load: the page posts its form to the stand-in
 * server as the WebView would, with the cookies a browser sends to its host, keeps the cookie the
 * server sets in the WebView's store, and the WebView reports the navigation to the page the server
 * sends it to, to the activity's client.
 */
final class AccountTestSupport {

    /** Accounts of the test data (src/test/resources/stubdata/services.json). */
    static final String VIEWER = "viewer@media-hub.example";
    static final String UNBOUND = "unbound@media-hub.example";
    static final String NO_SUBSCRIPTION = "nosub@media-hub.example";
    static final String U3_VIEWER = "u3viewer@media-hub.example";

    private AccountTestSupport() {
    }

    /** Waits until the page (or one of its tab pages) starts a stand-alone page. */
    static boolean waitStarted(Activity from) {
        return AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
    }

    /** The page under a stand-alone page pauses and the stand-alone page opens over it. */
    static <T extends Activity> ActivityController<T> openOver(ActivityController<?> under, Class<T> expected) {
        under.pause();
        return AppTestSupport.launchNextController(under.get(), expected);
    }

    /** The stand-alone page goes away (closed by itself or by back) and the page under it resumes. */
    static void closeOver(ActivityController<?> page, ActivityController<?> under) {
        if (!page.get().isFinishing()) {
            page.get().onBackPressed();
        }
        page.pause().stop().destroy();
        under.resume();
        AppTestSupport.waitFor(() -> false, 300);
    }

    /** Selects the tab of the stack class and returns the page on top of it. */
    static Activity showTab(AppLanding landing, Class<? extends BaseActivityStack> stack) {
        landing.getTabHost().setCurrentTabByTag(stack.getName());
        AppTestSupport.waitFor(() -> false, 300);
        return AppTestSupport.top(landing, stack);
    }

    /** Taps an icon of the More tab: 0 settings, 1 record list, 2 team match. */
    static void tapMoreIcon(AppLanding landing, int index) {
        Activity more = showTab(landing, MoreActivityStack.class);
        LinearLayout icons = (LinearLayout) more.findViewById(R.id.more_main_layout);
        icons.getChildAt(index).findViewById(R.id.more_icon).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds (a reply has come), then lets the clock run
     * on by the given delay, for the steps a page posts itself after a reply.
     */
    static boolean waitThenIdle(BooleanSupplier condition, long delayMs) {
        boolean ok = AppTestSupport.waitFor(condition, 20000);
        ShadowLooper.idleMainLooper(delayMs, TimeUnit.MILLISECONDS);
        return ok;
    }

    // ------------------------------------------------------------ sign-in pages

    static WebView webView(LoginActivity login) {
        return (WebView) login.findViewById(R.id.loginwebview);
    }

    static String loadedUrl(LoginActivity login) {
        return shadowOf(webView(login)).getLastLoadedUrl();
    }

    /** The page moves to the URL: the WebView asks the page's client, loads it, reports start and end. */
    static void navigate(LoginActivity login, String url) {
        WebView view = webView(login);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(view, url)) {
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
        }
    }

    /**
     * The page loaded last posts its form, with the site's cookies, to the stand-in server; the
     * cookie the server sets is kept and the page moves on to where the server sends it.
     */
    static void pagePosts(LoginActivity login, String form) {
        String url = loadedUrl(login);
        String location;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String cookies = cookiesFor(new URL(url).getHost());
            if (cookies != null) {
                c.setRequestProperty("Cookie", cookies);
            }
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            location = c.getHeaderField("Location");
            String setCookie = c.getHeaderField("Set-Cookie");
            c.disconnect();
            if (setCookie != null) {
                keepCookie(new URL(url).getHost(), setCookie);
            }
        } catch (IOException e) {
            throw new AssertionError("page " + url + ": " + e);
        }
        if (location == null) {
            throw new AssertionError("page " + url + " did not move on");
        }
        navigate(login, location);
    }

    /**
     * The pages' cookies as a browser scopes them: "name=value" to the host that set it (host-only),
     * or to "." + the domain its Domain attribute names (that domain and its subdomains). Robolectric's
     * CookieManager ignores Domain and matches hosts the other way round, so the scope is kept here;
     * the cookie itself is kept in the CookieManager, where the app reads and clears it.
     */
    private static final Map<String, String> COOKIE_SCOPES = new HashMap<>();

    /** The cookies a browser sends to the host: those scoped to it that the WebView's store still holds. */
    private static String cookiesFor(String host) {
        StringBuilder sent = new StringBuilder();
        for (Map.Entry<String, String> c : COOKIE_SCOPES.entrySet()) {
            String scope = c.getValue();
            String kept = CookieManager.getInstance().getCookie(scope.replaceFirst("^\\.", ""));
            boolean inScope = scope.startsWith(".") ? ("." + host).endsWith(scope) : host.equals(scope);
            if (inScope && kept != null && Arrays.asList(kept.split("; ")).contains(c.getKey())) {
                sent.append(sent.length() == 0 ? "" : "; ").append(c.getKey());
            }
        }
        return sent.length() == 0 ? null : sent.toString();
    }

    /** Keeps a cookie that the host sets, scoped by its Domain attribute as a browser scopes it. */
    private static void keepCookie(String host, String setCookie) {
        String scope = host;
        for (String attr : setCookie.split(";\\s*")) {
            if (attr.regionMatches(true, 0, "Domain=", 0, 7)) {
                scope = "." + attr.substring(7).replaceFirst("^\\.", "");
            }
        }
        COOKIE_SCOPES.put(setCookie.split(";")[0].trim(), scope);
        CookieManager.getInstance().setCookie("https://" + scope.replaceFirst("^\\.", "") + "/", setCookie);
    }

    /** The login page signs the user in. */
    static void pageSignsIn(LoginActivity login, String loginId) {
        pagePosts(login, "loginid=" + loginId + "&password=secret");
    }

    /** Settings opened from the More tab, and the sign-in page opened over it from the now ID row. */
    static final class SignInPages {
        ActivityController<Setting> setting;
        ActivityController<LoginActivity> login;
    }

    static SignInPages openSignIn(ActivityController<AppLanding> app) {
        SignInPages p = new SignInPages();
        tapMoreIcon(app.get(), 0);
        p.setting = openOver(app, Setting.class);
        final Setting setting = p.setting.get();
        AppTestSupport.waitFor(() -> text(setting, R.id.setting_user_status).length() > 0, 10000);
        setting.findViewById(R.id.setting_user_account).performClick();
        p.login = openOver(p.setting, LoginActivity.class);
        return p;
    }

    /**
     * Signs in from Settings as a user does, then goes back to the tabs (leaving the binding page
     * if the account is not bound).
     */
    static void signIn(ActivityController<AppLanding> app, String loginId) {
        SignInPages p = openSignIn(app);
        pageSignsIn(p.login.get(), loginId);
        if (!waitThenIdle(() -> NowIDLoginStatus.getInstance().isLoggedIn(), 2500)) {
            throw new AssertionError("not signed in as " + loginId);
        }
        closeOver(p.login, p.setting);
        closeOver(p.setting, app);
    }

    // ------------------------------------------------------------ dialogs

    /** The message dialog shown last and still showing (progress dialogs aside), or null. */
    static AlertDialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static String dialogMessage() {
        AlertDialog d = messageDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static boolean waitDialog(String message) {
        return AppTestSupport.waitFor(() -> message.equals(dialogMessage()), 20000);
    }

    // ------------------------------------------------------------ a channel's day

    /** Opens the channel's day from the Channel tab's All Channels list. */
    static ProgramListFlipper openChannel(AppLanding landing, String channelName) {
        ChannelLanding channels = (ChannelLanding) showTab(landing, ChannelActivityStack.class);
        channels.getTabHost().setCurrentTabByTag(AllChannel.class.getName());
        final Activity all = channels.getLocalActivityManager().getActivity(AllChannel.class.getName());
        AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(all).contains(channelName), 15000);
        ListView list = (ListView) all.findViewById(R.id.AllChannelListView01);
        View row = row(list, channelName);
        int pos = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        AppTestSupport.waitFor(() ->
                AppTestSupport.top(landing, ChannelActivityStack.class) instanceof ProgramListFlipper, 10000);
        return (ProgramListFlipper) AppTestSupport.top(landing, ChannelActivityStack.class);
    }

    /** Picks a day of the channel's date picker: 0 today, 1 tomorrow. */
    static void pickDay(ProgramListFlipper day, int index) {
        ((ViewGroup) currentPage(day).findViewById(R.id.datePicker)).getChildAt(index).performClick();
    }

    static View currentPage(ProgramListFlipper day) {
        return ((ViewFlipper) day.findViewById(R.id.ViewFlipper)).getCurrentView();
    }

    /** The programme row of the day showing the text, once listed (the list is laid out as shown). */
    static View programme(ProgramListFlipper day, String name) {
        final View[] found = new View[1];
        AppTestSupport.waitFor(() -> {
            ListView list = (ListView) currentPage(day).findViewById(R.id.ProgramList);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            found[0] = row(list, name);
            return found[0] != null;
        }, 15000);
        if (found[0] == null) {
            throw new AssertionError("no programme " + name + " in " + AppTestSupport.shownTexts(currentPage(day)));
        }
        return found[0];
    }

    /** Taps a programme's record icon on the channel's day. */
    static void tapRecord(ProgramListFlipper day, String name) {
        programme(day, name).findViewById(R.id.recordButton1).performClick();
    }

    /** Opens a programme's detail from the channel's day. */
    static Detail openDetail(AppLanding landing, ProgramListFlipper day, String name) {
        View row = programme(day, name);
        ListView list = (ListView) row.getParent();
        int pos = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        AppTestSupport.waitFor(() -> AppTestSupport.top(landing, ChannelActivityStack.class) instanceof Detail, 10000);
        return (Detail) AppTestSupport.top(landing, ChannelActivityStack.class);
    }

    /** The row of the list showing the text, or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
