/*
 * Answers access questions about the current user, editions, publications and pages, and runs
 * access checks that report through an ISecurityCheckListener. init takes a
 * ReaderManager.StartupListener, and isInitComplete and onInitComplete concern that setup.
 */
package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import org.json.JSONObject;

/**
 * Tells whether the user may open editions and pages.
 */
public interface ISecurityManager {
    JSONObject getSecureCookie();
    UserProfile getUserDetails();
    boolean hasAccess(String accessType, String editionGuid, String publicationGuid);
    /**
     * Same as the overload above, with an extra flag for feed editions.
     */
    boolean hasAccess(String accessType, Boolean isFeedEdition, String editionGuid, String publicationGuid);
    boolean isLoggedIn();
    boolean isRegistered();
    boolean hasSubscription();
    boolean isPageLocked(BaseReaderPage page);
    boolean isEditionLocked(String editionGuid);
    boolean isPublicationLocked(String publicationGuid);
    void allowEditionAccess(String editionGuid, ISecurityCheckListener completeFailedListener);
    void allowPageAccess(String publicationGuid, String editionGuid, String pageGuid, ISecurityCheckListener returnListener);
    void onInitComplete(boolean success);
    void init(ReaderManager.StartupListener startupListener);
    boolean isInitComplete();
    /**
     * Both overloads take a failure reason and the listener to notify.
     */
    void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, int notId, ISecurityCheckListener returnListener);
    void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, ISecurityCheckListener returnListener);
}
