package com.sollario.reader_sdk.util;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Double page spreads.
 */
public class DpsManipUtils {

    /**
     * Groups pages as a printed edition opens: the first page alone (on the right), then pairs, and
     * the last page alone when the count is even.
     */
    public static List<PageGroup> buildDoublePages(List<BaseReaderPage> pages) {
        List<PageGroup> groups = new ArrayList<>();
        if (pages == null || pages.isEmpty()) return groups;
        groups.add(new PageGroup(pages.get(0), false));
        int a = 1;
        for (; a + 1 < pages.size(); a += 2) {
            groups.add(new PageGroup(pages.get(a), pages.get(a + 1)));
        }
        if (a < pages.size()) groups.add(new PageGroup(pages.get(a)));
        return groups;
    }
}
