/*
 * Holds one pager entry: an id fixed at construction, plus the loaded article content or an error
 * text, both null until a setter fills them.
 */
package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;

public class ArticleData {
	private ArticleModel articleContent;
	private String error;
	private String id;

	public ArticleData(String id) {
		this.id = id;
	}

	public ArticleModel getArticleContent() {
		return articleContent;
	}

	public String getError() {
		return error;
	}

	public String getId() {
		return id;
	}

	public void setArticleContent(ArticleModel articleModel) {
		this.articleContent = articleModel;
	}

	public void setError(String error) {
		this.error = error;
	}
}
