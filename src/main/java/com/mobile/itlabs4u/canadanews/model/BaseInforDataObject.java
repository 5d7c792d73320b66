/*
 * Turns a JSON array of article objects into a list of BaseInforItemObject, one for each element
 * in order, and getNewsArray returns that live list.
 */
package com.mobile.itlabs4u.canadanews.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseInforDataObject {
	// Named so in the pages cached as JSON; it holds every category's items.
	private ArrayList<BaseInforItemObject> economy_array = null;

	public BaseInforDataObject() {
		economy_array = new ArrayList<BaseInforItemObject>();
	}

	public BaseInforDataObject(JSONArray array) {
		economy_array = new ArrayList<BaseInforItemObject>();
		// An empty array leaves the list empty rather than null.
		if (array.length() > 0) {
			// A JSONException stops the loop but keeps the items already added, so a bad third
			// element leaves two items.
			try {
				for (int i = 0; i < array.length(); i++)
					economy_array.add(new BaseInforItemObject(array
							.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<BaseInforItemObject> getNewsArray() {
		return economy_array;
	}

	public void setNewsArray(ArrayList<BaseInforItemObject> economy_array) {
		this.economy_array = economy_array;
	}

}
