/*
 * Drives a playback checkout. Each start method first checks whether streaming is allowed on the
 * current connection, then either asks the server to refresh the session or look up a mobile id,
 * or hands a request object straight to the pluggable CheckoutStep. Server replies come back
 * through onResponseReceived, which parses them with a handler suited to the request type and
 * turns each response code into a call on the CheckoutUIEvent listener. For URL replies, a
 * listener that implements CheckoutUIEventEncrypt gets the playlist only after an asynchronous
 * probe of the stream playlists decides whether the content is encrypted. The mobileIdExists flag,
 * set by a successful mobile id lookup, changes how a later NEED_SUB reply is reported.
 */
package com.obmemex.nmal.checkout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.net.BaseResponseHandler;
import com.obmemex.nmal.net.GetMobileIdResponseHandler;
import com.obmemex.nmal.net.GetUrlResponseHandler;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nmal.util.Utils;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpGet;
import com.obmemex.nmal.util.http.HttpRequestItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the WebTvApiRequest callback for every request it prepares, so both
 * setCheckoutStepHandler and setCheckoutEventHandler must be called before any start method or
 * reply: neither field is null-checked before use.
 */
public class CheckoutFlowController implements WebTvApiRequest.Callback {
	private static final String TAG = CheckoutFlowController.class.getSimpleName();
	
	/**
	 * Response codes matched against the responseCode in server replies; a code with no dedicated
	 * branch in a given case is passed to onCheckoutFailed unchanged.
	 */
	public static final String NOT_LOGIN = "NOT_LOGIN";
	public static final String SUCCESS = "SUCCESS";
	public static final String NEED_SUB = "NEED_SUB";
	public static final String NOT_REGISTERED_DEVICE = "NOT_REGISTERED_DEVICE";
	public static final String AVAILABLE_DEVICE_SLOT = "AVAILABLE_DEVICE_SLOT";
	/**
	 * Reported through onCheckoutFailed when a reply cannot be parsed, and also when an
	 * UpdateSession or GetMobileId reply parses but its code is not SUCCESS.
	 */
	public static final String PARSE_JSON_FAILED = "ParseJSONFailed";
	public static final String BINDING_NOT_FOUND = "BINDING_NOT_FOUND";
	public static final String FIRST_TIME_SETUP = "FIRST_TIME_SETUP";
	public static final String NO_PIN = "NO_PIN";
	public static final String INVALID_PIN = "INVALID_PIN";
	public static final String ACCOUNT_NOT_REGISTER = "ACCOUNT_NOT_REGISTER";
	public static final String DEVICE_NOT_REGISTER = "DEVICE_NOT_REGISTER";
	public static final String ACCOUNT_NOT_FOUND = "ACCOUNT_NOT_FOUND";
	public static final String NOT_SUBSCRIBED = "NOT_SUBSCRIBED";
	public static final String GEO_CHECK_FAIL = "GEO_CHECK_FAIL";
	public static final String SYSTEM_MAINTENANCE = "SYSTEM_MAINTENANCE";

    /**
     * Reported through onCheckoutFailed in place of onNeedSubscription when a NEED_SUB reply
     * arrives after a mobile id was found.
     */
    public static final String NoVAS = "NoVAS";

	private CheckoutStep checkoutStep;
	private CheckoutUIEvent checkoutUIEvent;
	private Context context;
    /**
     * Key material handed to GetMobileIdResponseHandler when a GetMobileId reply is parsed; both
     * stay null when the one-argument constructor is used.
     */
    private String secret = null, iv = null;
    /**
     * Set to true only by a SUCCESS GetMobileId reply carrying a non-empty id, and nothing resets
     * it, so it stays true for the rest of this controller's life.
     */
    private boolean mobileIdExists = false;

	/**
	 * Listener for checkout outcomes; each handled reply ends in a call to one of these methods,
	 * and the start methods call onConnectivityWarning when streaming on the current connection is
	 * refused.
	 */
	public interface CheckoutUIEvent {
		void onNeedSubscription();
		void onNotLoggedIn();
		
		/**
		 * Called for SUCCESS replies that carry no playlist: VerifyNowIdPassword,
		 * CheckoutSpecialFeature, AuthToPlay and checkParentalLock.
		 */
		void onSuccess();
		/**
		 * The concurrent variant is chosen instead whenever the reply has a non-empty ccDomain; a
		 * null or empty ccDomain always leads here.
		 */
		void onReceivedPlaylist(List<List<StreamInfo>> playlist, String serviceName, int bookmark);
		void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> playlist,
				String serviceName, int bookmark, String ccCustId,
				String ccDomain, String ccPoolType);
		
