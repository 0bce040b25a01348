/*
 * Turns a product-detail JSON response into a list of ProductDetail records and holds each
 * record's SD/HD prices, expiry strings, paid/playable/free flags, machine names and trailer
 * streams. The list starts with one record for an optional seriesDetail object, followed by one
 * record per element of the ProductDetail array. parseProductDetailJSON builds fresh instances and
 * fills them through the setters. It hands any trailerUrl object to parsePlayList, which wraps
 * adaptive HLS URLs as StreamInfo entries. A missing required key anywhere turns the whole result
 * into null rather than a partial list, and ProductDetailCallback lets callers receive either that
 * list or an error message.
 */
package com.obmemex.nmal.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail{
	
	private static final String TAG = ProductDetail.class.getSimpleName();
    
    /**
     * Product records come from a JSON array under this key, while the single series record comes
     * from an object under the next key.
     */
    private static final String RESPONSE_PARAM_PRODUCT_DETAIL = "ProductDetail";
	private static final String RESPONSE_PARAM_SERIES_DETAIL = "seriesDetail";
	
	private static final String RESPONSE_PARAM_PRODUCT_ID = "productId";
	private static final String RESPONSE_PARAM_SERIES_ID = "seriesId";
	
	private static final String RESPONSE_PARAM_PRICE_SD = "priceSD";
	private static final String RESPONSE_PARAM_PRICE_HD = "priceHD";
	
	private static final String RESPONSE_PARAM_CASH_POINT_PRICE_SD = "cashPointPriceSD";
	private static final String RESPONSE_PARAM_CASH_POINT_PRICE_HD = "cashPointPriceHD";
	
	private static final String RESPONSE_PARAM_EXPIRY_TIME_SD = "expiryTimeSD";
	private static final String RESPONSE_PARAM_EXPIRY_TIME_HD = "expiryTimeHD";
	
	private static final String RESPONSE_PARAM_IS_PAID_SD = "isPaidSD";
	private static final String RESPONSE_PARAM_IS_PAID_HD = "isPaidHD";
	
	private static final String RESPONSE_PARAM_IS_PLAYABLE_SD = "isPlayableSD";
	private static final String RESPONSE_PARAM_IS_PLAYABLE_HD = "isPlayableHD";
	
	private static final String RESPONSE_PARAM_IS_FREE = "isFree";
	
	private static final String RESPONSE_PARAM_MACHINE_NAME_SD = "machineNameSD";
	private static final String RESPONSE_PARAM_MACHINE_NAME_HD = "machineNameHD";
    
    private static final String RESPONSE_PARAM_TRAILER_URL = "trailerUrl";
	private static final String RESPONSE_PARAM_HLS = "hls";
	private static final String RESPONSE_PARAM_FIX = "fix";
	private static final String RESPONSE_PARAM_INITIAL_EPISODE_PID = "initialEpisodePid";
	
	/**
	 * Pattern for expiry strings, applied with the default locale and time zone; for example an
	 * expiry of 86400000 ms renders as 02/01/1970 00:00 when that zone is UTC.
	 */
	private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";
	
	private String productId;
	private String seriesId;
	
	/**
	 * -1 marks an absent price; the parser passes the same -1 as its optDouble fallback, so a
	 * missing key and an unparsed record look the same.
	 */
	private double priceSD = -1;
	private double priceHD = -1;
	
	private double cashPointPriceSD = -1;
	private double cashPointPriceHD = -1;
	
	/**
	 * Expiry times are stored as display strings, not timestamps: a date in DATE_FORMAT, or "-"
	 * for a series record with no positive expiry.
	 */
	private String expiryTimeSD;
	private String expiryTimeHD;
	
	private boolean isPaidSD;
	private boolean isPaidHD;
	
	private boolean isPlayableSD;
	private boolean isPlayableHD;
	
	private boolean isFree;
	
	private String machineNameSD;
	private String machineNameHD;
	
	/**
	 * Outer list of inner stream lists; parsePlayList produces at most one inner list, and the
	 * field stays null when the response has no trailerUrl.
	 */
	private List<List<StreamInfo>> trailerPlayList;
	
	/**
	 * Only the series record sets this; product records leave it null.
	 */
	private String initialEpisodePid;
	
	/**
	 * Result contract for a product-detail lookup: either the parsed list or an error message.
	 */
	public interface ProductDetailCallback{
		public void didGetProductDetail(ArrayList<ProductDetail> productDetails);
		
		public void onFailure(String errMssg);
	}
	
	/**
	 * Ignores this instance's own fields and returns new objects, with the series record, if any,
	 * always first. Any JSONException discards the records already parsed and returns null; one
	 * example is a missing paid, playable, free or machine-name key. Callers must therefore check
	 * for null as well as for an empty list, which means neither top-level key was present.
	 */
	public ArrayList<ProductDetail> parseProductDetailJSON(JSONObject json) {
		ArrayList<ProductDetail> prodDetailList = new ArrayList<ProductDetail>();
		try {
			if (json.has(RESPONSE_PARAM_SERIES_DETAIL)) {
				JSONObject seriesJson = json.getJSONObject(RESPONSE_PARAM_SERIES_DETAIL);
	
				if (seriesJson != null){
					ProductDetail prodDetail = new ProductDetail();
					Date expiryTimeSD;
					Date expiryTimeHD;
					String formattedExpiryTimeSD="-";
					String formattedExpiryTimeHD="-";
					
					// Formats the expiry only when it is positive; 0, or an absent key (optLong
					// returns 0), keeps the "-" placeholder.
					if(seriesJson.optLong(RESPONSE_PARAM_EXPIRY_TIME_HD) > 0){
						expiryTimeHD = new Date(seriesJson.optLong(RESPONSE_PARAM_EXPIRY_TIME_HD));
						formattedExpiryTimeHD = new SimpleDateFormat(DATE_FORMAT).format(expiryTimeHD);
					}
					
					
					if(seriesJson.optLong(RESPONSE_PARAM_EXPIRY_TIME_SD) > 0){
						expiryTimeSD = new Date(seriesJson.optLong(RESPONSE_PARAM_EXPIRY_TIME_SD));
						formattedExpiryTimeSD = new SimpleDateFormat(DATE_FORMAT).format(expiryTimeSD);
					}
				
					// Series records get a null product id, mirroring the null series id given to
					// product records below.
					prodDetail.setProductId(null);
					// getString throws when the key is missing, which jumps to the catch and nulls
					// the whole result.
					prodDetail.setSeriesId(seriesJson.getString(RESPONSE_PARAM_SERIES_ID));				
					prodDetail.setPriceHD(seriesJson.optDouble(RESPONSE_PARAM_PRICE_HD, -1));
					prodDetail.setPriceSD(seriesJson.optDouble(RESPONSE_PARAM_PRICE_SD, -1));
					prodDetail.setCashPointPriceHD(seriesJson.optDouble(RESPONSE_PARAM_CASH_POINT_PRICE_HD, -1));
					prodDetail.setCashPointPriceSD(seriesJson.optDouble(RESPONSE_PARAM_CASH_POINT_PRICE_SD, -1));
					prodDetail.setExpiryTimeHD(formattedExpiryTimeHD);
					prodDetail.setExpiryTimeSD(formattedExpiryTimeSD);
		            
					// These flags use getBoolean, so each must be present and boolean-typed;
					// unlike the prices they have no default.
					prodDetail.setPaidHD(seriesJson.getBoolean(RESPONSE_PARAM_IS_PAID_HD));
					prodDetail.setPaidSD(seriesJson.getBoolean(RESPONSE_PARAM_IS_PAID_SD));
					
					prodDetail.setPlayableHD(seriesJson.getBoolean(RESPONSE_PARAM_IS_PLAYABLE_HD));
					prodDetail.setPlayableSD(seriesJson.getBoolean(RESPONSE_PARAM_IS_PLAYABLE_SD));
					
					prodDetail.setFree(seriesJson.getBoolean(RESPONSE_PARAM_IS_FREE));
					
					prodDetail.setMachineNameHD(seriesJson.getString(RESPONSE_PARAM_MACHINE_NAME_HD));
					prodDetail.setMachineNameSD(seriesJson.getString(RESPONSE_PARAM_MACHINE_NAME_SD));
					
					// Only series records read initialEpisodePid, and here it is required.
					prodDetail.setInitialEpisodePid(seriesJson.getString(RESPONSE_PARAM_INITIAL_EPISODE_PID));
					
					// parsePlayList gets only the object form of the trailer; its array argument
					// is passed as null.
					if(seriesJson.has(RESPONSE_PARAM_TRAILER_URL)){
						prodDetail.setTrailerPlayList(parsePlayList(seriesJson.getJSONObject(RESPONSE_PARAM_TRAILER_URL), null));
					}
					prodDetailList.add(prodDetail);
				}
			}		
			
			if (json.has(RESPONSE_PARAM_PRODUCT_DETAIL)) {
				JSONArray productJsonArray = json.getJSONArray(RESPONSE_PARAM_PRODUCT_DETAIL);
	
				if (productJsonArray.length() > 0) {
					for (int j = 0; j < productJsonArray.length(); j++) {
						JSONObject productJsonObject = productJsonArray
								.getJSONObject(j);
						
						ProductDetail prodDetail = new ProductDetail();
						
						Date expiryTimeSD,expiryTimeHD;
						// Unlike the series branch, product expiries are formatted
						// unconditionally: an absent key gives optLong 0, which formats as the
						// epoch start (01/01/1970 00:00 in UTC) rather than "-".
						expiryTimeHD = new Date(productJsonObject.optLong(RESPONSE_PARAM_EXPIRY_TIME_HD));
						expiryTimeSD = new Date(productJsonObject.optLong(RESPONSE_PARAM_EXPIRY_TIME_SD));
						String formattedExpiryTimeSD = new SimpleDateFormat(DATE_FORMAT).format(expiryTimeSD);
						String formattedExpiryTimeHD = new SimpleDateFormat(DATE_FORMAT).format(expiryTimeHD);
						
						// Product records get a null series id and never an initial episode id.
						prodDetail.setProductId(productJsonObject.getString(RESPONSE_PARAM_PRODUCT_ID));				
						prodDetail.setSeriesId(null);
						prodDetail.setPriceHD(productJsonObject.optDouble(RESPONSE_PARAM_PRICE_HD, -1));
						prodDetail.setPriceSD(productJsonObject.optDouble(RESPONSE_PARAM_PRICE_SD, -1));
						prodDetail.setCashPointPriceHD(productJsonObject.optDouble(RESPONSE_PARAM_CASH_POINT_PRICE_HD, -1));
						prodDetail.setCashPointPriceSD(productJsonObject.optDouble(RESPONSE_PARAM_CASH_POINT_PRICE_SD, -1));
						prodDetail.setExpiryTimeHD(formattedExpiryTimeHD);
						prodDetail.setExpiryTimeSD(formattedExpiryTimeSD);
			            
						prodDetail.setPaidHD(productJsonObject.getBoolean(RESPONSE_PARAM_IS_PAID_HD));
						prodDetail.setPaidSD(productJsonObject.getBoolean(RESPONSE_PARAM_IS_PAID_SD));
						
						prodDetail.setPlayableHD(productJsonObject.getBoolean(RESPONSE_PARAM_IS_PLAYABLE_HD));
						prodDetail.setPlayableSD(productJsonObject.getBoolean(RESPONSE_PARAM_IS_PLAYABLE_SD));
						
						prodDetail.setFree(productJsonObject.getBoolean(RESPONSE_PARAM_IS_FREE));
						
						prodDetail.setMachineNameHD(productJsonObject.getString(RESPONSE_PARAM_MACHINE_NAME_HD));
						prodDetail.setMachineNameSD(productJsonObject.getString(RESPONSE_PARAM_MACHINE_NAME_SD));
						
						if(productJsonObject.has(RESPONSE_PARAM_TRAILER_URL)){
							prodDetail.setTrailerPlayList(parsePlayList(productJsonObject.getJSONObject(RESPONSE_PARAM_TRAILER_URL), null));
						}
						prodDetailList.add(prodDetail);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Null tells the caller parsing failed, as distinct from an empty list.
			prodDetailList = null;
		} 
		
		return prodDetailList;
	}
	
	/**
	 * Reads trailerJsonObject.hls.adaptive, a JSON array of URL strings, into one inner list of
	 * StreamInfo whose quality is the ADAPTIVE ordinal (1); the array parameter is not read. A
	 * null object yields an empty list. A JSONException, such as a missing hls key, also yields an
	 * empty list, because the inner list is added only after the loop completes. Example:
	 * {"hls":{"adaptive":["a.m3u8","b.m3u8"]}} gives one inner list holding two entries, each with
	 * quality 1.
	 */
	public List<List<StreamInfo>> parsePlayList(JSONObject trailerJsonObject, JSONArray trailerJsonArray) {
		List<List<StreamInfo>> playList = new ArrayList<List<StreamInfo>>();
		if(trailerJsonObject == null){
			return playList;
		}
		
		try {
			JSONArray masterPlaylistJsonArray = trailerJsonObject.getJSONObject(RESPONSE_PARAM_HLS).getJSONArray("adaptive");
			if(masterPlaylistJsonArray != null){
				List<StreamInfo> streamInfoList = new ArrayList<StreamInfo>();
				for (int j = 0; j < masterPlaylistJsonArray.length(); j++) {
					String url = masterPlaylistJsonArray.getString(j);
					// The stream-type ordinal is stored in the quality slot, so reordering
					// StreamType would change the stored value.
					streamInfoList.add(new StreamInfo(url, StreamInfo.StreamType.ADAPTIVE.ordinal()));
				}
				playList.add(streamInfoList);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return playList;
	}

    /**
     * Get the productID
     * @return productId
     */
    public String getProductId() {
		return productId;
	}

    /**
     * Set the productID
     * @param productId
     */
	public void setProductId(String productId) {
		this.productId = productId;
	}

    /**
     * Get the seriesID
     * @return seriesId
     */
	public String getSeriesId() {
		return seriesId;
	}

    /**
     * Set the series id
     * @param seriesId
     */
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

    /**
     * Get the SD price
     * @return priceSD
     */
	public double getPriceSD() {
		return priceSD;
	}

    /**
     * Set the SD price
     * @param priceSD
     */
	public void setPriceSD(double priceSD) {
		this.priceSD = priceSD;
	}

    /**
     * Get the HD price
     * @return priceHD
     */
	public double getPriceHD() {
		return priceHD;
	}

    /**
     * Set HD Price
     * @param priceHD
     */
	public void setPriceHD(double priceHD) {
		this.priceHD = priceHD;
	}

    /**
     * Get CashPoint Price SD
     * @return cashPointPriceSD
     */
	public double getCashPointPriceSD() {
		return cashPointPriceSD;
	}

    /**
     * Set CashPoint Price SD
     * @param cashPointPriceSD
     */
	public void setCashPointPriceSD(double cashPointPriceSD) {
		this.cashPointPriceSD = cashPointPriceSD;
	}

    /**
     * Get CashPoint Price HD
     * @return cashPointPriceHD
     */
	public double getCashPointPriceHD() {
		return cashPointPriceHD;
	}

    /**
     * Set CashPoint Price HD
     * @param cashPointPriceHD
     */
	public void setCashPointPriceHD(double cashPointPriceHD) {
		this.cashPointPriceHD = cashPointPriceHD;
	}

    /**
     * Get Expiry Time SD
     * @return  expiryTimeSD
     */
	public String getExpiryTimeSD() {
		return expiryTimeSD;
	}

    /**
     * Set Expiry Time SD
     * @param expiryTimeSD
     */
	public void setExpiryTimeSD(String expiryTimeSD) {
		this.expiryTimeSD = expiryTimeSD;
	}

    /**
     * Get Expiry Time HD
     * @return expiryTimeHD
     */
	public String getExpiryTimeHD() {
		return expiryTimeHD;
	}

    /**
     * Set Expiry Time HD
     * @param expiryTimeHD
     */
	public void setExpiryTimeHD(String expiryTimeHD) {
		this.expiryTimeHD = expiryTimeHD;
	}

    /**
     * Return is paid SD
     * @return isPaidSD
     */
	public boolean isPaidSD() {
		return isPaidSD;
	}

    /**
     * Set is Paid SD
     * @param isPaidSD
     */
	public void setPaidSD(boolean isPaidSD) {
		this.isPaidSD = isPaidSD;
	}

    /**
     * Return is Paid HD
     * @return isPaidHD
     */
	public boolean isPaidHD() {
		return isPaidHD;
	}

    /**
     * Set is Paid HD
     * @param isPaidHD
     */
	public void setPaidHD(boolean isPaidHD) {
		this.isPaidHD = isPaidHD;
	}

    /**
     * Return is Playable SD
     * @return isPlayableSD
     */
	public boolean isPlayableSD() {
		return isPlayableSD;
	}

    /**
     * Set is Playable SD
     * @param isPlayableSD
     */
	public void setPlayableSD(boolean isPlayableSD) {
		this.isPlayableSD = isPlayableSD;
	}

    /**
     * Return is Playable HD
     * @return isPlayableHD
     */
	public boolean isPlayableHD() {
		return isPlayableHD;
	}

    /**
     * Set is Playable HD
     * @param isPlayableHD
     */
	public void setPlayableHD(boolean isPlayableHD) {
		this.isPlayableHD = isPlayableHD;
	}
	
    /**
     * Return Is Free
     * @return isFree
     */
	public boolean isFree() {
		return isFree;
	}

    /**
     * Set is Free
     * @param isFree
     */
	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

    /**
     * Return machine Name SD
     * @return machineNameSD
     */
	public String getMachineNameSD() {
		return machineNameSD;
	}

    /**
     * Set Machine Name SD
     * @param machineNameSD
     */
	public void setMachineNameSD(String machineNameSD) {
		this.machineNameSD = machineNameSD;
	}

    /**
     * Return machine Name HD
     * @return machineNameHD
     */
	public String getMachineNameHD() {
		return machineNameHD;
	}

    /**
     * Set machine Name HD
     * @param machineNameHD
     */
	public void setMachineNameHD(String machineNameHD) {
		this.machineNameHD = machineNameHD;
	}

    /**
     * Get trailer Play list
     * @return trailerPlayList
     */
	public List<List<StreamInfo>> getTrailerPlayList() {
		return trailerPlayList;
	}

    /**
     * Set trailer Play list
     * @param trailerPlayList
     */
	public void setTrailerPlayList(List<List<StreamInfo>> trailerPlayList) {
		this.trailerPlayList = trailerPlayList;
	}

    /**
     * Return initial Episode PID
     * @return initialEpisodePid
     */
	public String getInitialEpisodePid() {
		return initialEpisodePid;
	}

	/**
	 * The parser sets this only from a series record.
	 */
	public void setInitialEpisodePid(String initialEpisodePid) {
		this.initialEpisodePid = initialEpisodePid;
	}
}
