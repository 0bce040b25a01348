package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.BgJobDispatcherFactory;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Test helper for the programme guide tests: notes every URL the app asks for (through the JVM's
 * proxy selector, which HttpURLConnection consults for each connection), lets a feed fail (its
 * requests go to a gateway answering 503), boots the app keeping AppLanding's controller so the
 * app can be closed, finds the pages of the Channel tab and the rows of their lists, and lets a
 * scheduled job fall due now.
 */
final class GuideTestSupport {

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static volatile Pattern failing;
    private static ServerSocket brokenGateway;

    private GuideTestSupport() {
    }

    /** Starts the stand-in server and the request log. */
    static synchronized void startServer() throws Exception {
        AppTestSupport.startServer();
        if (brokenGateway != null) {
            return;
        }
        brokenGateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = brokenGateway.accept()) {
                    s.setSoTimeout(2000);
                    byte[] buf = new byte[8192];
                    s.getInputStream().read(buf);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } catch (IOException e) {
                    // next one
                }
            }
        }, "broken-gateway");
        t.setDaemon(true);
        t.start();
        final ProxySelector jvm = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String u = uri.toString();
                requests.add(u);
                Pattern f = failing;
                if (f != null && f.matcher(u).find()) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(InetAddress.getLoopbackAddress(), brokenGateway.getLocalPort())));
                }
                return jvm.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                jvm.connectFailed(uri, sa, ioe);
            }
        });
    }

    /** Requests whose URL matches the regex fail (HTTP 503) from now on; null ends it. */
    static void failRequests(String regex) {
        failing = regex == null ? null : Pattern.compile(regex);
    }

    static void clearRequests() {
        requests.clear();
    }

    /** The URLs asked for since the last clear that match the regex. */
    static List<String> requests(String regex) {
        Pattern p = Pattern.compile(regex);
        List<String> out = new ArrayList<String>();
        synchronized (requests) {
            for (String r : requests) {
                if (p.matcher(r).find()) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /**
     * The launcher boots the EPG data, then AppLanding opens (as AppTestSupport.boot does); its
     * controller is kept so that a test can send the app to the background or close it.
     */
    static ActivityController<AppLanding> boot() {
        ActivityController<AppLanding> c = AppTestSupport.openLanding(true);
        settle();
        return c;
    }

    /**
     * Waits until the background jobs queued so far are done and their answers handled: a job
     * queued at the tail answers after all of them.
     */
    static void settle() {
        final boolean[] done = { false };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        };
        new Job(JobType.CHECK_IF_FAVORITE_EXISTS, handler).sendToTarget();
        if (!AppTestSupport.waitFor(() -> done[0], 30000)) {
            throw new AssertionError("background jobs did not settle");
        }
    }

    static ChannelActivityStack channelStack(AppLanding landing) {
        return (ChannelActivityStack) landing.getLocalActivityManager()
                .getActivity(ChannelActivityStack.class.getName());
    }

    static ChannelLanding channelLanding(AppLanding landing) {
        return (ChannelLanding) channelStack(landing).getLocalActivityManager()
                .getActivity(ChannelLanding.class.getName());
    }

    static <T extends Activity> T subTab(AppLanding landing, Class<T> page) {
        return page.cast(channelLanding(landing).getLocalActivityManager().getActivity(page.getName()));
    }

    /** The page a channel's day shows now (the flipper holds two and shows one). */
    static View dayPage(ProgramListFlipper f) {
        return ((ViewFlipper) f.findViewById(R.id.ViewFlipper)).getCurrentView();
    }

    /** The programme names of the day shown, scrolled or not; none while the list is hidden. */
    static List<String> dayProgrammes(ProgramListFlipper f) {
        List<String> names = new ArrayList<String>();
        ListView list = (ListView) dayPage(f).findViewById(R.id.ProgramList);
        if (list.getVisibility() == View.VISIBLE) {
            for (List<String> row : rows(list)) {
                names.add(row.get(1)); // start time, then name
            }
        }
        return names;
    }

    static boolean waitShown(Activity a, String text) {
        return AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(a).contains(text), 30000);
    }

    /** The texts of each row of the list, scrolled or not, as its adapter draws them. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<List<String>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collect(list.getAdapter().getView(i, null, list), texts);
            out.add(texts);
        }
        return out;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    /** Scrolls to the list row showing the text and taps it. */
    static void clickRow(ListView list, String text) {
        List<List<String>> rows = rows(list);
        for (int pos = 0; pos < rows.size(); pos++) {
            if (rows.get(pos).contains(text)) {
                list.setSelection(pos);
                final int p = pos;
                AppTestSupport.waitFor(() -> p >= list.getFirstVisiblePosition()
                        && p < list.getFirstVisiblePosition() + list.getChildCount(), 30000);
                View row = list.getChildAt(pos - list.getFirstVisiblePosition());
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The scheduled job of the type (taken out of the queue when remove), or null. */
    private static Job scheduledJob(JobType type, boolean remove) {
        Object dispatcher = ReflectionHelpers.getStaticField(BgJobDispatcherFactory.class,
                "scheduledJobDispatcherInst");
        Vector<Job> queue = ReflectionHelpers.getField(dispatcher, "scheduledJobQueue");
        synchronized (dispatcher) {
            for (Job j : queue) {
                if (j.getJobType() == type) {
                    if (remove) {
                        queue.remove(j);
                    }
                    return j;
                }
            }
        }
        return null;
    }

    /** When the scheduled job of the type is due, or 0 when none is scheduled. */
    static long scheduledAt(JobType type) {
        Job job = scheduledJob(type, false);
        return job == null ? 0 : (Long) job.get(JRParam.SCHD_EXPIRING_TIME);
    }

    /** Lets the scheduled job of the type fall due now, as if its time had come. */
    static void fireScheduled(JobType type) {
        Job job = scheduledJob(type, true);
        if (job == null) {
            throw new AssertionError("no scheduled " + type);
        }
        job.sendDelay(1);
    }
}
