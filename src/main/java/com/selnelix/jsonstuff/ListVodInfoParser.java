/*
 * Reads a VOD listing from an api_status response, taking either the sub_categories or the
 * sub_products array under data.data. Every field of each chosen entry is copied by name into a
 * VodNodeInfo. When a node id is given, only the first entry with that id is kept. An optional
 * request_category object is read into a separate VodNodeInfo.
 */
package com.selnelix.jsonstuff;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.selnelix.vod.VodNodeInfo;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVodInfoParser extends APIStatusJSONParser{

	public static enum DataList {sub_products, sub_categories}
	
	private LinkedHashMap<String, VodNodeInfo> vodInfoList = new LinkedHashMap<String, VodNodeInfo>();
	
	private VodNodeInfo reqCategory = null;
	private String requestNodeInfoId = null;
	
	private DataList getListType = null;
	
	public ListVodInfoParser(InputStream xXiStream, DataList getListType, String requestNodeInfoId) {
		super(xXiStream);
		this.getListType = getListType;
		this.requestNodeInfoId = requestNodeInfoId;
	}

	/**
	 * The String form lets the base parser work from text already read, without touching a stream.
	 */
	public ListVodInfoParser(String xXiString, DataList getListType, String requestNodeInfoId)
	{
		super(xXiString);
		this.getListType = getListType;
		this.requestNodeInfoId = requestNodeInfoId;
	}

	/**
	 * Copies each key, with its value read through getString, into route.set; a value that
	 * getString rejects throws and stops the copy.
	 */
	private void getAllObjectFields(JSONObject node, VodNodeInfo route) throws JSONException{
		Iterator<String> e = node.keys();
		while(e.hasNext()){
			String key = e.next();
			String value = node.getString(key);
			route.set(key, value);
		}
	}

	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException {
		
		// sub_categories or sub_products
		String dataList = getListType == DataList.sub_categories ? "sub_categories" : "sub_products";
		
		JSONObject respObj = jsonObj.getJSONObject("data");
		JSONObject dataObj = respObj.getJSONObject("data");

		JSONArray listArray = dataObj.getJSONArray(dataList);
		// A null or empty id means every entry is kept, each keyed by its id.
		if(Strings.isNullOrEmpty(requestNodeInfoId))
		{
			for(int i=0, len = listArray.length(); i<len; i++)
			{
				JSONObject product = listArray.getJSONObject(i);
				VodNodeInfo route = new VodNodeInfo();
				getAllObjectFields(product, route);
				vodInfoList.put(route.getId(), route);
			}
		}
		else
		{
			for(int i=0, len = listArray.length(); i<len; i++)
			{
				JSONObject product = listArray.getJSONObject(i);
				// Matching ignores case, and entries without an id are skipped; at most one entry
				// is stored.
				if(product.has("id") && product.getString("id").equalsIgnoreCase(requestNodeInfoId))
				{
					VodNodeInfo route = new VodNodeInfo();
					getAllObjectFields(product, route);
					vodInfoList.put(route.getId(), route);
					break;
				}
			}
		}
		if(dataObj.has("request_category"))
		{
			try{
				JSONObject category = dataObj.getJSONObject("request_category");
				if(category != null)
				{
					// reqCategory is assigned before its fields are copied, so a failure midway
					// leaves it partly filled, while the list already read stays.
					reqCategory = new VodNodeInfo();
					getAllObjectFields(category, reqCategory);
				}				
			}catch(Exception e)
			{
				AppLog.d("!!! failed getting request category !!!");
			}
		}
		return true;
	}
	
	public VodNodeInfo getReqCategory() {
		return reqCategory;
	}
	
	public LinkedHashMap<String, VodNodeInfo> getVodInfoList() {
		return vodInfoList;
	}

}
