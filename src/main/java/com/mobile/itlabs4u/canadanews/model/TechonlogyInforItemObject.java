/*
 * Holds up to three articles for one row, in left, right and center slots, each parsed from its
 * JSON object. A null argument leaves that slot null, and this is how TechnologyInforDataObject
 * builds the partial group at the end.
 */
package com.mobile.itlabs4u.canadanews.model;

import org.json.JSONObject;

public class TechonlogyInforItemObject {
	private BaseInforItemObject inforLeft = null;
	private BaseInforItemObject inforRight = null;
	private BaseInforItemObject inforCenter = null;

	public TechonlogyInforItemObject(JSONObject left, JSONObject right,
			JSONObject center) {
		if (center != null)
			this.setInforCenter(new BaseInforItemObject(center));
		if (left != null)
			this.setInforLeft(new BaseInforItemObject(left));
		if (right != null)
			this.setInforRight(new BaseInforItemObject(right));

	}

	public BaseInforItemObject getInforLeft() {
		return inforLeft;
	}

	public void setInforLeft(BaseInforItemObject inforLeft) {
		this.inforLeft = inforLeft;
	}

	public BaseInforItemObject getInforRight() {
		return inforRight;
	}

	public void setInforRight(BaseInforItemObject inforRight) {
		this.inforRight = inforRight;
	}

	public BaseInforItemObject getInforCenter() {
		return inforCenter;
	}

	public void setInforCenter(BaseInforItemObject inforCenter) {
		this.inforCenter = inforCenter;
	}

}
