package com.mobile.itlabs4u.canadanews.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Full article detail, serializable so it can be passed between screens.
 */
public class BaseInforDetailObject implements Serializable{
	
	/**
	 * Changing this id makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 10000L;
	private String detail_title;// Tiêu đề
	private String detail_image_link; // Đường dẫn hình ảnh chính
	private String small_image_link;// Đường dẫn hình ảnh nhỏ
	private String detail_image_caption; // Mô tả hình ảnh chính
	private String detail_brief_content; // Mô tả tóm tắt chính
	private String detail_content; // Nội dung chính của bài viết
	private String detail_publish_time; // Thời gian phát hành

	public BaseInforDetailObject() {
	}

	public BaseInforDetailObject(JSONObject detail) {
		// A missing key leaves only its own field empty.
		detail_title = detail.optString("title");
		detail_image_link = detail.optString("image_link");
		// Goes through the setter, although the other fields are assigned directly.
		setSmallImageLink(detail.optString("small_image_link"));
		detail_image_caption = detail.optString("image_caption");
		detail_brief_content = detail.optString("brief_content");
		detail_content = detail.optString("full_content");
		detail_publish_time = detail.optString("publish_time");
	}

	public String getDetailTitle() {
		return detail_title;
	}

	public void setDetailTitle(String detail_title) {
		this.detail_title = detail_title;
	}

	public String getDetailImageLink() {
		return detail_image_link;
	}

	public void setDetailImageLink(String detail_image_link) {
		this.detail_image_link = detail_image_link;
	}

	public String getDetailImageCaption() {
		return detail_image_caption;
	}

	public void setDetailImageCaption(String detail_image_caption) {
		this.detail_image_caption = detail_image_caption;
	}

	public String getDetailBriefContent() {
		return detail_brief_content;
	}

	public void setDetailBriefContent(String detail_brief_content) {
		this.detail_brief_content = detail_brief_content;
	}

	/**
	 * Throws if the content is null, as on an object made empty whose content was never set.
	 */
	public String getDetailContent() {

		// Marker words are removed from the stored field itself, so each call changes the kept
		// value and the result is not idempotent with later setters.
		detail_content = detail_content.replace("COPYRIGHT", "");
		detail_content = detail_content.replace("ANTARA", "");

		detail_content = detail_content.replace("Editor:", "");

		return detail_content;
	}

	public void setDetailContent(String detail_content) {
		this.detail_content = detail_content;
	}

	public String getDetailPublishTime() {
		return detail_publish_time;
	}

	public void setDetailPublishTime(String detail_publish_time) {
		this.detail_publish_time = detail_publish_time;
	}

	public String getSmallImageLink() {
		return small_image_link;
	}

	public void setSmallImageLink(String small_image_link) {
		this.small_image_link = small_image_link;
	}

}
