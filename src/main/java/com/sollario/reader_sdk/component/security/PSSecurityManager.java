/*
 * Acts as an open security manager that gates nothing: every lock check reports unlocked,
 * `hasAccess` always grants, and each allow call reports success to its listener. The login,
 * registration and subscription checks all return false. `init` stores the startup listener and
 * then calls `onInitComplete(true)`; since `isInitComplete` is fixed at true, the listener gets a
 * true verdict straight away. Failure notices wrap the reason in a `ContentException` tagged with
 * `TAG` and hand it to the caller's listener. The cookie and profile getters return the protected
 * fields, which this class never assigns, so they stay null unless a subclass sets them.
 */
package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.json.JSONObject;

public class PSSecurityManager extends BaseManager implements ISecurityManager {
    //region Variables

    private final static String TAG = "PS_"+ PSSecurityManager.class.getSimpleName();
    protected JSONObject mSecureCookie;
    protected UserProfile mUserProfile;

    /**
     * Set by `init` and read by `onInitComplete`; while it is null no startup verdict is
     * delivered.
     */
    public ReaderManager.StartupListener mStartupListener;

    //endregion

    //region Constructor

    public PSSecurityManager(final IReaderManager readerManager) {
        super(readerManager);
    }

    //endregion



    //region Access

    //region User Profile

    @Override
    public JSONObject getSecureCookie() {
        return mSecureCookie;
    }

    @Override
    public UserProfile getUserDetails() {
        return mUserProfile;
    }

    @Override
    public boolean isLoggedIn() {
        // Fixed at false whatever state the profile or cookie holds.
        return false;
    }

    @Override
    public boolean isRegistered() {
        return false;
    }

    @Override
    public boolean hasSubscription() {
        return false;
    }

//endregion

    //region Lock Status

    @Override
    public boolean isPageLocked(BaseReaderPage page) {
        // Never reports a page as locked, so callers see all pages, editions and publications as
        // open.
        return false;
    }

    @Override
    public boolean isEditionLocked(String editionGuid) {
        return false;
    }

    @Override
    public boolean isPublicationLocked(final String publicationGuid) {
        return false;
    }

//endregion

    //region In Line Checks

    //region Full Checks

    //region Full Checks
    public boolean hasAccess(final String accessType,
                             final Boolean isFeedEdition,
                             final String editionGuid,
                             final String publicationGuid) {
        // Grants every request whatever the arguments, including nulls; the three-argument
        // overload ends here too.
        return true;
    }

    public boolean hasAccess(final String accessType,
                             final String editionGuid,
                             final String publicationGuid) {
        // Passes null for `isFeedEdition`, which the full check ignores anyway.
        return hasAccess(accessType, null,editionGuid, publicationGuid);
    }

//endregion

//endregion

    //endregion

    //region Access Only Managers

    @Override
    public void allowEditionAccess(String editionGuid, ISecurityCheckListener completeFailedListener) {
        // The listener may be null, in which case nothing happens; otherwise `success` runs at
        // once on the calling thread, before this method returns.
        if (completeFailedListener != null) {
            completeFailedListener.success();
        }
    }

    @Override
    public void allowPageAccess(String publicationGuid, String editionGuid, String pageGuid, ISecurityCheckListener returnListener) {
        if (returnListener != null) {
            returnListener.success();
        }
    }


//endregion

    //endregion

    //region Initialise Content Aspects

    @Override
    public void onInitComplete(final boolean success) {
        // The verdict is forwarded only when a listener is held and init reports complete; both
        // hold after `init`, so `startupVerdict(success)` fires.
        if (mStartupListener != null) {
            if (isInitComplete()) {
                mStartupListener.startupVerdict(success);
            }
        }
    }

    @Override
    public void init(final ReaderManager.StartupListener startupListener) {
        // The listener must be stored before `onInitComplete` runs, or the verdict would be
        // dropped on the null check.
        mStartupListener = startupListener;
        onInitComplete(true);
    }

    @Override
    public boolean isInitComplete() {
        boolean isInitComplete = true;
        return isInitComplete;
    }

    //endregion

    //region Monitor

    @Override
    public void notifyAccessCheckFailure(final ISecurityCheckListener.ACCESS_RESPONSE reason,
                                         final int notId,
                                         final ISecurityCheckListener returnListener) {
        if (returnListener != null) {
            // `notId` plays no part here; only the reason and `TAG` go into the exception passed
            // to `failed`.
            returnListener.failed(new ContentException(reason, TAG));
        }

    }

    @Override
    public void notifyAccessCheckFailure(final ISecurityCheckListener.ACCESS_RESPONSE reason,
                                         final ISecurityCheckListener returnListener) {
        // Uses -1 as `notId` for callers that have no notification id.
        notifyAccessCheckFailure(reason, -1, returnListener);
    }

    //endregion
}
