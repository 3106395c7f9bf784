/*
 * Static helpers for content data: choosing a usable first child of a content item, finding a
 * navigation section id by its configured name, and deriving a slug from a content URL.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSCacheContentProviderDefs;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;

public class ContentUtilities {

    /**
     * Returns the first child only when its type is 3 or 4, or type 5 with a non-empty
     * photoservice url; later children are never checked, and a null item or no children gives
     * null.
     */
    public static ContentItem getFirstChildItem(ContentItem inContentItem) {
        ContentItem childItem = null;
        if (inContentItem == null) {
            return (childItem);
        }

        ContentItem[] childItems = inContentItem.get_childContentItems();
        if (childItems != null && childItems.length > 0) {

            // Only the first child item is considered; type 5 needs a photoservice url
            ContentItem firstChildItem = childItems[0];
            if (firstChildItem.get_type() == 4) {
                childItem = firstChildItem;
            } else if (firstChildItem.get_type() == 5) {
                String imageUrl = firstChildItem.getPhotoservice_url();
                if (imageUrl != null && imageUrl.length() > 0) {
                    childItem = firstChildItem;
                }
            } else if (firstChildItem.get_type() == 3) {
                childItem = firstChildItem;
            }
        }

        return (childItem);
    }

    /**
     * Returns the id of the first section whose name equals the nav_fixed_section string, else the
     * first section's id, or -1 for an empty list.
     */
    public static int getFixedSectionId(Context context, ArrayList<SectionItem> sections) {
        int index;
        String name = context.getResources().getString(R.string.nav_fixed_section);

        for (index = 0; index < sections.size(); index += 1) {
            if (sections.get(index).getName().equals(name)) {
                return sections.get(index).getId();
            }
        }

        if (sections.size() > 0) {
            return sections.get(0).getId();
        }

        return -1;
    }

    /**
     * Takes the last path segment, keeps the text before its first dot and strips one trailing
     * "-key" suffix for the first content source type that matches; e.g. a URL ending in
     * story-name-key.html, with key in that list, gives story-name. Returns null for an empty URL
     * or a missing last segment.
     */
    public static String getSlug(String inContentUrl) {
        String slug = null;
        if (!TextUtils.isEmpty(inContentUrl)) {
            Uri uri = Uri.parse(inContentUrl);
            String lastSegment = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastSegment)) {
                String[] array = lastSegment.split("\\.");
                if (array.length > 0) {
                    slug = array[0];
                    for (String key : DSCacheContentProviderDefs.ContentDefs.CONTENT_SOURCE_TYPES) {
                        if (slug.endsWith("-" + key)) {
                            slug = slug.substring(0, slug.lastIndexOf('-'));
                            break;
                        }
                    }

                }
            }
        }
        return slug;
    }

}
