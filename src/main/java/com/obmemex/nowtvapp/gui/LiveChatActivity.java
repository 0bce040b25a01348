/*
 * Shows a live support chat page in a WebView once the user accepts an opening prompt: it
 * refreshes the session, posts a JSON request for the chat URL, then loads the returned URL on the
 * UI thread. MyWebViewClient keeps only helpdesk and rewards URLs inside the WebView and sends all
 * other navigation to the system browser. Gateway download URLs are fetched on a separate thread
 * with OkHttp, using form fields taken from the chat widget cookie, and saved to the download
 * folder. CustomWebChromeClient stores the page's file-chooser callback, and onActivityResult
 * answers it. Session, URL-fetch and page-load failures all end in onError's maintenance alert.
 */
package com.obmemex.nowtvapp.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmemex.android.ad.common.UserSettings;
import com.obmemex.gz.utils.FileUtil;
import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LiveChatActivity extends BaseNormalActivity {
    private static final String TAG = LiveChatActivity.class.getSimpleName();
    private static final int UPDATE_SESSION_COMPLETE = 0;
    /**
     * Request code for the one-argument openFileChooser path, whose callback takes a single Uri.
     */
    public static final int LIVE_CHAT_FILE_CHOOSER = 1401;
    public static final int LIVE_CHAT_FILE_DOWNLOAD = 1402;
    /**
     * Request code for the onShowFileChooser path, whose callback takes a Uri array.
     */
    public static final int LIVE_CHAT_FILE_CHOOSER_5 = 1403;
    /**
     * Content type of the getLiveChatUrl request body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private WebView mWebView;
    /**
     * Written on the OkHttp callback thread and read inside runOnUiThread; it is reset to an empty
     * string before each response is parsed.
     */
    private String _url;
    private CustomWebChromeClient webChromeClient;
    /**
     * Holds a download URL that was skipped because storage permission was missing, so it can be
     * reloaded once the permission result arrives; cleared after every result.
     */
    private String tempDownloadUrl = null;

    /**
     * Null whenever no progress dialog is showing; showProgressDialog and closeProgressDialog use
     * null as that marker.
     */
    private ProgressDialog progressDialog;

    /**
     * Wraps each message in a Response and passes it to handleCommonResponse; nothing else is
     * done, so messages it does not handle are dropped. The base class gets this handler through
     * getUIHandler.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response res = new Response(msg);
            JobType jobType = res.getJobType();
            if (handleCommonResponse(jobType, res)) {
                return;
            }
        }
    };

    /**
     * Only configures the WebView and shows the prompt; no network call starts until the user
     * presses OK.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_chat);

        // Use this widget to display web pages within your application
        mWebView = (WebView) findViewById(R.id.webView);

        // Decide which urls stay in the webview and which go to the system browser
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        // Set JavaScript enabled
        mWebView.getSettings().setJavaScriptEnabled(true);

        // draw scroll bars inside the content and hide the vertical one
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);

        // Kept in a field because onActivityResult must reach the callbacks this client stores.
        webChromeClient = new CustomWebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);

        {
            // Not cancelable, so OK is the only way out of the prompt and the session flow always
            // follows it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.opening_alert_message);
            builder.setPositiveButton(R.string.opening_alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showProgressDialog();
                    updateSessionStatus();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Chains two requests: a successful session update goes on to callWebTvApiForUrl, and a
     * failure shows the maintenance alert on the UI thread because onError builds dialogs.
     */
    private void updateSessionStatus() {
        updateSession (new WebTvApiRequest.Callback() {
            @Override
            public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String response) {
                callWebTvApiForUrl();
            }

            @Override
            public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError();
                    }
                });
            }
        });
    }

    /**
     * Posts the caller and profile details as JSON and, on a SUCCESS response code, loads the
     * returned livechatUrl into the WebView.
     */
    private void callWebTvApiForUrl() {
        OkHttpClient client = new OkHttpClient();

        String json = "";
        JSONObject jsonRequest = new JSONObject();
        try {
            // The reference is "C" followed by the current epoch time in milliseconds, so a clock
            // reading of 1234 gives "C1234".
            String referenceNo = "C" + Calendar.getInstance().getTimeInMillis();
            jsonRequest.put("callerReferenceNo", referenceNo);
            jsonRequest.put("moduleName", "now TV_EPG_app");
            String lang = UserSettings.isEng() ? "en" : "zh";
            jsonRequest.put("language", lang);
            jsonRequest.put("profileDeviceId", Nmal.getDeviceId());
            jsonRequest.put("profileVersion", AppConstants.NOWIDVERSION);
            jsonRequest.put("profileId", NowIDLoginStatus.getInstance().getSecureCookie());
            jsonRequest.put("profileType", "NOW");
            // toString is the last step, so if any put throws, json stays empty and an empty body
            // is posted.
            json = jsonRequest.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Prefers the NowID user agent when it is non-empty, otherwise the Nmal one; a null result
        // becomes an empty header below, since OkHttp's addHeader rejects a null value.
        String userAgent = !TextUtils.isEmpty(NowIDLoginStatus.getInstance().getUserAgent())?
                NowIDLoginStatus.getInstance().getUserAgent(): Nmal.getUserAgent();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("https://api.streaming.example/05/1/getLiveChatUrl")
                .addHeader("User-Agent", userAgent != null ? userAgent : "")
                .post(body)
                .build();
        // enqueue runs both callbacks on an OkHttp background thread, which is why every UI change
        // below goes through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String response_string = response.body().string();
                Log.d(TAG, "getLiveChatUrl response: " + response_string);
                _url = "";
                try {
                    JSONObject jsonObject = new JSONObject(response_string);
                    // A missing responseCode or livechatUrl key throws JSONException, which the
                    // catch turns into the maintenance alert; the code is compared ignoring case.
                    String responseCode = jsonObject.getString("responseCode");
                    if ("SUCCESS".equalsIgnoreCase(responseCode)) {
                        _url = jsonObject.getString("livechatUrl");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onError();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onError();
                        }
                    });
                    return;
                }

                // Reached only on success: the dialog is dismissed and the fetched URL is loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        mWebView.loadUrl(_url);
                    }
                });
            }
        });
    }

    /**
     * Also called from WebView errors; its OK button only dismisses the alert, so the activity
     * stays open behind it.
     */
    public void onError() {
        closeProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.live_chat_maintenance_alert_message);
        builder.setPositiveButton(R.string.live_chat_maintenance_alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * Open the link in system browser
     *
     * @param url the link to open
     */
    protected void openLinkInBrowser(String url) {
        // Hands the URL to any app that handles ACTION_VIEW; when none is installed the link is
        // only logged and nothing opens.
        Log.d("WebClient", "Open system browser");

        Uri address = Uri.parse(url);
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
        try {
            startActivity(openLinkIntent);
        } catch (ActivityNotFoundException e) {
            Log.d("WebClient", "No activity found to open link: " + url);
        }
    }

    /**
     * Replaces the default back action with a confirmation; the activity finishes only on OK, and
     * Cancel leaves the chat open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.closing_alert_message);
        builder.setPositiveButton(R.string.closing_alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LiveChatActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.closing_alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Custom WebChromeClient for handle FileChooser popup window etc.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * Callback from onShowFileChooser; both callbacks are cleared after each answer so the
         * same one is not answered twice.
         */
        private ValueCallback<Uri[]> mFilePathCallback = null;
        private String mCameraPhotoPath = null;
        /**
         * Callback from the one-argument openFileChooser path.
         */
        private ValueCallback<Uri> mUploadMessage = null;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the app will deliver the result later through this
            // callback, which onActivityResult does, passing null on cancel.
            mFilePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            startActivityForResult(intent, LIVE_CHAT_FILE_CHOOSER_5);

            return true;
        }
        /**
         * These overloads are not part of the public WebChromeClient API; all of them ignore the
         * accept type and funnel into the one-argument form.
         */
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String t2 ) {
            openFileChooser( uploadMsg );
        }
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
            openFileChooser( uploadMsg );
        }
        public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
            mUploadMessage = uploadMsg;

            Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            picIntent.setType("*/*");
            startActivityForResult(picIntent, LIVE_CHAT_FILE_CHOOSER);
        }

        /**
         * Returns the array callback stored by onShowFileChooser.
         */
        public ValueCallback<Uri[]> getFilePathCallback21() {
            return mFilePathCallback;
        }

        public ValueCallback<Uri> getFilePathCallback() {
            return mUploadMessage;
        }

        public void clearFilePathCallback() {
            mFilePathCallback = null;
            mUploadMessage = null;
        }
    }

    /**
     * Custom WebViewClient for handle loading url etc.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Both overloads defer to filterLoadUrl; returning true stops the WebView from loading the
         * URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return filterLoadUrl(view, url);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return filterLoadUrl(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted, url: " + url);
            super.onPageStarted(view, url, favicon);

            // urls ending in "#open" are opened without the suffix in the system browser
            if (url.endsWith("#open")) {
                view.stopLoading();
                openLinkInBrowser(url.substring(0, url.length() - 5));
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                view.loadUrl("javascript:var scale = document.body.scrollHeight / document.body.offsetHeight; if(scale == 1){scale = document.body.offsetWidth / document.body.scrollWidth;} document.body.style.zoom = scale;");
            } else {
                view.evaluateJavascript("var scale = document.body.scrollHeight / document.body.offsetHeight; if(scale == 1){scale = document.body.offsetWidth / document.body.scrollWidth;} document.body.style.zoom = scale;", null);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError, error: " + errorCode + " " + description + " " + failingUrl);
            onError();
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (filterRequest(view, url)) {
                return null;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @RequiresApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (filterRequest(view, request.getUrl().toString())) {
                return null;
            }
            return super.shouldInterceptRequest(view, request.getUrl().toString());
        }

        /**
         * Handles only gateway helpdesk URLs whose path ends in /download, returning true for them
         * whether or not the download starts; every other URL returns false untouched.
         */
        private boolean filterRequest(WebView view, final String url) {
            Pattern pattern = Pattern.compile("^http[s|]:\\/\\/gateway\\.helpdesk\\.example.*\\/download$");
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                // With permission, the file is fetched on a new thread; without it, the URL is
                // parked in tempDownloadUrl for onRequestPermissionsResult to load again.
                if (checkPermission()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // download the file, posting the chat session keys from the cookie as form data
                            okhttp3.Response response = null;
                            try {
                                OkHttpClient client = new OkHttpClient();
                                Request.Builder builder = new Request.Builder()
                                        .url(url);
                                // The WebView cookie for this URL is decoded and sent as the
                                // cookie header; if no cookie exists, decoding fails and the catch
                                // below abandons the download.
                                String decodedCookie = URLDecoder.decode(CookieManager.getInstance().getCookie(url));
                                builder.addHeader("cookie", decodedCookie);
                                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
                                // Finds the widget state-keys cookie and turns its JSON object
                                // into form fields, so a value of {"a":"1","b":"2"} yields parts
                                // a=1 and b=2. The labelled break leaves both loops at the first
                                // non-null map. If no part is added, OkHttp refuses to build the
                                // empty multipart body and the catch ends the attempt.
                                cookieLoop:
                                for (String cookie : decodedCookie.split("; ")) {
                                    if (cookie.contains("_genesys.widgets.webchat.state.keys")) {
                                        for (HttpCookie httpCookie : HttpCookie.parse(cookie)) {
                                            if ("_genesys.widgets.webchat.state.keys".equals(httpCookie.getName())) {
                                                Map<String, String> keyMap = new Gson().fromJson(httpCookie.getValue(), new TypeToken<Map<String,String>>(){}.getType());
                                                if (keyMap != null) {
                                                    for (String key : keyMap.keySet()) {
                                                        bodyBuilder.addFormDataPart(key, keyMap.get(key));
                                                    }
                                                    break cookieLoop;
                                                }
                                            }
                                        }
                                    }
                                }
                                // execute blocks, which is allowed here because this runs on its
                                // own thread; a non-2xx code is turned into an exception so
                                // nothing gets written.
                                response = client.newCall(builder.post(bodyBuilder.build()).build()).execute();
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected response code " + response.code());
                                }
                                // A random name derived from the content type is the fallback when
                                // the response gives no usable file name.
                                String suggestedFilename = FileUtil.getSharedInstance().randomFileName(response.body().contentType().toString());
                                if (response.headers().names().contains("Content-Disposition")) {
                                    // Matches only a quoted filename followed by a semicolon, so
                                    // 'attachment; filename="report.pdf"; size=10' gives
                                    // report.pdf; a header without the trailing semicolon keeps
                                    // the random name.
                                    Pattern contentDispositionPattern = Pattern.compile("attachment;.*filename=\\\"(.*)\\\";.*");
                                    Matcher contentDispositionMatcher = contentDispositionPattern.matcher(response.header("Content-Disposition"));
                                    if (contentDispositionMatcher.find()) {
                                        // getName keeps only the last path segment, so
                                        // "../../x.txt" becomes "x.txt"; empty, "." and ".." are
                                        // rejected, which keeps the file directly inside the
                                        // download root.
                                        String headerFilename = new File(contentDispositionMatcher.group(1)).getName();
                                        if (!headerFilename.isEmpty() && !".".equals(headerFilename) && !"..".equals(headerFilename)) {
                                            suggestedFilename = headerFilename;
                                        }
                                    }
                                }

                                // saved into the download folder
                                File downloadFile = new File(FileUtil.downloadRoot(), suggestedFilename);
                                FileUtil.getSharedInstance().writeFromInputStream(downloadFile, response.body().byteStream());

                                // Notify system Download Manager
                                if (getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManager) {
                                    ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).addCompletedDownload(suggestedFilename, "Live Chat Download File", true, response.body().contentType().toString(), downloadFile.getAbsolutePath(), downloadFile.length(), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even after a failure, so the response body is closed
                                // whenever a response was received.
                                if (response != null && response.body() != null) {
                                    response.body().close();
                                }
                            }
                        }
                    }).start();
                } else {
                    tempDownloadUrl = url;
                }

                // Posted to the view because this method runs off the UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                return  true;
            }

            return false;
        }

        /**
         * Before API 23 the manifest grant is enough, so it returns true. From API 23 it returns
         * true only when already granted; otherwise it asks for the permission with request code
         * 123, first showing an explanation dialog when the system says one is needed, and returns
         * false.
         */
        boolean checkPermission() {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }

                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The dialog is built on the UI thread because this check runs on the
                    // WebView's request thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LiveChatActivity.this);
                            builder.setMessage("Write external storage permission is required.");
                            builder.setTitle("Please grant permission");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(LiveChatActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                                }
                            });
                            builder.setNeutralButton("Cancel", null);
                            android.support.v7.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                    return false;
                } else {
                    ActivityCompat.requestPermissions(LiveChatActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                    return false;
                }
            }
            return  true;
        }

        private boolean filterLoadUrl(WebView view, String url) {
            Pattern pattern = Pattern.compile("http[s|]:\\/\\/agent\\d\\.helpdesk\\.example.*|" +
                    "http[s|]:\\/\\/gateway\\.helpdesk\\.example.*|" +
                    "http[s|]:\\/\\/feedback(.)\\.helpdesk\\.example.*|" +
                    "http[s|]:\\/\\/\\w{3}\\.rewards\\.example.*action=300.*");
            Matcher matcher = pattern.matcher(url);
            Pattern downloadUrlPattern = Pattern.compile("^http[s|]:\\/\\/gateway\\.helpdesk\\.example.*\\/download$");
            Matcher downloadUrlMatcher = downloadUrlPattern.matcher(url);

            if (!matcher.matches() && !downloadUrlMatcher.matches()) {
                openLinkInBrowser(url);
                return true;
            }
            return false;
        }

    }

    /**
     * Creates a dialog only when none is showing, so repeated calls never stack dialogs; if
     * creation throws, the failure is logged and the field stays null so a later call can try
     * again.
     */
    public void showProgressDialog()
    {
        Log.d("showProgressDialog", "showProgressDialog");
        if (progressDialog == null)
        {
            try
            {
                String title = getString(R.string.progress_dialog_title);
                String message = getString(R.string.progress_dialog_message);
                progressDialog = ProgressDialog.show(this, title, message);
            }
            catch (Exception ex)
            {
                Log.d("showProgressDialog", "showProgressDialog exception: " + ex);
            }
        }
    }

    /**
     * The field is set to null even when dismiss throws, so the next show call always creates a
     * fresh dialog.
     */
    public void closeProgressDialog()
    {
        Log.d("closeProgressDialog", "closeProgressDialog");
        if (progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception ex)
            {
                Log.d("closeProgressDialog", "closeProgressDialog exception: " + ex);
            }
            progressDialog = null;
        }
    }

    /**
     * The WebView is destroyed before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Code 123 is the storage request made by checkPermission. On a grant, loading the parked URL
     * sends it back through shouldInterceptRequest, where filterRequest now starts the download;
     * the pending URL is cleared on every code-123 result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mWebView != null && tempDownloadUrl != null) {
                mWebView.loadUrl(tempDownloadUrl);
            }
            tempDownloadUrl = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A picked item is handed to the page as a single Uri; on cancel or missing data, null is
        // sent so the page's file input is not left waiting.
        if (requestCode == LIVE_CHAT_FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Uri result = intent.getData();
                if (mWebView != null && webChromeClient != null && webChromeClient.getFilePathCallback() != null) {
                    webChromeClient.getFilePathCallback().onReceiveValue(result);
                    webChromeClient.clearFilePathCallback();
                }
            } else if (webChromeClient != null && webChromeClient.getFilePathCallback() != null) {
                webChromeClient.getFilePathCallback().onReceiveValue(null);
                webChromeClient.clearFilePathCallback();
            }
        } else if (requestCode == LIVE_CHAT_FILE_CHOOSER_5) {
            // Answers only when a result came back and the array callback is still held; every
            // other case falls through to the null answer below.
            if (resultCode == Activity.RESULT_OK && intent != null && mWebView != null && webChromeClient != null && webChromeClient.getFilePathCallback21() != null) {
                String dataString = intent.getDataString();
                android.content.ClipData clipData = intent.getClipData();
                Uri[] results = null;
                // Multiple selections arrive as clip data, one Uri per item. A non-null data
                // string replaces that array with its single Uri, and when both are absent, null
                // is sent, the same as a cancel.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        android.content.ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                    webChromeClient.getFilePathCallback21().onReceiveValue(results);
                } else {
                    webChromeClient.getFilePathCallback21().onReceiveValue(results);
                }
                // Clearing after answering means a later result cannot call the same callback
                // again.
                webChromeClient.clearFilePathCallback();
            } else if (webChromeClient != null && webChromeClient.getFilePathCallback21() != null) {
                webChromeClient.getFilePathCallback21().onReceiveValue(null);
                webChromeClient.clearFilePathCallback();
            }
        } else if (requestCode == 123) {
            // result of the storage permission request for a pending download
            if (resultCode == Activity.RESULT_OK && mWebView != null) {
                mWebView.loadUrl(tempDownloadUrl);
            }
            tempDownloadUrl = null;
        }
    }
}
