/*
 * Builds a share record holding an article id, a headline, a share URL and a thumbnail, either
 * from JSON text or from an already parsed JSONObject. Both parseJson entry points create an empty
 * instance and fill it through the private parse. A key that is absent or holds JSON null leaves
 * its field null, and the public setters can overwrite any field afterwards.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PageSharedInfo implements Serializable
{

	private String _articleId;
	private String _headline;
	private String _shareThumbnail;
	private String _sharedUrl;

	private void parse(JSONObject json) throws JSONException
	{
		_articleId = json.isNull("articleId") ? null : json.getString("articleId");
		_headline = json.isNull("headline") ? null : json.getString("headline");
		// The JSON key here is shareUrl, while the field and its getter use the name sharedUrl.
		_sharedUrl = json.isNull("shareUrl") ? null : json.getString("shareUrl");
		_shareThumbnail = json.isNull("shareThumbnail") ? null : json.getString("shareThumbnail");
	}

	public static PageSharedInfo parseJson(String content) throws JSONException
	{
		// Malformed text throws JSONException here, before any instance is created.
		return parseJson( new JSONObject( content ) );
	}

	public static PageSharedInfo parseJson(JSONObject json) throws JSONException
	{
		PageSharedInfo sharedInfo = new PageSharedInfo();

		sharedInfo.parse( json );

		return sharedInfo;
	}

	public String getArticleId()
	{
		return _articleId;
	}

	public String getHeadline()
	{
		return _headline;
	}

	public String getShareThumbnail()
	{
		return _shareThumbnail;
	}

	public String getSharedUrl()
	{
		return _sharedUrl;
	}

	public void set_articleId(String _articleId) {
		this._articleId = _articleId;
	}

	public void set_headline(String _headline) {
		this._headline = _headline;
	}

	public void set_shareThumbnail(String _shareThumbnail) {
		this._shareThumbnail = _shareThumbnail;
	}

	public void set_sharedUrl(String _sharedUrl) {
		this._sharedUrl = _sharedUrl;
	}

}
