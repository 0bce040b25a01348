/*
 * Singleton that sends the two device-control form POSTs to a fixed base URL and relays their
 * outcome to one registered Callback. chkDevicePost and chgDevicePost record the request type in a
 * shared field and fill an HttpRequestItem. executeAsyncPost then adds headers, builds the
 * HttpPost and runs an AsyncHttpPost with this object as its completion callback. onSuccess and
 * onFailure report whichever type was recorded last, so a result is labelled with the most
 * recently started request's type. Register a Callback before posting, because results that arrive
 * with no callback are dropped.
 */
package com.obmemex.nmal.net;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.model.DeviceControl;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;
import com.obmemex.nmal.util.http.HttpRequestItem;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/** 
 * Request for WSGApi
 *
 */
public class WSGApiRequest implements AsyncHttpCallback{
    
    /**
     * Each post method appends its endpoint name to this base.
     */
    public static final String WSGAPI_URL ="https://store.now.com/";
    
    private static final String TAG = "WSGApiRequest";
    
    /**
     * Only the most recently started post is tracked, so setCallback(null) can cancel only that
     * one.
     */
    private AsyncHttpPost currentAhp; 
    
    private static WSGApiRequest instance = null; 
    
    private Callback callback ;
    
    /**
     * Overwritten by every post method and read by both relay methods.
     */
    private WSGApiRequestType wsgRequestType;
    
    public interface Callback {
        /**
         * Callback if one asynchronous post request is complete
         * @param wsgRequesType The type of request
         * @param result The body from request
         */
        void onResponseReceived(WSGApiRequestType wsgRequesType, String result);
        
        /**
         * Callback if one asynchronous post request is failed
         * @param wsgRequesType The type of request
         * @param message Error message or error type
         */
        void onFailure(WSGApiRequestType wsgRequesType, String message);
    }
    
    public enum WSGApiRequestType{
        chkDevice, chgDevice
    }
    /**
     * Set the callback for requests; null cancels the current request
     * @param cb
     */
    public void setCallback(Callback cb) {
        // A null argument only cancels the running post and leaves the stored callback in place;
        // removeCallback also clears it.
        if (cb == null) {
            if (currentAhp != null) {
                currentAhp.cancel(true);
            }
        } else {
            callback = cb;
        }
    }
    
    /**
     * Clear the callback.
     */
    public void removeCallback() {
        setCallback(null);
        // Nulled after cancelling, so any later completion from a task is ignored by onSuccess and
        // onFailure.
        callback = null;
    }
    
    /**
     * Get instance of WSGApiRequest
     * @return 
     */
    public static synchronized WSGApiRequest getInstance() {
        // Lazy creation inside a synchronized method, so concurrent first calls share one
        // instance.
        if ( instance == null) {
            instance = new WSGApiRequest();
        }
        return instance;
    }
    
    private HttpPost constructHttpPost(HttpRequestItem item) {
        HttpPost httpPost = new HttpPost(item.getUrl());
        try {            
            // On any exception, the method returns null when a callback is registered; otherwise
            // it returns the post as built up to the failure.
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(item.getContents());
            httpPost.setEntity(urlEncodedFormEntity);
            Log.d("constructHttpPost", item.getContents().toString());
            
            //Set Http Header to httpPost
            List<NameValuePair> headerItems = item.getHttpHeaderList();
            // setHeader replaces an existing header of the same name rather than adding a
            // duplicate.
            for ( NameValuePair header : headerItems) {
                httpPost.setHeader( header.getName(),  header.getValue() );
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                Log.e(getClass().getSimpleName(), "exception here" + e.toString());
                return null;
            }
        }
        return httpPost;
    }
    
    private void executeAsyncPost(HttpRequestItem item) {
        
        // Headers are added to the item before constructHttpPost runs, because that method copies
        // the item's header list onto the request.
        item.addHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        
        currentAhp = new AsyncHttpPost();
        HttpPost httpPost = constructHttpPost(item);
        // The callback is set before execution so that completion reaches onSuccess or onFailure
        // here.
        currentAhp.setCallback(this);
        currentAhp.setCancelDelay();
        // Below API 11 the task uses plain execute. From 11 on it is sent to the thread pool
        // explicitly, so posts can run in parallel instead of on AsyncTask's serial default
        // executor.
        if (Build.VERSION.SDK_INT < 11) {
            currentAhp.execute(httpPost);
        } else {
            currentAhp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPost);
        }
    }
    
    public void chkDevicePost(DeviceControl.ChkDeviceRequest chkDeviceReq) {
        wsgRequestType = WSGApiRequestType.chkDevice;
        
        HttpRequestItem wsgHttpRequestItem = new HttpRequestItem();
        wsgHttpRequestItem.setUrl(WSGAPI_URL + "chkDeviceP");
        wsgHttpRequestItem.addContent("nPID", chkDeviceReq.getnPID());
        wsgHttpRequestItem.addContent("appID", chkDeviceReq.getAppID());

        executeAsyncPost(wsgHttpRequestItem);       
    }
    
    public void chgDevicePost(DeviceControl.ChgDeviceRequest chgDeviceReq) {
        wsgRequestType = WSGApiRequestType.chgDevice;
        
        HttpRequestItem wsgHttpRequestItem = new HttpRequestItem();
        wsgHttpRequestItem.setUrl(WSGAPI_URL + "chgDeviceP");
        wsgHttpRequestItem.addContent("nPid", chgDeviceReq.getnPID());
        wsgHttpRequestItem.addContent("appID", chgDeviceReq.getAppID());
        wsgHttpRequestItem.addContent("deviceID", chgDeviceReq.getDeviceID());
        wsgHttpRequestItem.addContent("deviceName", chgDeviceReq.getDeviceName());
        wsgHttpRequestItem.addContent("deviceType", chgDeviceReq.getDeviceType());
        wsgHttpRequestItem.addContent("from_deviceID", chgDeviceReq.getFrom_deviceID());
        wsgHttpRequestItem.addContent("actionType", chgDeviceReq.getActionType());
        wsgHttpRequestItem.addContent("userID", chgDeviceReq.getUserID());
        
        executeAsyncPost(wsgHttpRequestItem);       
    }
    
    @Override
    public void onSuccess(String result) {
        Log.d("WSGPlayerRequest", "result: " +result);
       
        if (callback != null) {
            callback.onResponseReceived(wsgRequestType, result);
        }
        
    }

    @Override
    public void onFailure(Exception e) {
        if (callback != null) {
            callback.onFailure(wsgRequestType, "ConnectionError");
        }
        
    }

}
