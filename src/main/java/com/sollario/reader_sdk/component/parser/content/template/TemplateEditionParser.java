/*
 * Builds a TemplateEdition from one JSON object: identity fields first, then sections, pullouts
 * and pages. Sections are collected by name and handed, with the edition rules and both guids, to
 * a single TemplatePageParser that parses every page. Kept pages are grouped into PageGroups, and
 * the index where each new run of a section starts is recorded for the page browser. Any exception
 * is reported and the call returns null.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigEditionRules;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Parses a template edition: its identity (editionguid, publicationguid, name, date, image,
 * epochPubDate), its sections and pullouts, and its pages, each page with {@link TemplatePageParser}.
 */
public class TemplateEditionParser extends BasicParser<TemplateEdition> {

    private static final String TAG = "PS_TemplateEditionParser";

    /**
     * May be null, as when PSParserManager creates this parser; it is passed on unchanged to the
     * edition and to the page parser.
     */
    protected PSConfigEditionRules mEditionRules;

    public TemplateEditionParser(PSConfigEditionRules editionRules) {
        mEditionRules = editionRules;
    }

    @Override
    public TemplateEdition parse(Object rawData, int position) {
        super.parse(rawData, position);
        if (mRootJson == null) return null;
        try {
            TemplateEdition edition = new TemplateEdition();
            // Falls back from "editionguid" to "id" to an empty string, so {"id":"e1"} gives "e1".
            // The same guid is stamped on sections, pullouts and the page parser.
            String editionGuid = mRootJson.optString("editionguid", mRootJson.optString("id"));
            String publicationGuid = mRootJson.optString("publicationguid", mRootJson.optString("publicationId"));
            edition.setId(editionGuid);
            edition.setPublicationId(publicationGuid);
            edition.setName(mRootJson.optString("name"));
            edition.setDisplayName(mRootJson.optString("displayName", mRootJson.optString("name")));
            edition.setDate(mRootJson.optString("date"));
            edition.setImage(mRootJson.optString("image", null));
            edition.setEpochPubDate(mRootJson.optLong("epochPubDate"));
            edition.setApplicationGuid(mRootJson.optString("applicationGuid", null));
            edition.setLastModified(mRootJson.optLong("lastModified"));
            edition.setPageType("template");
            edition.setUrl(mRootJson.optString("url", null));
            edition.setEditionRules(mEditionRules);

            // Keyed by name with insertion order kept: sections A, B, A give [second A, B], with
            // the later A replacing the first in its original slot.
            HashMap<String, TemplateSection> sections = new LinkedHashMap<>();
            JSONArray sectionsJson = mRootJson.optJSONArray("sections");
            if (sectionsJson != null) {
                for (int i = 0; i < sectionsJson.length(); i++) {
                    JSONObject s = sectionsJson.optJSONObject(i);
                    if (s == null) continue;
                    TemplateSection section = new TemplateSection();
                    section.setSectionGuid(s.optString("sectionguid"));
                    section.setName(s.optString("name"));
                    section.setColour(s.optString("colour", "0,0,0"));
                    section.setLogoUrl(s.optString("logourl", null));
                    section.setEditionGuid(editionGuid);
                    sections.put(section.getName(), section);
                }
            }
            edition.setTemplateSections(new ArrayList<>(sections.values()));

            // setTemplatePullouts is only called when the array exists, so an edition without one
            // keeps whatever default it has.
            JSONArray pulloutsJson = mRootJson.optJSONArray("pullouts");
            if (pulloutsJson != null) {
                List<TemplatePullout> pullouts = new ArrayList<>();
                for (int i = 0; i < pulloutsJson.length(); i++) {
                    JSONObject p = pulloutsJson.optJSONObject(i);
                    if (p == null) continue;
                    TemplatePullout pullout = new TemplatePullout();
                    pullout.setSectionid(p.optString("sectionid"));
                    pullout.setName(p.optString("name"));
                    pullout.setThumbnail(p.optString("thumbnail", null));
                    pullout.setFiltered(p.optBoolean("filtered"));
                    pullout.setEditionGuid(editionGuid);
                    pullouts.add(pullout);
                }
                edition.setTemplatePullouts(pullouts);
            }

            List<BaseReaderPage> pages = new ArrayList<>();
            // Maps the index in the kept-pages list to the section name that starts there.
            SparseArray<String> browserSections = new SparseArray<>();
            JSONArray pagesJson = mRootJson.optJSONArray("pages");
            if (pagesJson != null) {
                // One page parser is built and reused for every page, sharing the section map and
                // this parser's manager and extras.
                TemplatePageParser pageParser = new TemplatePageParser(editionGuid, sections, mEditionRules, publicationGuid);
                pageParser.setParserManager(mParserManager);
                pageParser.setExtras(mExtras);
                String lastSection = null;
                for (int i = 0; i < pagesJson.length(); i++) {
                    JSONObject pageJson = pagesJson.optJSONObject(i);
                    if (pageJson == null) continue;
                    // i is the JSON index, so after a skipped entry it runs ahead of the page's
                    // place in pages.
                    TemplatePage page = pageParser.parse(pageJson, i);
                    if (page == null) continue;
                    page.setPubGuid(publicationGuid);
                    // Records only changes of section: News, News, Sport, News gives {0: News, 2:
                    // Sport, 3: News}. Pages with an empty section neither record nor reset
                    // lastSection, so News, blank, News records only 0.
                    if (!TextUtils.isEmpty(page.getSection()) && !page.getSection().equals(lastSection)) {
                        browserSections.put(pages.size(), page.getSection());
                        lastSection = page.getSection();
                    }
                    pages.add(page);
                }
                // The page count is set after the loop because the total is known only once every
                // page is parsed.
                for (BaseReaderPage kept : pages) {
                    kept.setPageCount(pages.size());
                }
            }
            // Set even with no pages, so the edition gets empty browser sections and empty groups
            // rather than null.
            edition.setPageBrowserSections(browserSections);
            edition.setPageGroups(new PageGroups(pages));
            edition.setPageCount(pages.size());
            // Assigned last, so a failure above leaves the null from super.parse to be returned.
            mResult = edition;
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        return mResult;
    }
}
