/*
 * Refreshes one section's page in the background through ContentManager.updatePage. Unlike the
 * article and image tasks, canRun never checks the cache or permission. run blocks until the first
 * item arrives or the stream ends.
 */
package com.selrator.content.tasks;

import com.selrator.content.ContentManager;

import rx.Observable;

public class DownloadSectionTask extends TaskProcessor.Task {
    private final String section;
    private ContentManager contentManager;

    public DownloadSectionTask(ContentManager contentManager, String section, int priority) {
        super("BG/section: " + section, priority);
        this.contentManager = contentManager;
        this.section = section;
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void run() {
        // Errors are swallowed as an empty stream; take(1) ends the wait at the first page, and
        // lastOrDefault(null) returns null if none came.
        contentManager.updatePage(section, false)
            .onErrorResumeNext(Observable.empty())
            .take(1)
            .toBlocking()
            .lastOrDefault(null);
    }

    @Override
    public String toString() {
        return "BG task download section: " + section;
    }
}
