package com.obmemex.nmal.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.NowIDVersionStatus;
import com.obmemex.nowtvapp.api.ApiURL;
import com.selnelix.util.Strings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the WebTV (sign-in) API. Each call POSTs a JSON body, sent with a form content type
 * and the NOWSESSIONID cookie, on a background thread, and hands the reply to the callback that
 * was set when the call was made, on the main thread. Calls must be made on the main thread.
 */
public class WebTvApiRequest {
    private static final String TAG = "WebTvApiRequest";

    private static final String GET_MOBILE_ID = ApiURL.WEBTVAPI_DOMAIN + "05/1/getMobileId";
    private static final String VALUE_VERSION = "3.0";
    private static final int READ_TIME_OUT = 60 * 1000;
    /**
     * Reported through onFailure for any transport failure or HTTP error status.
     */
    private static final String CONNECTION_ERROR = "CONNECTION_ERROR";

    private static WebTvApiRequest instance;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One value for all instances: a GetMobileId reply is checked against
     * getInstance().getNonce() even when it was sent through another instance.
     */
    private static String nonce;

    private Callback callback;

    public interface Callback {
        void onResponseReceived(WebTvApiRequestType type, String response);
        void onFailure(WebTvApiRequestType type, String message);
    }

    public enum WebTvApiRequestType {
        UpdateSession,
        GetLiveUrl,
        GetVodUrl,
        getLiveURLForEye,
        getVodURLForEye,
        getLiveURLForCsl,
        getVodURLForCsl,
        VerifyNowIdPassword,
        CheckoutSpecialFeature,
        GetMobileId,
        GetMTNVodUrl,
        GetDownloadURL,
        AuthToPlay,
        GetTrailerURL,
        checkParentalLock,
        CheckoutVEPPV,
        CheckoutVESVOD
    }

    public static synchronized WebTvApiRequest getInstance() {
        if (instance == null) {
            instance = new WebTvApiRequest();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The nonce sent with the last GetMobileId request.
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * Refreshes the session. The reply is read into NowIDLoginStatus before the callback gets it,
     * so the callback already sees the new state. Only the checkout flow passes true; the request
     * is the same either way.
     */
    public void updateSession(boolean fromCheckout) {
        try {
            post(WebTvApiRequestType.UpdateSession, ApiURL.UPDATE_SESSION, buildBody());
        } catch (JSONException e) {
            Log.e(TAG, "updateSession", e);
        }
    }

    /**
     * Asks for the mobile number of the current connection, sending a new nonce that the
     * encrypted reply must carry back. Only the checkout flow calls this, passing true.
     */
    public void getMobileId(boolean fromCheckout, String mobileId) {
        nonce = UUID.randomUUID().toString();
        try {
            JSONObject body = buildBody();
            body.put("nonce", nonce);
            body.put("mobileId", mobileId);
            post(WebTvApiRequestType.GetMobileId, GET_MOBILE_ID, body);
        } catch (JSONException e) {
            Log.e(TAG, "getMobileId", e);
        }
    }

    /**
     * Fields every WebTV API call carries: the session cookie as profile, the NowID version and
     * the device id.
     */
    private JSONObject buildBody() throws JSONException {
        String cookie = NowIDLoginStatus.getInstance().getSecureCookie();
        JSONObject body = new JSONObject();
        body.put("callerReferenceNo", "epg_" + Nmal.getDeviceId() + "_" + System.currentTimeMillis());
        body.put("version", VALUE_VERSION);
        body.put("cookie", cookie);
        body.put("profileId", cookie);
        body.put("profileType", "NOW");
        body.put("profileVersion", NowIDVersionStatus.getNowIdVersion());
        body.put("profileDeviceId", Nmal.getDeviceId());
        return body;
    }

    private void post(final WebTvApiRequestType type, final String url, JSONObject json) {
        final Callback cb = callback;
        final String body = json.toString();
        final String cookie = NowIDLoginStatus.getInstance().getSecureCookie();
        // Read here, on the main thread, as Nmal.getUserAgent may build a WebView.
        final String userAgent = TextUtils.isEmpty(NowIDLoginStatus.getInstance().getUserAgent())
                ? Nmal.getUserAgent() : NowIDLoginStatus.getInstance().getUserAgent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod("POST");
                    con.setReadTimeout(READ_TIME_OUT);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("charset", "utf-8");
                    if (userAgent != null)
                        con.setRequestProperty("User-Agent", userAgent);
                    if (!TextUtils.isEmpty(cookie))
                        con.setRequestProperty("Cookie", "NOWSESSIONID=" + cookie);
                    con.setDoOutput(true);
                    OutputStream os = con.getOutputStream();
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                    if (con.getResponseCode() < 400) {
                        response = Strings.convertISToString(con.getInputStream());
                    } else {
                        Log.e(TAG, type + " HTTP " + con.getResponseCode());
                    }
                } catch (Exception e) {
                    Log.e(TAG, type + " failed", e);
                } finally {
                    if (con != null)
                        con.disconnect();
                }
                final String result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (cb != null)
                                cb.onFailure(type, CONNECTION_ERROR);
                            return;
                        }
                        if (type == WebTvApiRequestType.UpdateSession)
                            new UpdateSessionResponseHandler().parseResponse(result);
                        if (cb != null)
                            cb.onResponseReceived(type, result);
                    }
                });
            }
        }).start();
    }
}
