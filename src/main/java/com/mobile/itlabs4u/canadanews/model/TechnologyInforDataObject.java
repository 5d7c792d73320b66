/*
 * Groups a JSON array of articles into TechonlogyInforItemObject entries of three consecutive
 * elements each, with one partial entry at the end for any leftover.
 */
package com.mobile.itlabs4u.canadanews.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TechnologyInforDataObject {
	private ArrayList<TechonlogyInforItemObject> arrayInfor;

	public TechnologyInforDataObject(JSONArray array) throws JSONException {
		// counter is the number of elements left after the whole triples, and the loop stops
		// before them. With 7 elements, i takes 0 and 3 for two triples, then element 6 goes alone
		// into the center slot. With 5 elements there is one triple, then elements 3 and 4 fill
		// left and right. JSONException is passed to the caller.
		int counter = array.length() % 3;
		arrayInfor = new ArrayList<TechonlogyInforItemObject>();
		int i = 0;
		while (i < array.length() - counter) {
			arrayInfor.add(new TechonlogyInforItemObject(array
					.getJSONObject(i), array.getJSONObject(i+1), array
					.getJSONObject(i+2)));
			i = i + 3;
		}
		if (counter == 1)
			arrayInfor.add(new TechonlogyInforItemObject(null, null, array
					.getJSONObject(i)));
		else if (counter == 2)
			arrayInfor.add(new TechonlogyInforItemObject(array
					.getJSONObject(i), array
					.getJSONObject(i + 1), null));
	}

	public ArrayList<TechonlogyInforItemObject> getArrayInfor() {
		return arrayInfor;
	}

	public void setArrayInfor(ArrayList<TechonlogyInforItemObject> arrayInfor) {
		this.arrayInfor = arrayInfor;
	}

}
