/*
 * Builds a slash-separated path id for an item by a depth-first search of the layout's regions.
 * Regions are searched in a fixed order: top region, top furniture, right rail, main region,
 * bottom region, bottom furniture. The first equal item found wins. Each level adds "items" and
 * the item's index, giving for example "/regionsContainer/mainRegion/items/2/items/0". getItemId
 * returns "" for a null item and null when nothing matches.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.text.TextUtils;

import com.evrerel.flagship.features.sections.model.Container;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Region;
import com.evrerel.flagship.features.sections.model.RegionsContainer;

import java.util.List;

public class ItemIdGenerator {

    private final PageBuilderAPIResponse layout;

    public ItemIdGenerator(PageBuilderAPIResponse layout) {
        this.layout = layout;
    }

    /**
     * Compares with equals, so an earlier equal item shadows later ones. A container is searched
     * before its later siblings.
     */
    private String findItem(List<Item> items, String root, Item item) {
        if (items == null) {
            return null;
        }
        String itemsRoot = makePath(root, "items");
        for (int i = 0; i < items.size(); i++) {
            final Item it = items.get(i);
            if (item.equals(it)) {
                return makePath(itemsRoot, "" + i);
            } else if (it instanceof Container) {
                final String str =
                        findItemInContainer((Container) it, makePath(itemsRoot, "" + i), item);
                // An empty or null result from a container means not found there, and the search
                // continues with the next sibling.
                if (!TextUtils.isEmpty(str)) {
                    return str;
                }
            }
        }
        return null;
    }

    private String findItemInContainer(Container c, String root, Item item) {
        if (c == null) {
            return null;
        }

        List<Item> items = c.getItems();
        return findItem(items, root, item);
    }

    private String findItemInRegion(Region r, String root, Item item) {
        if (r == null) {
            return null;
        }
        final List<Item> items = r.getItems();
        return findItem(items, root, item);
    }

    /**
     * Starting from "" gives a leading slash, as in "/regionsContainer".
     */
    private String makePath(String path, String elem) {
        return path + "/" + elem;
    }

    /**
     * The first region containing the item decides the path, so the region order sets priority
     * when an item appears twice.
     */
    public String getItemId(Item item) {
        if (item == null) {
            return "";
        }
        RegionsContainer rc = layout.getRegionsContainer();
        String regionsContainer = makePath("", "regionsContainer");
        String path = findItemInRegion(rc.getTopRegion(), makePath(regionsContainer, "topRegion"),
                item);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        path = findItemInRegion(rc.getTopFurniture(), makePath(regionsContainer, "topFurniture"),
                item);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        path = findItemInRegion(rc.getRightRail(), makePath(regionsContainer, "rightRail"), item);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        path = findItemInRegion(rc.getMainRegion(), makePath(regionsContainer, "mainRegion"), item);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        path = findItemInRegion(rc.getBottomRegion(), makePath(regionsContainer, "bottomRegion"), item);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        path = findItemInRegion(rc.getBottomFurniture(), makePath(regionsContainer,
                "bottomFurniture"), item);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return null;
    }

    public PageBuilderAPIResponse getLayout() {
        return layout;
    }

}
