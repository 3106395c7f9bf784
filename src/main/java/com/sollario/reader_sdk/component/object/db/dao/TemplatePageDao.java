/*
 * Loads and deletes template pages, and pairs each page with full article records taken from a
 * separate article DAO. Page rows come from the base page DAO or from the abstract lookups that
 * subclasses supply. Each page's article stubs are then turned into a list of article guids, which
 * goes to the article DAO, and the results are attached to the page. setArticleDao must be called
 * before any lookup or delete that reaches a page with stubs, because mArticleDao is used without
 * a null check. Such failures are caught and printed, not thrown.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;

import java.util.ArrayList;
import java.util.List;

public abstract class TemplatePageDao extends
    BaseReaderPageDao<TemplatePage> {
    private static final String TAG = "PS_TemplatePageDao";

    /**
     * Shared by every lookup and delete below; it stays null until setArticleDao is called.
     */
    private  TemplateArticleDao mArticleDao;

    protected TemplatePageDao() {
        super();
    }

    @Override
    protected String getTableName() {
        return "TemplatePage";
    }

    public void setArticleDao(TemplateArticleDao articles) {
        mArticleDao = articles;
    }

    public TemplateArticleDao getArticleDao() {
        return mArticleDao;
    }

    @Override
    public void deletePages(String editionGuid, String principalGuid, String folioGuid, int advertId) {
        try {
            // Pages are found by edition only, since getPages without bookmarks ignores the
            // principal guid. Their article rows are removed before the page rows, while the stubs
            // can still be read. If any step throws, the catch below also skips super.deletePages.
            List<TemplatePage> toDelete = getPages(editionGuid, principalGuid);

            //Delete all articles associated to these
            for (TemplatePage p : toDelete) {
                List<TemplateArticleStub> articleStubs = p.getArticles();

                if(articleStubs != null && articleStubs.size() > 0) {
                    ArrayList<String> guids = new ArrayList<>();
                    for(TemplateArticleStub stub : articleStubs){
                        guids.add(stub.getArticleGuid());
                    }
                    guids.trimToSize();

                    mArticleDao.deleteByGuid(guids);
                }
            }

            super.deletePages(editionGuid, principalGuid, folioGuid, advertId);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public TemplatePage getPage(String pageId) {
        // Finds a single page by id alone, using no edition, the fixed principal "template" and
        // pageId in the folio slot of the three-argument overload.
        return getPage(null, "template", pageId);
    }

    @Override
    public TemplatePage getPage(String editionGuid, String principalGuid, String folioGuid) {
        TemplatePage page = super.getPage(editionGuid, principalGuid, folioGuid);
        if (page != null) {
            try {
                List<TemplateArticleStub> articles = page.getArticles();

                // A page without stubs keeps whatever full-article list it had. If the article DAO
                // fails, the error is printed and the page is still returned.
                if(articles != null && articles.size() > 0) {
                    ArrayList<String> guids = new ArrayList<>();
                    for(TemplateArticleStub stub : articles){
                        guids.add(stub.getArticleGuid());
                    }
                    guids.trimToSize();

                    page.setFullArticles(mArticleDao.getArticles(guids));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    @Override
    public List<TemplatePage> getPages(String editionGuid, String principalGuid) {
        return getPages(editionGuid, principalGuid, false);
    }

    @Override
    public List<TemplatePage> getPages(String editionGuid, String principalGuid, boolean bookmarked) {
        List<TemplatePage> pages;

        // Non-bookmarked pages are chosen by edition. Bookmarked pages are chosen by edition when
        // one is given, and otherwise every bookmark is used, because TextUtils.isEmpty treats
        // null and "" alike.
        if(!bookmarked){
            pages = getTemplatePagesByEditionGuid(editionGuid);
        } else {
            if(!TextUtils.isEmpty(editionGuid)){
                pages = getBookmarksForEdition(editionGuid);
            } else {
                pages = getAllBookmarks();
            }
        }

        // A failure part way through leaves earlier pages with their articles attached and later
        // ones without. A null list makes the loop throw; that is caught and null is returned.
        try {
            for (TemplatePage page : pages) {
                List<TemplateArticleStub> articles = page.getArticles();

                if (articles != null && articles.size() > 0) {
                    ArrayList<String> guids = new ArrayList<>();
                    for (TemplateArticleStub stub : articles) {
                        guids.add(stub.getArticleGuid());
                    }
                    guids.trimToSize();

                    page.setFullArticles(mArticleDao.getArticles(guids));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pages;
    }

    @Override
    public List<TemplatePage> getPagesOfType(String principleGuid, boolean isAdverts) {
        // Ignores isAdverts. A null edition guid with bookmarked set to true routes to
        // getAllBookmarks, so every bookmarked page is returned.
        return getPages(null, principleGuid, true);
    }

    public abstract List<TemplatePage> getTemplatePagesByEditionGuid(String editionGuid);

    public abstract List<TemplatePage> getBookmarksForEdition(String editionGuid);

    public abstract List<TemplatePage> getAllBookmarks();

    @Override
    public List<TemplatePage> getFirstPages(List<String> editionGuid, String principalGuid) {
        // Adds one entry for each edition guid that has a first non-advert page, in input order,
        // and skips guids with no such page. A throw returns the pages gathered so far.
        ArrayList<TemplatePage> pages = new ArrayList<>();
        try {
            for(String guid : editionGuid){
                TemplatePage page = getFirstNonAdvertPage(guid);
                if(page != null) {
                    pages.add(page);
                }
            }
            pages.trimToSize();
        }catch (Throwable e){
            e.printStackTrace();
        }

        return pages;
    }

    public abstract TemplatePage getFirstNonAdvertPage(String editionGuid);
}
