/*
 * Holds an embedded block's raw content string with its mime, type and subtype strings; the
 * accessors only store and return them.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class EmbedModel extends ArticleModelItem{
	
	private String content;
	private String mime;
	private String subtype;
	private String type;
	
	public String getContent() {
		return content;
	}
	
	public String getMime() {
		return mime;
	}
	
	/**
	 * The accessor pair is spelled SubType while the field is subtype, so code that maps by field
	 * name and code that goes through accessors use different spellings.
	 */
	public String getSubType() {
		return subtype;
	}
	
	public String getType() {
		return type;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setMime(String mime) {
		this.mime = mime;
	}
	
	public void setSubType(String subType) {
		this.subtype = subType;
	}
	
	public void setType(String type) {
		this.type = type;
	}

}
