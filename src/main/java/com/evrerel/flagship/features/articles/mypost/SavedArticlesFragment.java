/*
 * Supplies the saved-articles variant of the shared status list. The FAVORITE status type drives
 * both loading and swipe removal, and string resources fill the empty-state text and the section
 * name passed when opening articles.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.lorvalor.android.articles.R;

public class SavedArticlesFragment extends UserArticleStatusRecyclerFragment {


    @Override
    String getEmptyListDescription() {
        return getString(R.string.how_to_add_saved);
    }

    @Override
    String getEmptyListTitle() {
        return getString(R.string.no_saved_articles_message);
    }

    @Override
    String getSectionName() {
        return getString(R.string.title_saved);
    }

    @Override
    UserArticleStatus.Type getUserArticleStatusType() {
        return UserArticleStatus.Type.FAVORITE;
    }
}
