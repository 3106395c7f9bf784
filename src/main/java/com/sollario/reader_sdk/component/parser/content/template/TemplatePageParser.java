/*
 * Builds a TemplatePage from one page's JSON object. It fills in identity, section, layout and
 * flag fields, then hands adverts, hyperlinks, puzzles and articles to helper methods that write
 * into the same mResult. Because mPreviousSection and mCurrentSection carry over between parse
 * calls, the pages of an edition need to go through one instance in reading order. A page is
 * flagged as starting a section only when its section differs from the page before. Errors are
 * reported through ReaderManager.reportError instead of being thrown: a failure in the main body
 * makes parse return null, while a failure inside a helper only leaves that part unset.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigEditionRules;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.AdvertRemoteConfig;
import com.sollario.reader_sdk.component.object.content.template.TemplateAdvert;
import com.sollario.reader_sdk.component.object.content.template.TemplateAdvertConfig;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.ListParser;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplatePageParser extends BasicParser<TemplatePage> {

    private static final String TAG = "TemplatePageParser";

    protected String mEditionGuid;
    protected PSConfigEditionRules mEditionRules;
    /**
     * Copied onto every page in parse; stays false unless readExtras finds a preview flag in
     * mExtras.
     */
    private boolean isPreview;

    protected String mPublicationGuid;

    /**
     * Starts empty so the first page this instance parses is marked FIRST_EVER; afterwards it
     * holds the section name of the most recent page whose section changed.
     */
    protected String mPreviousSection = "";
    /**
     * Holds the last section actually found in mSectionsMap; a new section name missing from the
     * map leaves the earlier section object, and its colour, in place.
     */
    protected TemplateSection mCurrentSection;

    /**
     * May be null, in which case mCurrentSection is never set and every page gets the default
     * black colour.
     */
    protected HashMap<String, TemplateSection> mSectionsMap;

    public TemplatePageParser(String editionGuid, HashMap<String, TemplateSection> sections, PSConfigEditionRules editionRules, String publicationGuid) {
        super();
        mEditionGuid = editionGuid;
        mSectionsMap = sections;
        mEditionRules = editionRules;
        mPublicationGuid = publicationGuid;
    }

    /**
     * Copies each array entry as a string into a fresh list and stores it on mResult; optString
     * turns JSON null entries into an empty string, so the list length matches the array. A null
     * array gives an empty list, and an exception is reported and leaves hyperlinks unset.
     */
    private void parseHyperlinks(final JSONArray jsonHyperlinkArray) {

        try {
            ArrayList<String> hyperlinks = new ArrayList<String>();

            if (jsonHyperlinkArray != null) {
                int hlLen = jsonHyperlinkArray.length();

                for (int a = 0; a < hlLen; a++) {
                    hyperlinks.add(jsonHyperlinkArray.optString(a));
                }
            }

            mResult.setHyperlinks(hyperlinks);

        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }  //end-try-catch
    }

    @Override
    public TemplatePage parse(Object rawData) {
        // Delegates with pageIndex -1, so a page with neither pageNumber nor orderof gets page
        // number 0.
        return parse(rawData, -1);
    }

    @Override
    public TemplatePage parse(Object rawData, int pageIndex) {
        // The base parse runs first; the rest only proceeds when mRootJson is non-null afterwards,
        // otherwise null is returned.
        super.parse(rawData, pageIndex);

        try {
            if (mRootJson != null) {

                mResult = new TemplatePage();
                mResult.setId(mRootJson.optString("pageguid"));
                mResult.setEditionGuid(mEditionGuid);
                mResult.setPageType("template");
                mResult.setOriginalTemplateName(mRootJson.optString("type"));
                mResult.setLevel(mRootJson.optString("level"));
                mResult.setSection(PSUtils.verify(mRootJson.optString("section")));

                String newSection = mResult.getSection();

                // Section changes are detected case-insensitively against the previous page.
                // Example: sections News, news, Sport flag the first page FIRST_EVER, leave the
                // second unflagged and flag the third FIRST_IN_SECTION.
                if (TextUtils.isEmpty(mPreviousSection) || !mPreviousSection.equalsIgnoreCase(newSection)) {

                    // Only the change from the initial empty state is FIRST_EVER; every later
                    // change is FIRST_IN_SECTION.
                    if ("".equalsIgnoreCase(mPreviousSection)) {
                        mResult.setIsSectionPage(TemplatePage.SECTION_PAGE.FIRST_EVER);
                    } else {
                        mResult.setIsSectionPage(TemplatePage.SECTION_PAGE.FIRST_IN_SECTION);
                    }
                    mPreviousSection = mResult.getSection();

                    // This lookup uses the exact, case-sensitive name just stored, unlike the
                    // case-insensitive change check above.
                    if (mSectionsMap != null && mSectionsMap.containsKey(mPreviousSection)) {
                        mCurrentSection = mSectionsMap.get(mPreviousSection);
                    }

                } //end-if

                //set the TRUE template type spec
                mResult.setTemplateName(mResult.getOriginalTemplateName());

                // mCurrentSection can still belong to an earlier page when this page's section was
                // not in the map, so that colour is reused.
                if (mCurrentSection != null) {
                    mResult.setSectionColour(mCurrentSection.getColour());
                } else {
                    mResult.setSectionColour("0,0,0"); //default colour to black
                }

                mResult.setUrl(mRootJson.optString("contenturl"));
                mResult.setAdverts(parseAdvert(mRootJson.optJSONArray("adverts")));

                mResult.setExternal(mRootJson.optBoolean("external"));
                // Content type starts as html and the first matching branch wins: PDF page
                // templates, then external or crosswordclub URLs as webview, then advert
                // templates. Example: an external page of type advert becomes webview, and type
                // advert whose first advert has type html stays html.
                String newContentType = "html";

                if (mResult.getOriginalTemplateName().equals("page_pdf") || mResult.getOriginalTemplateName().equals("replica_pdf_page")) {
                    newContentType = "pdf";
                } else if (mResult.getUrl().contains("crosswordclub") || mResult.isExternal()) {
                    newContentType = "webview";
                } else if (mResult.getOriginalTemplateName().equals("advert") || mResult.getOriginalTemplateName().equals("pdf") || mResult.getOriginalTemplateName().equals("advert_pdf")) {
                    // parseAdvert returns null for a missing or empty array and can return an
                    // empty list when no advert had an orientation; both fall through to pdf.
                    List<TemplateAdvert> adverts = mResult.getAdverts();
                    if (adverts != null && adverts.size() > 0) {
                        TemplateAdvert firstAdvert = adverts.get(0);
                        if ("pdf".equals(firstAdvert.getType()) || "advert_pdf".equals(firstAdvert.getType())) {
                            newContentType = "pdf";
                        }
                    } else {
                        newContentType = "pdf";
                    }
                }

                mResult.setContentType(newContentType);

                mResult.setThumbnailUrl(PSUtils.verify(mRootJson.optString("screenshoturl")));
                // Page number falls back through pageNumber, then orderof plus one, then pageIndex
                // plus one. Example: no pageNumber and orderof 3 gives 4; neither key with
                // pageIndex 2 gives 3.
                mResult.setPageNum(mRootJson.optInt("pageNumber", mRootJson.optInt("orderof", pageIndex) + 1));
                mResult.setPlatformId(mRootJson.optInt("platformid"));
                mResult.setFullPage(mRootJson.optBoolean("isfullpage"));
                // Falls back to the page number just set, minus one. Example: pageNumber 5 with no
                // "orderof" gives orderBy 4.
                mResult.setOrderBy(mRootJson.optInt("orderof", mResult.getPageNum() - 1));
                mResult.setAppendToUrl(mRootJson.optString("appendToURL"));
                mResult.setAdvertType(mRootJson.optString("advertType"));
                mResult.setInteractive(mRootJson.optBoolean("interactive"));
                mResult.setDisableDoubleTap(mRootJson.optBoolean("disableDoubleTap"));
                mResult.setDisableLoadInAdvance(mRootJson.optBoolean("disableLoadInAdvance"));
                mResult.setPullout(mRootJson.optBoolean("pullout", false));
                mResult.setPage0(mRootJson.optBoolean("isPage0", false));
                mResult.setPubGuid(mPublicationGuid);
                mResult.setPreview(isPreview);

                // Puzzles are parsed before articles because parseArticles receives the puzzle
                // list already stored on mResult.
                JSONArray hyperlinksArray = mRootJson.optJSONArray("hyperlinks");
                if (hyperlinksArray != null) {
                    parseHyperlinks(hyperlinksArray);
                } //end-if

                JSONArray puzzleArray = mRootJson.optJSONArray("puzzles");
                if (puzzleArray != null) {
                    parsePuzzles(puzzleArray);
                } //end-if

                JSONArray articleArray = mRootJson.optJSONArray("articles");
                if (articleArray != null) {
                    parseArticles(articleArray, mResult.getPuzzles());
                } //end-if

                return mResult;
            } //end-if

        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }  //end-try-catch

        return null;
    }  //end-parse

    /**
     * Builds one TemplateAdvert per JSON object that has at least one orientation object; adverts
     * without a usable orientation are dropped. Returns null for a null or empty array or after a
     * reported exception, and otherwise a list that may be empty.
     */
    protected List<TemplateAdvert> parseAdvert(JSONArray jsonAdverts) {

        if (jsonAdverts != null) {

            try {
                int jacLen = jsonAdverts.length();
                if (jacLen > 0) {

                    ArrayList<TemplateAdvert> adList = new ArrayList<TemplateAdvert>();

                    JSONObject jsonObject;
                    JSONArray jsonOrientation;
                    TemplateAdvert advert;

                    for (int a = 0; a < jacLen; a++) {
                        jsonObject = jsonAdverts.optJSONObject(a);

                        if (jsonObject != null) {
                            advert = new TemplateAdvert();
                            advert.setId(jsonObject.optString("id"));
                            advert.setType(jsonObject.optString("type"));
                            advert.setFormat(jsonObject.optString("format"));
                            advert.setSection(jsonObject.optString("section"));

                            //parse orientations
                            jsonOrientation = jsonObject.optJSONArray("orientation");
                            if (jsonOrientation != null) {
                                int oLen = jsonOrientation.length();
                                if (oLen > 0) {

                                    // Keyed by each orientation's type, so two orientations with
                                    // the same type keep only the later one.
                                    HashMap<String, TemplateAdvertConfig> configMap = new HashMap<String, TemplateAdvertConfig>();
                                    JSONObject jsonOrientConfig;
                                    TemplateAdvertConfig tnc;


                                    for (int i = 0; i < oLen; i++) {
                                        jsonOrientConfig = jsonOrientation.optJSONObject(i);

                                        if (jsonOrientConfig != null) {
                                            tnc = new TemplateAdvertConfig();
                                            tnc.setType(jsonOrientConfig.optString("type"));
                                            tnc.setUrl(jsonOrientConfig.optString("url"));
                                            tnc.setContentUrl(jsonOrientConfig.optString("contentUrl"));
                                            tnc.setContentUrlOriginal(jsonOrientConfig.optString("contentUrlOriginal"));

                                            // Only the s3 block is read, and it becomes the single
                                            // entry of the remote-config map under the key s3.
                                            JSONObject s3Obj = jsonOrientConfig.optJSONObject("s3");
                                            if (s3Obj != null) {
                                                HashMap<String, AdvertRemoteConfig> remoteConfigMap = new HashMap<String, AdvertRemoteConfig>();
                                                AdvertRemoteConfig arc = new AdvertRemoteConfig();
                                                arc.setKey(s3Obj.optString("key"));
                                                arc.setBucket(s3Obj.optString("bucket"));
                                                arc.setMaskedDomain(s3Obj.optString("maskedDomain"));
                                                remoteConfigMap.put("s3", arc);
                                                tnc.setRemoteConfigs(remoteConfigMap);
                                            } //end-if

                                            configMap.put(tnc.getType(), tnc);
                                        } //end-if
                                    }  //end-for

                                    // An advert whose orientation array held no JSON objects is
                                    // skipped instead of being added with an empty map.
                                    if (configMap.size() > 0) {
                                        advert.setOrientation(configMap);
                                        adList.add(advert);
                                    } //end-if
                                } //end-if
                            } //end-if
                        } //end-if
                    } //end-for

                    adList.trimToSize();

                    return adList;
                } //end-if

            } catch (Exception e) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            }  //end-try-catch

        }  //end-if

        return null;
    } //end-parseAdvert

    /**
     * Runs the article array through a ListParser wrapping TemplateArticleStubParser via
     * mParserManager and stores whatever list comes back, null included; an exception is reported
     * and leaves articles unset.
     */
    protected void parseArticles(JSONArray articles, final List<TemplatePuzzle> puzzles) {
        try {
            //noinspection unchecked
            List articleResult = mParserManager.parse(new ListParser(new TemplateArticleStubParser()), articles, null);
            //TODO: need to add attaching the puzzles the articles live on
            mResult.setArticles(articleResult);
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }  //end-parseArticles


    /**
     * Takes the same list-parsing route with TemplatePuzzleParser, but a null result leaves
     * puzzles untouched and a non-null result is copied into a new ArrayList before it is stored.
     */
    protected void parsePuzzles(JSONArray puzzles) {
        try {

            //noinspection unchecked
            List<TemplatePuzzle> result = mParserManager.parse(new ListParser(new TemplatePuzzleParser()), puzzles, null);

            if (result != null) {
                mResult.setPuzzles(new ArrayList<TemplatePuzzle>(result));
            }
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }  //end-parsePuzzles

    @Override
    public void readExtras() {
        super.readExtras();
        try {
            if (mExtras != null) {
                isPreview = mExtras.getBoolean("preview");
            } //end-if
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }   //end-try-catch
    } //end-readExtras
}
