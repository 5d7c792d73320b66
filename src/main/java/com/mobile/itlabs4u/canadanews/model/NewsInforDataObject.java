/*
 * Splits a JSON array of articles into a header item, taken from the first element, and a list of
 * the remaining elements in order.
 */
package com.mobile.itlabs4u.canadanews.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsInforDataObject {
	private BaseInforItemObject news_header; // News header
	private ArrayList<BaseInforItemObject> news_array;

	public NewsInforDataObject() {
		news_header = null;
		news_array = new ArrayList<BaseInforItemObject>();
	}

	public NewsInforDataObject(JSONArray array) {
		news_array = new ArrayList<BaseInforItemObject>();
		int arrayLength = array.length();
		// With four elements the header is element 0 and the list holds elements 1 to 3. An empty
		// array leaves the header null and the list empty. A JSONException stops parsing but keeps
		// everything built before it.
		try {
			if (arrayLength > 0) {
				news_header = new BaseInforItemObject(array.getJSONObject(0));
				if (array.length() > 1) {
					for (int i = 1; i < array.length(); i++) {
						news_array.add(new BaseInforItemObject(array
								.getJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public BaseInforItemObject getNewsHeader() {
		return news_header;
	}

	public void setNewsHeader(BaseInforItemObject news_header) {
		this.news_header = news_header;
	}

	public ArrayList<BaseInforItemObject> getNewsArray() {
		return news_array;
	}

	public void setNewsArray(ArrayList<BaseInforItemObject> news_array) {
		this.news_array = news_array;
	}

}
