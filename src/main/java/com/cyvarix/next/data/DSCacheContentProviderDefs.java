package com.cyvarix.next.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p>Definitions for structure of the DSCache ContentProvider
 * (mainly Table and column definition Strings).</p>
 *
 *  <p>This is a wrapper class.
 *     See the sub classes for the actual definitions.</p>
 */
public final class DSCacheContentProviderDefs {

    /**
     * Definitions for the DSCache ContentProvider.
     */
    public static final class ContentDefs implements BaseColumns {

        /**
         * URI for notifying operations on table; trigger change notifications
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/content");

        /**
         * URI for performing operations on table; does not trigger change notifications; use when not notifying
         * UI (such as feed parsing thread to prevent refresh of views while updating content table)
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.cyvarix.next.data.ct.content/content?notify=false");

        /**
         * URI for retrieving "joined" views from the database (content and metadata)
         */
        public static final Uri CONTENTANDMETADATA_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/content_and_metadata");

        /**
         * URI for retrieving "joined" views from the database (content and sections content map)
         */
        public static final Uri CONTENTANDSECTIONCONTENTMAP_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/content_and_sectioncontentmap");

        /**
         * URI for retrieving "joined" views from the database (content and child content map)
         */
        public static final Uri CONTENTANDCHILDCONTENTMAP_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/content_and_childcontentmap");

        /**
         * URI for retrieving "joined" views from the database (content and related content & relevant content)
         */
        public static final Uri RELATEDANDRELEVANTCONTENT_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/related_and_relevant_content");

        /**
         * URI for requesting a content item's image
         * Based on CONTENT_URI; appends /image
         */
        public static final Uri CONTENT_IMAGE_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/content/image");

        /**
         * URI for requesting a content item's thumbnail image
         * Based on CONTENT_URI; appends /thumbnail
         */
        public static final Uri CONTENT_THUMB_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/content/thumbnail");

        /**
         * Default sort order for queries that do not specify a sort order
         */
        public static final String DEFAULT_SORT_ORDER = null;

        /**
         * Content sources
         */
        public static final String[] CONTENT_SOURCE_TYPES = {
                "story",
                "column",
                "photo",
                "htmlstory",
                "storylink",
                "photogallery",
                "graphic",
                "premiumvideo",
                "externalblogpost",
                "premiumvideoplaylist",
                "embeddedvideo",
                "columnist",
                "post"
        };
    }


    /**
     * <p>Table to handle taxonomy.</p>
     */
    public static final class TaxonomyDefs implements BaseColumns {

        /**
         * URI for notifying operations on table; trigger change notifications
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/taxonomy");

        /**
         * URI for performing operations on table; does not trigger change notifications; use when not notifying
         * UI (such as feed parsing thread to prevent refresh of views while updating content table)
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.cyvarix.next.data.ct.content/taxonomy?notify=false");

        /**
         * Default sort order for queries that do not specify a sort order
         */
        public static final String DEFAULT_SORT_ORDER = null;
    }


    /**
     * <p>Table to handle sections.</p>
     */
    public static final class SectionsDefs implements BaseColumns {

        /**
         * URI for notifying operations on table; trigger change notifications
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/sections");

        /**
         * URI for performing operations on table; does not trigger change notifications; use when not notifying
         * UI (such as feed parsing thread to prevent refresh of views while updating content table)
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.cyvarix.next.data.ct.content/sections?notify=false");

        /**
         * Default sort order for queries that do not specify a sort order
         */
        public static final String DEFAULT_SORT_ORDER = null;
    }

    /**
     * <p>Table to handle global preferences.</p>
     */
    public static final class GlobalPreferenceDefs implements BaseColumns {

        /**
         * URI for performing operations on table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvarix.next.data.ct.content/global_preferences");

        /**
         * Default sort order for queries that do not specify a sort order
         */
        public static final String DEFAULT_SORT_ORDER = null;

    }
}
