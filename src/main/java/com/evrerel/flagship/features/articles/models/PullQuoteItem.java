/*
 * Holds a pull quote's text and attribution, with a float position fixed when it is built. The
 * constructor converts the string form of the position through Utils.floatPositionToIntValue.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.Utils;

public class PullQuoteItem extends ArticleModelItem {

	private String attribution;
	private String content;
	/**
	 * Public with no getter or setter, so it is read directly and can be reassigned after
	 * construction.
	 */
	public int floatPosition;

    /**
     * The conversion happens once here, so the int keeps the value that was current at
     * construction.
     */
    public PullQuoteItem(String floatPosition) {
        this.floatPosition = Utils.floatPositionToIntValue(floatPosition);
    }

    public String getAttribution() {
		return attribution;
	}

	public String getContent() {
		return content;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
