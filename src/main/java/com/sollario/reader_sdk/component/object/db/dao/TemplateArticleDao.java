/*
 * Returns template articles in the order the caller lists their guids by fetching them through the
 * abstract unordered queries and then sorting in memory.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TemplateArticleDao implements BaseDao<TemplateArticle> {
    private static final String TAG = "PS_TemplateArticleDao";

    public abstract void deleteByGuid(List<String> articleGuids);

    public List<TemplateArticle> getArticles(final List<String> orderedGuids) {
        List<TemplateArticle> dbArticles;

        // A null or empty list means no order is asked for, so all articles come back in query
        // order, and a null result becomes an empty list.
        if (orderedGuids == null || orderedGuids.isEmpty()) {
            dbArticles = getAllArticlesUnordered();
            if(dbArticles == null) {
                dbArticles = new ArrayList<>();
            }
        } else {
            dbArticles = getArticlesUnordered(orderedGuids);

            // Sorts by each article's position in orderedGuids: fetched [a, c, b] with
            // orderedGuids [b, a, c] gives keys 1, 2, 0 and becomes [b, a, c]; a guid absent from
            // the list gets -1 and sorts first, and equal keys keep their fetched order.
            Collections.sort(dbArticles,
                    Comparator.comparing(article -> orderedGuids.indexOf(article.getArticleGuid())));
        }

        return dbArticles;
    }

    public abstract List<TemplateArticle> getArticlesUnordered(List<String> articleGuids);

    public abstract List<TemplateArticle> getAllArticlesUnordered();
}
