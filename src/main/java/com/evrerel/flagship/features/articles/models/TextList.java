/*
 * Holds the items of a list block as strings, with a mime value and a subtype that selects the
 * marker style. getFormattedItem builds the display text for one item. It uses the raw string for
 * plain text, otherwise parses it as HTML, and attaches a ListSpan carrying that item's marker.
 */
package com.evrerel.flagship.features.articles.models;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.text.ListSpan;

public class TextList extends ArticleModelItem {

	private String[] content;
	private String mime;
	private String subType;

	/**
	 * Expects a 1-based position; for example position 3 with "ordered" gives "3.". Any other list
	 * type, including null, gives the same bullet for every item.
	 */
	private String getPrefix(int position, String listType) {

		if ("ordered".equals(listType)) {
			return position + ".";
		}
		return "\u2022";

	}

	public String[] getContent() {
		return content;
	}

	/**
	 * position is 0-based and must be in range for content; an out-of-range index or a null
	 * content array throws.
	 */
	public CharSequence getFormattedItem(int position) {
		CharSequence content;
		// Any mime other than exactly "text/plain", including null, takes the HTML path.
		if ("text/plain".equals(mime)) {
			content = this.content[position];
		} else {
			// Flag 0 requests the legacy HTML parsing mode of Html.fromHtml.
			content = Html.fromHtml(this.content[position], 0);
		}
		SpannableString ssb = new SpannableString(content);

		// The span starts at 0 and ends one character before the end of the text, or at 0 for empty text.
		ssb.setSpan(new ListSpan(getPrefix(position + 1, subType)), 0, Math.max(0, ssb.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	public String getMime() {
		return mime;
	}

	public String getSubType() {
		return subType;
	}

	public void setContent(String[] content) {
		this.content = content;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

}
