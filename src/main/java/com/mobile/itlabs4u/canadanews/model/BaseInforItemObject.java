package com.mobile.itlabs4u.canadanews.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of one article as used by the list rows.
 */
public class BaseInforItemObject {
	private int id; // ID của bài viết
	private String title; // Tiêu đề
	private String image_link; // Đường dẫn hình ảnh chính
	private String brief_content; // Nội dung tóm tắt
	private String site_url; // Đường dẫn đến site đầy đủ
	private String publish_time; // Thời gian đăng bài lên web
	private int category_id; // ID thể loại

	public BaseInforItemObject() {
	}

	public BaseInforItemObject(JSONObject Obj) {
		// A missing key leaves only its own field at "" or 0, so the adapters still get strings.
		try {
			this.id = Obj.optInt("id");
			this.title = Obj.optString("title");
			this.site_url = Obj.optString("site_url");
			this.publish_time = Obj.optString("publish_time");
			// The list image comes from the small image key, not the main image.
			this.image_link = Obj.optString("small_image_link");
			this.brief_content = Obj.optString("brief_content");
			// The category is optional and stays 0 when absent.
			if (Obj.has("bindonews_category_id"))
				this.category_id = Obj.getInt("bindonews_category_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSiteUrl() {
		return site_url;
	}

	public void setSiteUrl(String site_url) {
		this.site_url = site_url;
	}

	public String getPublishTime() {
		return publish_time;
	}

	public void setPublishTime(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getImageLink() {
		return image_link;
	}

	public void setImageLink(String image_link) {
		this.image_link = image_link;
	}

	public String getBriefContent() {
		return brief_content;
	}

	public void setBriefContent(String brief_content) {
		this.brief_content = brief_content;
	}

	public int getCategoryId() {
		return category_id;
	}

	public void setCategoryId(int category_id) {
		this.category_id = category_id;
	}

}
