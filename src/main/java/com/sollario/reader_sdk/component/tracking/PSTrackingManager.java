package com.sollario.reader_sdk.component.tracking;

import android.app.Activity;
import android.app.Application;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's tracking base: keeps whether tracking is on, the activity in front and the session
 * params. It has no analytics system of its own, so it tracks nothing; an app's subclass adds its
 * systems and sends to them.
 */
public class PSTrackingManager implements ITrackingManager {

    private boolean mEnabled = true;
    private Activity mActivity;
    private final Map<String, Object> mSessionParams = new HashMap<>();

    /** The application, the edition and the page last named by a reader action. */
    protected Application mApplication;
    protected PageCollection mCurrentEdition;
    protected BaseReaderPage mCurrentPage;

    public PSTrackingManager(IReaderManager readerManager) {
        if (readerManager != null) {
            if (readerManager.getApplicationContext() instanceof Application) {
                mApplication = (Application) readerManager.getApplicationContext();
            }
            if (readerManager.getActionManager() != null) {
                readerManager.getActionManager().addObserver(action -> {
                    rememberCurrentContent(action);
                    return false;
                });
            }
        }
    }

    /** Keeps the edition and page an action carries, so later events can name them. */
    protected void rememberCurrentContent(Action action) {
        if (action == null || action.getParams() == null) {
            return;
        }
        Object edition = action.getParams().get(Action.ActionParam.EDITION);
        if (edition instanceof PageCollection) {
            mCurrentEdition = (PageCollection) edition;
        }
        Object page = action.getParams().get(Action.ActionParam.PAGE);
        if (page instanceof PageGroup) {
            page = ((PageGroup) page).getPage();
        }
        if (page instanceof BaseReaderPage) {
            mCurrentPage = (BaseReaderPage) page;
        }
    }

    @Override
    public boolean enableTracking() {
        mEnabled = true;
        return true;
    }

    @Override
    public boolean disableTracking() {
        mEnabled = false;
        return true;
    }

    public boolean isTrackingEnabled() {
        return mEnabled;
    }

    @Override
    public Activity getCurrentActivity() {
        return mActivity;
    }

    @Override
    public void onNewIntent(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        if (mActivity == activity) mActivity = null;
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setSessionParams(Map<String, Object> params) {
        if (params != null) mSessionParams.putAll(params);
    }

    public Map<String, Object> getSessionParams() {
        return mSessionParams;
    }

    @Override
    public boolean shouldTrackEvent(String eventName, HashMap<String, Object> params) {
        return false;
    }

    @Override
    public boolean trackAction(Action action) {
        return false;
    }

    @Override
    public boolean trackEvent(String eventName, HashMap<String, Object> params) {
        return false;
    }
}
