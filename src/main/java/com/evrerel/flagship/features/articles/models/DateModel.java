/*
 * Pairs a boxed Long content value with its mime and subtype strings as one article item; the
 * accessors store and return each value unchanged.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class DateModel extends ArticleModelItem {

	/**
	 * Boxed, so it is null until set, and unboxing it without a check would throw.
	 */
	private Long content;
	private String mime;
	private String subtype;

	public Long getContent() {
		return content;
	}

	public String getMime() {
		return mime;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setContent(Long content) {
		this.content = content;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

}