		void onNotBinded();
		/**
		 * Receives the raw code, which is one of FIRST_TIME_SETUP, NO_PIN or INVALID_PIN.
		 */
		void onParentalLock(String errorCode);
		/**
		 * Receives the raw code, either ACCOUNT_NOT_REGISTER or DEVICE_NOT_REGISTER.
		 */
		void onDeviceRegistration(String errorCode);
		
		/**
		 * Reached for ACCOUNT_NOT_FOUND or NOT_SUBSCRIBED from the URL request types and the VE
		 * checkouts; the MTN and download replies send those codes to onCheckoutFailed instead.
		 */
		void onAccountNotFound_BPL(); 
		void onAvailableDeviceSlot_BPL();
		void onNotRegisteredDevice_BPL();
		
		void onGeocheckFail();
		void onSystemMaintenance();
		
		/**
		 * Receives a server code with no dedicated branch, PARSE_JSON_FAILED, NoVAS, or the
		 * message passed to onFailure.
		 */
		void onCheckoutFailed(String errorCode);
		void onConnectivityWarning();
	}
	
	// For Encrypt Content purpose
	public interface CheckoutUIEventEncrypt extends CheckoutUIEvent {
		/**
		 * Only the six URL request types in onResponseReceived use these overloads, after the
		 * encryption probe; MTN, download, trailer and VE replies still use the base overloads
		 * even for a listener of this type.
		 */
		void onReceivedPlaylist(List<List<StreamInfo>> playlist,
				String serviceName, int bookmark, boolean isEnCrypted);

		void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> playlist,
				String serviceName, int bookmark, String ccCustId,
				String ccDomain, String ccPoolType, boolean isEnCrypted);
	}
	
	/**
	 * Implemented per checkout kind; the controller registers itself as the request's callback
	 * before each hand-off, and which overload is called depends on the start method used.
	 */
	public interface CheckoutStep {
		/**
		 * Used by the mobile id and csl paths and after GetMobileId; nonceMatch is null except
		 * after a SUCCESS GetMobileId reply, and the ids are empty strings when no id is
		 * available.
		 */
		void afterPrepareCheckout(WebTvApiRequest request, String connectionType, CheckoutFlowController.NonceMatch nonceMatch, String mobileId, String offerId);
		/**
		 * Called after a SUCCESS UpdateSession reply.
		 */
		void afterPrepareCheckout(WebTvApiRequest request);
		/**
		 * Used by the gift code path, which passes tid and code, and by the eye path, which passes
		 * gid and password, in these two slots.
		 */
		void afterPrepareCheckout(WebTvApiRequest request,
				String password, String pin);
		/**
		 * Returning false lets checkStreamingOn3G pass whatever the connection and the preference
		 * say.
		 */
		boolean isMobileDataConstraintChecked();
	}
	
	public CheckoutFlowController(Context context) {
		this.context = context;
	}

    /**
     * Needed when GetMobileId replies must be parsed with key material.
     */
    public CheckoutFlowController(Context context, String secret, String iv) {
        this.context = context;
        this.secret = secret;
        this.iv = iv;
        this.mobileIdExists = false;
    }
	
	public void setCheckoutStepHandler(CheckoutStep checkoutStep) {
		this.checkoutStep = checkoutStep;
	}
	
	public void setCheckoutEventHandler(CheckoutUIEvent checkoutUIEvent) {
		this.checkoutUIEvent = checkoutUIEvent;
	}

	/**
	 * Unlike startCheckout, this skips the connectivity check and uses a fresh WebTvApiRequest
	 * rather than the shared getInstance(); the reply is still handled by the UpdateSession case.
	 */
	public void updateSession() {
		WebTvApiRequest request = new WebTvApiRequest();
		request.setCallback(this);
		request.updateSession(true);
	}

    public boolean isMobileIdExists() {
        return this.mobileIdExists;
    }

    /**
     * Same difference as updateSession: no connectivity check and a fresh request object; the
     * reply is handled by the GetMobileId case.
     */
    public void getMobileId(String mobileId){
        WebTvApiRequest request = new WebTvApiRequest();
        request.setCallback(this);
        request.getMobileId(true, mobileId);
    }

    /**
     * True when any of three conditions holds, tried in order: Utils.checkNetworkConnectivity
     * returns nonzero, the allowStreamIn3G preference is set, or the step does not apply the
     * mobile data constraint. The last test dereferences checkoutStep, so it must be set whenever
     * the first two are false.
     */
    public boolean checkStreamingOn3G() {
		return (Utils.checkNetworkConnectivity(context) !=0)
				|| PreferenceHelper.getPreferenceBoolean("allowStreamIn3G")
				|| !checkoutStep.isMobileDataConstraintChecked();
	}
	
	/**
	 * Plain flow: the UpdateSession reply is checked first, and only on SUCCESS does the
	 * one-argument afterPrepareCheckout run.
	 */
	public void startCheckout() {
		if (checkStreamingOn3G()) {
			WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
			webTvApiRequest.setCallback(this);
			webTvApiRequest.updateSession(true);
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}

    /**
     * Mobile id flow: the GetMobileId reply decides mobileIdExists and the nonce pair before the
     * step runs.
     */
    public void startCheckoutWithMobile(String mobileId) {
        if (checkStreamingOn3G()) {
            WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
            webTvApiRequest.setCallback(this);
            webTvApiRequest.getMobileId(true, mobileId);
        } else {
            checkoutUIEvent.onConnectivityWarning();
        }
    }

    public void startCheckoutWithMobile(String gid, String mobileId, String offerId) {
        if (checkStreamingOn3G()) {
            WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
            webTvApiRequest.setCallback(this);

            // A null or empty mobileId sends empty strings for both id and offer, so an offerId
            // given without a mobile id is dropped; for example ("g", "", "o1") reaches the step
            // as ("", "").
            if (mobileId == null || "".equals(mobileId)) {
                checkoutStep.afterPrepareCheckout(webTvApiRequest, Utils.getNetworkConectivity(context), null, "", "");
            } else {
				checkoutStep.afterPrepareCheckout(webTvApiRequest, Utils.getNetworkConectivity(context), null, mobileId, offerId);
			}
        } else {
            checkoutUIEvent.onConnectivityWarning();
        }
    }

    /**
     * Same shape as the mobile variant, with cslId passed in the mobile id slot of
     * afterPrepareCheckout.
     */
    public void startCheckoutWithCsl(String gid, String cslId, String offerId) {
        if (checkStreamingOn3G()) {
            WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
            webTvApiRequest.setCallback(this);

            if (cslId == null || "".equals(cslId)) {
                checkoutStep.afterPrepareCheckout(webTvApiRequest, Utils.getNetworkConectivity(context), null, "", "");
            } else {
                checkoutStep.afterPrepareCheckout(webTvApiRequest, Utils.getNetworkConectivity(context), null, cslId, offerId);
            }
        } else {
            checkoutUIEvent.onConnectivityWarning();
        }
    }

	public void startCheckoutWithGiftCode(String gid, String tid, String code) {
		if (checkStreamingOn3G()) {
			WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
			webTvApiRequest.setCallback(this);
			checkoutStep.afterPrepareCheckout(webTvApiRequest, tid, code);
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}

	public void startCheckoutWithEye(String eyeId, String gid, String password) {
		if(checkStreamingOn3G()){
			WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
			webTvApiRequest.setCallback(this);
			checkoutStep.afterPrepareCheckout(webTvApiRequest, gid, password);
		} else {
			checkoutUIEvent.onConnectivityWarning();
		}
	}
	
	/**
	 * Probes the first stream URL to decide whether the video uses key-based encryption. When the
	 * playlist is null or empty, no request is made and the callback runs at once with false.
	 */
	private void detectEncryptedVideo(List<List<StreamInfo>> playlist, final DetectEncryptedVideoCallback callback){
		// Only the first stream of the first inner list is probed, and for a non-empty playlist
		// the result arrives later from the HTTP callbacks.
		if(playlist!=null && playlist.size()>0){
			final String mainVideoUrl = playlist.get(0).get(0).getUrl();
			HttpRequestItem request = new HttpRequestItem();
			request.setUrl(mainVideoUrl);
			AsyncHttpGet getTaskWebTV = new AsyncHttpGet();
			getTaskWebTV.setCallback(new AsyncHttpCallback() {
				@Override
				public void onSuccess(String response) {
					// Normalizes CRLF to LF so a playlist served with Windows line endings splits
					// into the same lines.
					String[] lines = response.replace("\r\n", "\n").split("\\n");
					for(int i=0; i<lines.length; i++){
						// A stream-info tag is followed by the variant's URI on the next line;
						// only the first such variant is fetched, because the method returns right
						// after starting its request.
						if(lines[i].startsWith("#EXT-X-STREAM-INF:")){
							String streamUrl = lines[i+1];
							// Resolves the variant URI against the master playlist's directory by
							// keeping everything up to and including the last slash, e.g.
							// ".../live/master.m3u8" with "v1.m3u8" gives ".../live/v1.m3u8".
							String temp = mainVideoUrl.substring(0, mainVideoUrl.lastIndexOf('/')+1);
							streamUrl = temp + streamUrl;
							HttpRequestItem request = new HttpRequestItem();
							request.setUrl(streamUrl);
							AsyncHttpGet getTaskWebTV = new AsyncHttpGet();
							getTaskWebTV.setCallback(new AsyncHttpCallback() {
								@Override
								public void onSuccess(String response) {
									String[] lines = response.replace("\r\n", "\n").split("\\n");
									for(int j=0; j<lines.length; j++){
										// Skips lines until the first key tag; when there is none,
										// the loop ends and the video is reported as not
										// encrypted.
										if(!lines[j].startsWith("#EXT-X-KEY:")){
											continue;
										}
										// Only the first key line is checked
										if(lines[j].contains(",URI=\"https://keyserver.example/")){
											// A first key line whose URI starts with that key
											// server prefix ends the scan and is reported as not
											// encrypted; any other first key line is reported as
											// encrypted.
											break;
										}
										Log.i(TAG,"Video is encrypted");
										callback.callback(true);
										return;
									}
									Log.i(TAG,"Video is not encrypted(3)");
									callback.callback(false);
								}

								@Override
								public void onFailure(Exception ex) {
									Log.i(TAG,"Video is not encrypted(2): " + ex);
									callback.callback(false);
								}
							});
							// The nested variant fetch uses plain execute(), unlike the outer
							// request.
							getTaskWebTV.execute(request);
							return;
						}
					}
					// Reached when the master playlist holds no stream-info tag.
					Log.i(TAG,"Video is not encrypted(4)");
					callback.callback(false);
				}

				@Override
				public void onFailure(Exception ex) {
					Log.i(TAG,"Video is not encrypted(1): " + ex);
					callback.callback(false);
				}
			});
			// executeOnExecutor exists only from API level 11; there the thread pool lets this
			// probe run alongside other AsyncTasks instead of on the default serial executor.
			if (Build.VERSION.SDK_INT < 11) {
				getTaskWebTV.execute(request);
			}else{
				getTaskWebTV.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
			}
		} else {
			callback.callback(false);
		}
	}
	
	/**
	 * Each completed branch of detectEncryptedVideo ends in one call here; a failure of either
	 * fetch counts as not encrypted.
	 */
	private interface DetectEncryptedVideoCallback {
		void callback(boolean isEnCrypted);
	}
	
	/**
	 * Dispatches on the request type that produced the reply; types without a case are only
	 * logged. Each case builds a fresh response handler, so nothing from an earlier reply carries
	 * over.
	 */
	public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String response) {
		Log.d(TAG, type.toString() + " response: " + response);

		switch (type) {
		case UpdateSession:
			UpdateSessionResponseHandler usResponseHandler = new UpdateSessionResponseHandler();
			// When the reply cannot be parsed, PARSE_JSON_FAILED is reported. A parsed non-SUCCESS
			// code is reported as PARSE_JSON_FAILED rather than the server's code.
			if (usResponseHandler.parseResponse(response)) {
				if (SUCCESS.equals(usResponseHandler.getResponseCode())) {
					WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
					webTvApiRequest.setCallback(this);
					checkoutStep.afterPrepareCheckout(webTvApiRequest);
				} else {
					// Update Session fail
					checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		case getLiveURLForEye:
		case getVodURLForEye:
		case getLiveURLForCsl:
		case getVodURLForCsl:
		case GetLiveUrl:
		case GetVodUrl:
			// Final because the encryption callbacks below read the handler after this method has
			// returned.
			final GetUrlResponseHandler handler = new GetUrlResponseHandler();
            // The stream type comes from the current step when it is one of these four checkout
            // classes; for any other step the handler parses with whatever stream type it has by
            // default.
            if (checkoutStep instanceof LiveChannelCheckout)
                handler.setStreamType(((LiveChannelCheckout) checkoutStep).getStreamType());
            if (checkoutStep instanceof OnDemandCheckout)
                handler.setStreamType(((OnDemandCheckout) checkoutStep).getStreamType());
            if (checkoutStep instanceof VODCheckout)
                handler.setStreamType(((VODCheckout) checkoutStep).getStreamType());
            if (checkoutStep instanceof ProgramHighlightCheckout)
                handler.setStreamType(((ProgramHighlightCheckout) checkoutStep).getStreamType());
			if (handler.parseResponse(response)) {
				String responseCode = handler.getResponseCode();
				if (SUCCESS.equals(responseCode)) {
					// concurrent playback
					if ((handler.getCcDomain() != null) && (!"".equals(handler.getCcDomain()))) {
						// A listener implementing the encrypt interface gets the playlist later,
						// from the probe's callback, so nothing is delivered during this call;
						// other listeners get it at once.
						if (checkoutUIEvent instanceof CheckoutUIEventEncrypt){
							detectEncryptedVideo(handler.getPlaylist(),new DetectEncryptedVideoCallback() {
								@Override
								public void callback(boolean isEnCrypted) {
									// The local shadows the field with its cast form; the cast
									// matches the instanceof test made before the probe started.
									CheckoutUIEventEncrypt checkoutUIEvent = (CheckoutUIEventEncrypt)CheckoutFlowController.this.checkoutUIEvent;
									checkoutUIEvent.onReceivedPlaylistWithConcurrent(handler.getPlaylist(), handler.getServiceName(), handler.getBookmark(), handler.getCcCustId(), handler.getCcDomain(), handler.getCcPoolType(), isEnCrypted);
								}
							});
						}else{
							checkoutUIEvent.onReceivedPlaylistWithConcurrent(handler.getPlaylist(), handler.getServiceName(), handler.getBookmark(), handler.getCcCustId(), handler.getCcDomain(), handler.getCcPoolType());
						}
						
					} else {
						if (checkoutUIEvent instanceof CheckoutUIEventEncrypt){
							detectEncryptedVideo(handler.getPlaylist(),new DetectEncryptedVideoCallback() {
								@Override
								public void callback(boolean isEnCrypted) {
									CheckoutUIEventEncrypt checkoutUIEvent = (CheckoutUIEventEncrypt)CheckoutFlowController.this.checkoutUIEvent;
									checkoutUIEvent.onReceivedPlaylist(handler.getPlaylist(), handler.getServiceName(), handler.getBookmark(), isEnCrypted);
								}
							});
						}else{
							checkoutUIEvent.onReceivedPlaylist(handler.getPlaylist(), handler.getServiceName(), handler.getBookmark());
						}
						
					}
					
				} else if (NEED_SUB.equals(responseCode)) {
                    // After a mobile id was found, a missing subscription is reported as the NoVAS
                    // failure code instead of onNeedSubscription.
                    if (this.mobileIdExists) {
                        checkoutUIEvent.onCheckoutFailed(NoVAS);
                    } else {
					    checkoutUIEvent.onNeedSubscription();
                    }
				} else if (NOT_LOGIN.equals(responseCode)) {
					checkoutUIEvent.onNotLoggedIn();
				} else if (BINDING_NOT_FOUND.equals(responseCode)) {
					checkoutUIEvent.onNotBinded();
				} else if (FIRST_TIME_SETUP.equals(responseCode)
						|| NO_PIN.equals(responseCode)
						|| INVALID_PIN.equals(responseCode)) {
					// Passes the exact code so the listener can tell first setup, missing PIN and
					// wrong PIN apart.
					checkoutUIEvent.onParentalLock(handler.getResponseCode());
				} else if (ACCOUNT_NOT_REGISTER.equals(responseCode)
						|| DEVICE_NOT_REGISTER.equals(responseCode)) {
					checkoutUIEvent.onDeviceRegistration(responseCode);
				} else if (ACCOUNT_NOT_FOUND.equals(responseCode)
						|| NOT_SUBSCRIBED.equals(responseCode)) {
					checkoutUIEvent.onAccountNotFound_BPL();
				} else if (AVAILABLE_DEVICE_SLOT.equals(responseCode)) {
					checkoutUIEvent.onAvailableDeviceSlot_BPL();
				} else if (NOT_REGISTERED_DEVICE.equals(responseCode)) {
					checkoutUIEvent.onNotRegisteredDevice_BPL();
				} else if (GEO_CHECK_FAIL.equals(responseCode)) {
					checkoutUIEvent.onGeocheckFail();
				} else if (SYSTEM_MAINTENANCE.equals(responseCode)) {
					checkoutUIEvent.onSystemMaintenance();
				} else {
					// Any code not matched above goes out unchanged.
					checkoutUIEvent.onCheckoutFailed(responseCode);
				}

			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		// Verification replies carry no playlist, so SUCCESS maps to onSuccess; this shorter
		// mapping has no parental lock, registration or BPL branches, and NEED_SUB here ignores
		// mobileIdExists.
		case VerifyNowIdPassword:
		case CheckoutSpecialFeature:
			BaseResponseHandler genericResponseHandler = new BaseResponseHandler();
			if (genericResponseHandler.parseResponse(response)) {
				String responseCode = genericResponseHandler.getResponseCode();
				if (SUCCESS.equals(responseCode)) {
					checkoutUIEvent.onSuccess();
				} else if (BINDING_NOT_FOUND.equals(responseCode)) {
					checkoutUIEvent.onNotBinded();
				} else if (NEED_SUB.equals(responseCode)) {
					checkoutUIEvent.onNeedSubscription();
				} else if (NOT_LOGIN.equals(responseCode)) {
					checkoutUIEvent.onNotLoggedIn();
				} else if (GEO_CHECK_FAIL.equals(responseCode)) {
					checkoutUIEvent.onGeocheckFail();
				} else if (SYSTEM_MAINTENANCE.equals(responseCode)) {
					checkoutUIEvent.onSystemMaintenance();
				} else {
					checkoutUIEvent.onCheckoutFailed(responseCode);
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
        case GetMobileId:
            Log.v("GetMobileId", "GetMobileId");
            GetMobileIdResponseHandler getMobileIdResponseHandler = new GetMobileIdResponseHandler(this.secret, this.iv);
            // The shared request for the follow-up step is prepared before the reply is examined,
            // so every path that continues uses it.
            WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
            webTvApiRequest.setCallback(this);
            // An empty or null reply is not a failure: the step still runs, with no NonceMatch and
            // empty id and offer, as if no mobile id were known.
            if (response == null || "".equals(response)) {
                checkoutStep.afterPrepareCheckout(webTvApiRequest, Utils.getNetworkConectivity(context), null, "", "");
            } else {
                if (getMobileIdResponseHandler.parseResponse(response)) {
                    String responseCode = getMobileIdResponseHandler.getResponseCode();
                    if(SUCCESS.equals(responseCode)){
                        Log.v(TAG, "GetMobileId on success");
                        // A SUCCESS reply with an empty id still continues to the step but leaves
                        // mobileIdExists unchanged.
                        if(getMobileIdResponseHandler.getMobileId() != null && !"".equals(getMobileIdResponseHandler.getMobileId())) {
                            this.mobileIdExists = true;
                        }
                        // Pairs the nonce held by the shared request with the one parsed from the
                        // reply; the match is not checked here but travels to the step inside
                        // NonceMatch.
                        checkoutStep.afterPrepareCheckout(webTvApiRequest, Utils.getNetworkConectivity(context), new NonceMatch(WebTvApiRequest.getInstance().getNonce(), getMobileIdResponseHandler.getNonce()), getMobileIdResponseHandler.getMobileId(), "");
                    }else{
                        checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
                    }
                } else {
                    checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
                }
            }
            break;
		// These replies always parse as adaptive streams and skip the encryption probe; codes
		// beyond the registration branch, such as GEO_CHECK_FAIL or SYSTEM_MAINTENANCE, fall
		// through to onCheckoutFailed.
		case GetMTNVodUrl:
        case GetDownloadURL:
			Log.d(TAG, type.toString() + " response");
			GetUrlResponseHandler mtnHandler = new GetUrlResponseHandler();
			mtnHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			if (mtnHandler.parseResponse(response)) {
				String responseCode = mtnHandler.getResponseCode();
				if (SUCCESS.equals(responseCode)) {
					if ((mtnHandler.getCcDomain() != null) && (!"".equals(mtnHandler.getCcDomain()))) {
						checkoutUIEvent.onReceivedPlaylistWithConcurrent(mtnHandler.getPlaylist(), mtnHandler.getServiceName(), mtnHandler.getBookmark(), mtnHandler.getCcCustId(), mtnHandler.getCcDomain(), mtnHandler.getCcPoolType());
					} else {
						checkoutUIEvent.onReceivedPlaylist(mtnHandler.getPlaylist(), mtnHandler.getServiceName(), mtnHandler.getBookmark());
					}
				} else if (NEED_SUB.equals(responseCode)) {
                    if (this.mobileIdExists) {
                        checkoutUIEvent.onCheckoutFailed(NoVAS);
                    } else {
                        checkoutUIEvent.onNeedSubscription();
                    }
				} else if (NOT_LOGIN.equals(responseCode)) {
					checkoutUIEvent.onNotLoggedIn();
				} else if (BINDING_NOT_FOUND.equals(responseCode)) {
					checkoutUIEvent.onNotBinded();
				} else if (FIRST_TIME_SETUP.equals(responseCode)
						|| NO_PIN.equals(responseCode)
						|| INVALID_PIN.equals(responseCode)) {
					checkoutUIEvent.onParentalLock(mtnHandler.getResponseCode());
				} else if (ACCOUNT_NOT_REGISTER.equals(responseCode)
						|| DEVICE_NOT_REGISTER.equals(responseCode)) {
					checkoutUIEvent.onDeviceRegistration(responseCode);
				} else {
					checkoutUIEvent.onCheckoutFailed(responseCode);
				}

			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		// Any code other than SUCCESS goes to onCheckoutFailed, NEED_SUB and NOT_LOGIN included.
		case AuthToPlay:
			Log.d(TAG, "AuthToPlay response");
			BaseResponseHandler authToPlayResponseHandler = new BaseResponseHandler();
			if (authToPlayResponseHandler.parseResponse(response)) {
				String responseCode = authToPlayResponseHandler.getResponseCode();
				if (SUCCESS.equals(responseCode)) {
					checkoutUIEvent.onSuccess();
				} else {
					checkoutUIEvent.onCheckoutFailed(responseCode);
				}

			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		// Trailer replies single out only SYSTEM_MAINTENANCE; codes such as NEED_SUB or NOT_LOGIN
		// are reported through onCheckoutFailed.
		case GetTrailerURL:
			Log.d(TAG, "GetTrailerURL response");
			GetUrlResponseHandler getUrlResponseHandler = new GetUrlResponseHandler();
			getUrlResponseHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			if (getUrlResponseHandler.parseResponse(response)) {
				String responseCode = getUrlResponseHandler.getResponseCode();
				if (SUCCESS.equals(responseCode)) {
					if ((getUrlResponseHandler.getCcDomain() != null) && (!"".equals(getUrlResponseHandler.getCcDomain()))) {
						checkoutUIEvent.onReceivedPlaylistWithConcurrent(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(), getUrlResponseHandler.getBookmark(), getUrlResponseHandler.getCcCustId(), getUrlResponseHandler.getCcDomain(), getUrlResponseHandler.getCcPoolType());
					} else {
						checkoutUIEvent.onReceivedPlaylist(getUrlResponseHandler.getPlaylist(), getUrlResponseHandler.getServiceName(), getUrlResponseHandler.getBookmark());
					}
				} else if (SYSTEM_MAINTENANCE.equals(responseCode)) {
					checkoutUIEvent.onSystemMaintenance();
				} else {
					checkoutUIEvent.onCheckoutFailed(responseCode);
				}
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		// Self-Managed Parental Lock
		case checkParentalLock:
			Log.d(TAG, type.toString() + " response");
			GetUrlResponseHandler getLiveUrlResponseHandler = new GetUrlResponseHandler();
			getLiveUrlResponseHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			try {
				JSONObject json = new JSONObject(response);
				String responseCode = (json.getString("responseCode"));
				getLiveUrlResponseHandler.setResponseCode(responseCode);
				if ("SUCCESS".equalsIgnoreCase(responseCode)) {
					checkoutUIEvent.onSuccess();
				} else {
					// Every SUCCESS spelling is caught above, so only other codes reach
					// checkVEResponseCode from here, and its playlist branch is never taken for
					// this request type.
					this.checkVEResponseCode(getLiveUrlResponseHandler);
				}
			} catch (JSONException e) {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
				e.printStackTrace();
			}
			break;
		// The stream type comes from the step only when it is a VEPPVCheckout; otherwise the reply
		// parses as adaptive.
		case CheckoutVEPPV:
			Log.d(TAG, type.toString() + " response");
			GetUrlResponseHandler ppvHandler = new GetUrlResponseHandler();
			if (checkoutStep instanceof VEPPVCheckout) {
				ppvHandler.setStreamType(((VEPPVCheckout) checkoutStep).getStreamType());
			} else {
				ppvHandler.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			}
			if (ppvHandler.parseResponse(response)) {
				this.checkVEResponseCode(ppvHandler);
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		// Same handling as CheckoutVEPPV, with VESVODCheckout as the source of the stream type.
		case CheckoutVESVOD:
			Log.d(TAG, type.toString() + " response");
			GetUrlResponseHandler ehanlder = new GetUrlResponseHandler();
			if (checkoutStep instanceof VESVODCheckout) {
				ehanlder.setStreamType(((VESVODCheckout) checkoutStep).getStreamType());
			} else {
				ehanlder.setStreamType(StreamInfo.StreamType.ADAPTIVE);
			}
			if (ehanlder.parseResponse(response)) {
				this.checkVEResponseCode(ehanlder);
			} else {
				checkoutUIEvent.onCheckoutFailed(PARSE_JSON_FAILED);
			}
			break;
		}
	}

	/**
	 * Shared code mapping for the VE checkouts and the parental lock check. It mirrors the URL
	 * case but never runs the encryption probe, so a CheckoutUIEventEncrypt listener gets the base
	 * playlist overloads.
	 */
	private void checkVEResponseCode(GetUrlResponseHandler geturlResponseHandler) {

		String responseCode = geturlResponseHandler.getResponseCode();
		if (SUCCESS.equals(responseCode)) {
			if ((geturlResponseHandler.getCcDomain() != null) && (!"".equals(geturlResponseHandler.getCcDomain()))) {
				checkoutUIEvent.onReceivedPlaylistWithConcurrent(geturlResponseHandler.getPlaylist(), geturlResponseHandler.getServiceName(), geturlResponseHandler.getBookmark(), geturlResponseHandler.getCcCustId(), geturlResponseHandler.getCcDomain(), geturlResponseHandler.getCcPoolType());
			} else {
				checkoutUIEvent.onReceivedPlaylist(geturlResponseHandler.getPlaylist(), geturlResponseHandler.getServiceName(), geturlResponseHandler.getBookmark());
			}
		} else if (NEED_SUB.equals(responseCode)) {
			// NEED_SUB follows the same mobileIdExists rule as the URL replies.
			if (this.mobileIdExists) {
				checkoutUIEvent.onCheckoutFailed(NoVAS);
			} else {
				checkoutUIEvent.onNeedSubscription();
			}
		} else if (NOT_LOGIN.equals(responseCode)) {
			checkoutUIEvent.onNotLoggedIn();
		} else if (BINDING_NOT_FOUND.equals(responseCode)) {
			checkoutUIEvent.onNotBinded();
		} else if (FIRST_TIME_SETUP.equals(responseCode) || NO_PIN.equals(responseCode) || INVALID_PIN.equals(responseCode)) {
			// Self-Managed Parental Lock
			checkoutUIEvent.onParentalLock(geturlResponseHandler.getResponseCode());
		} else if (ACCOUNT_NOT_REGISTER.equals(responseCode) || DEVICE_NOT_REGISTER.equals(responseCode)) {
			checkoutUIEvent.onDeviceRegistration(responseCode);
		} else if (ACCOUNT_NOT_FOUND.equals(responseCode) || NOT_SUBSCRIBED.equals(responseCode)) {
			checkoutUIEvent.onAccountNotFound_BPL();
		} else if (AVAILABLE_DEVICE_SLOT.equals(responseCode)) {
			checkoutUIEvent.onAvailableDeviceSlot_BPL();
		} else if (NOT_REGISTERED_DEVICE.equals(responseCode)) {
			checkoutUIEvent.onNotRegisteredDevice_BPL();
		} else if (GEO_CHECK_FAIL.equals(responseCode)) {
			checkoutUIEvent.onGeocheckFail();
		} else if (SYSTEM_MAINTENANCE.equals(responseCode)) {
			checkoutUIEvent.onSystemMaintenance();
		} else {
			checkoutUIEvent.onCheckoutFailed(responseCode);
		}
		
	}
	
	/**
	 * The failure message itself becomes the code passed to onCheckoutFailed, whatever the request
	 * type.
	 */
	@Override
	public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String message) {
		Log.e(TAG, "Error occurred during checkout: " + message);
		checkoutUIEvent.onCheckoutFailed(message);
	}

    /**
     * An inner, non-static class, so it can only be created through a controller instance; it
     * pairs the nonce held by the shared request with the nonce returned by GetMobileId.
     */
    public class NonceMatch {
        private String myNonce = "";
        private String inNonce = "";

        public NonceMatch(String myNonce, String inNonce) {
            this.myNonce = myNonce;
            this.inNonce = inNonce;
        }

        /**
         * Compares ignoring case, so "A1b2" and "a1B2" match; myNonce must be non-null for the
         * call to succeed.
         */
        public boolean isMatch() {
            return this.myNonce.equalsIgnoreCase(this.inNonce);
        }

        public String getMyNonce() {
            return this.myNonce;
        }

        public String getInNonce() {
            return this.inNonce;
        }
    }
}
