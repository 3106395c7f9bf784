/*
 * Binds a HomepageStory to its HomepageStoryView, passing the story's entries, night mode, the
 * image loader and an access-level icon from HeadlinesIcon. A tap on the cell opens the story's
 * link and also passes the offline link and the cell id. The save button saves through the
 * environment and then shows the saved state. unbind clears both click handlers before the base
 * unbind.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.evrerel.flagship.features.pagebuilder.HeadlinesIcon;
import com.evrerel.flagship.features.pagebuilder.HomepageStoryView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LinkType;

import java.util.Collections;

/**
 * A story cell (of the page, or of a story list): the story's view, a tap opens its link, the save button saves
 * the article.
 */
public class StoryViewHolder extends SectionLayoutView.VH {

    public enum StoryType {
        HOMEPAGE,
        STORY_LIST
    }

    /**
     * Set at creation and only read back through getStoryType.
     */
    private final StoryType storyType;
    private final HomepageStoryView storyView;
    private final HeadlinesIcon headlinesIcon;

    public StoryViewHolder(StoryType storyType, View itemView, HeadlinesIcon headlinesIcon) {
        super(itemView);
        this.storyType = storyType;
        this.storyView = (HomepageStoryView) itemView;
        this.headlinesIcon = headlinesIcon;
    }

    public StoryType getStoryType() {
        return storyType;
    }

    @Override
    protected void bind(Item item, int position) {
        super.bind(item, position);
        if (!(item instanceof HomepageStory)) {
            return;
        }
        final HomepageStory story = (HomepageStory) item;
        // the view reads the story's first entry; a story made for a list holds it only as its item
        if (story.getItems().isEmpty() && story.getItem() != null) {
            // This changes the story object itself, so later binds find the list filled and skip
            // this step.
            story.setItems(Collections.singletonList(story.getItem()));
        }
        SectionLayoutView.Environment environment = getEnvironment();
        boolean nightMode = environment != null && environment.isNightModeEnabled();
        // the story's view needs the link of the story
        if (story.getLink() == null) {
            // Hidden rather than removed, and no click is wired; a later bind with a link makes
            // the cell visible again.
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        final Link link = story.getLink();
        // Without a HeadlinesIcon there is no icon; otherwise the icon is picked by the link's
        // access level and the screen density.
        Drawable icon = headlinesIcon == null ? null
                : headlinesIcon.getIcon(itemView.getContext(), link.getAccessLevel(),
                itemView.getResources().getDisplayMetrics().density);
        storyView.setNightMode(nightMode);
        storyView.setFeatureItem(story, environment == null ? null : environment.getImageLoader(), icon, getItemId());

        final Link offline = story.getOfflineLink();
        // Read at bind time and captured by the click; a null cellInfo gives a null id.
        final String itemId = cellInfo == null ? null : cellInfo.getId();
        // In the init state, or with no URL, no click handler is set.
        if (link.getUrl() != null && !isInInitState()) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionLayoutView.Environment env = getEnvironment();
                    if (env != null) {
                        // Without an offline link, the offline URL is null and its type is
                        // LinkType.NONE.
                        env.onArticleClicked(link.getUrl(), link.getType(), offline == null ? null : offline.getUrl(),
                                offline == null ? LinkType.NONE : offline.getType(), itemId, false);
                    }
                }
            });
        }
        ImageButton save = storyView.getSaveButton();
        if (save != null && link.getUrl() != null && environment != null) {
            // Shows the saved state at bind time; the click below asks the environment again after
            // saving, rather than flipping the state locally.
            save.setSelected(environment.isArticleSaved(link.getUrl()));
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionLayoutView.Environment env = getEnvironment();
                    if (env != null) {
                        env.onSaveClicked(link.getUrl());
                        // Re-reads the state so the button shows what the environment holds after
                        // the click.
                        v.setSelected(env.isArticleSaved(link.getUrl()));
                    }
                }
            });
        }
    }

    @Override
    protected void unbind() {
        // Cleared before the base unbind so a recycled cell cannot open or save the old story.
        itemView.setOnClickListener(null);
        ImageButton save = storyView.getSaveButton();
        if (save != null) {
            save.setOnClickListener(null);
        }
        super.unbind();
    }
}
