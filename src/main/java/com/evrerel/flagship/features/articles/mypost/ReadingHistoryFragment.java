/*
 * Supplies the reading-history variant of the shared status list. It picks the READING_HISTORY
 * status type, which drives both loading and swipe removal, and takes the empty-state title,
 * description and section name from string resources.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.lorvalor.android.articles.R;

public class ReadingHistoryFragment extends UserArticleStatusRecyclerFragment {
    public static final int READING_HISTORY_LIMIT = 10;


    @Override
    String getEmptyListDescription() {
        return getString(R.string.how_add_history);
    }

    @Override
    String getEmptyListTitle() {
        return getString(R.string.no_reading_history);
    }

    @Override
    String getSectionName() {
        return getString(R.string.title_history);
    }

    @Override
    UserArticleStatus.Type getUserArticleStatusType() {
        // Passed to the ArticleManager both to load this list and to clear the status when swiped
        // rows are committed.
        return UserArticleStatus.Type.READING_HISTORY;
    }

}
