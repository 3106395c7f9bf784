/*
 * Builds request URLs for the data feeds by filling string-resource templates with positional
 * arguments. Most builders pass the base URL, market id and content profile; every one also passes
 * a date value, the app id and a SHA-1 hash from DSUtils, computed on each call, so each call
 * produces a fresh URL. Arguments are positional, so their order must match the placeholders in
 * each template.
 */
package com.cyvarix.next.data;

import android.content.Context;

import com.cyvarix.next.util.DSUtils;

/**
 * Holds only static builders and no state.
 */
public final class DSFeedURLFactory {

    /**
     * The page tag is appended after the formatted template rather than passed into it. A null tag
     * or the four-letter text null adds nothing; any other tag, including an empty string, is
     * added as is.
     */
    public static String ContentForSectionURL(
            Context context, String sectionId, int depth, int pageSize, String sortField, String sortDir,
            Boolean localFeed, String pageTag) {

        String tag = "";
        String rv;

        if (pageTag != null) {
            // Without this check the text null would be appended to the URL.
            if (pageTag.equals("null")) {
                tag = "";
            } else {
                tag = pageTag;
            }
        }

        rv = context.getString(R.string.section_content_feed_url, DSUtils.getDSBaseUrl(context), sectionId,
                context.getString(R.string.market_id), depth, pageSize, sortField, sortDir,
                DSUtils.getContentProfile(context), localFeed, DSUtils.genDateForSHA(),
                DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));

        return  rv + tag;
    }

    /**
     * Same arguments and template shape as ContentForSectionURL but with the single-item template,
     * and only a null tag is dropped here; the text null would be appended.
     */
    public static String SingleItemUrl2(Context context, String sectionId, int depth, int pageSize, String sortField, String sortDir,
            Boolean localFeed, String pageTag) {

        String tag = "";
        String rv;

        if (pageTag != null) {
            tag = pageTag;
        }

        rv = context.getString(R.string.single_content_item_url2, DSUtils.getDSBaseUrl(context), sectionId,
                context.getString(R.string.market_id), depth, pageSize, sortField, sortDir,
                DSUtils.getContentProfile(context), localFeed, DSUtils.genDateForSHA(),
                DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));

        return  rv + tag;
    }

    /**
     * No section, paging or sort arguments; just market, content profile and the date, app id and
     * hash values.
     */
    public static String SectionsCallURL(Context context) {
        return context.getString(R.string.sections_feed_url, DSUtils.getDSBaseUrl(context),
                context.getString(R.string.market_id), DSUtils.getContentProfile(context),
                DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

    public static String ProfileCallURL(Context context) {
        return context.getString(R.string.profile_url, DSUtils.getDSBaseUrl(context),
                context.getString(R.string.market_id), DSUtils.getContentProfile(context),
                DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

    /**
     * Unlike the other builders, no content profile is passed, and the content types are a fixed
     * list: Article, Photo, BlogPost, Column and Video.
     */
    public static String ContentForFollowingItem(Context context, String ContentForFollowingItemTag, int limit) {
        return context.getString(R.string.following_content_feed_url, DSUtils.getDSBaseUrl(context),
                context.getString(R.string.market_id), ContentForFollowingItemTag,
                limit, "Article,Photo,BlogPost,Column,Video",DSUtils.genDateForSHA(),
                DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

}
