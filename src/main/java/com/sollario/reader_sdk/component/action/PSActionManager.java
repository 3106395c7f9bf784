/*
 * Keeps a registration list and a separate enabled set. An observer receives actions only after
 * both addObserver and enableObserver, and removeObserver clears it from both. notify first
 * records the action's edition and page params, then delivers the action on the main looper:
 * directly when already on it, otherwise by posting. The recorded values fill gaps in later
 * actions through addDefaultParams, and an EDITION_CLOSED action clears them. The instance lock
 * guards the list, the set and the defaults, but observers are called outside the lock on a
 * snapshot.
 */
package com.sollario.reader_sdk.component.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The reader's action bus: observers register, get enabled or disabled, and receive each notified
 * action on the main thread. It remembers the current edition and page from the actions it carries,
 * and adds them to new actions as their default params.
 */
public class PSActionManager {

    private static final String TAG = "PS_PSActionManager";

    /**
     * Only these params are recorded as defaults. rememberDefaults ignores any other params an
     * action carries.
     */
    private static final Action.ActionParam[] DEFAULT_PARAMS = {
            Action.ActionParam.EDITION_GUID, Action.ActionParam.EDITION_NAME, Action.ActionParam.PUBLICATION_GUID,
            Action.ActionParam.PUBLICATION_NAME, Action.ActionParam.PAGE_NUM, Action.ActionParam.PAGE_GUID,
            Action.ActionParam.PAGE_COUNT, Action.ActionParam.SECTION_NAME};

    /**
     * The list keeps registration order, which is also the delivery order. The set only marks
     * which observers are enabled.
     */
    private final List<IActionListener> mObservers = new ArrayList<>();
    private final Set<IActionListener> mEnabled = new HashSet<>();
    /**
     * Holds the latest non-null value seen for each default param.
     */
    private final Map<Action.ActionParam, Object> mDefaults = new EnumMap<>(Action.ActionParam.class);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public synchronized void addObserver(IActionListener listener) {
        // null and duplicates are ignored, so each observer is registered at most once.
        if (listener != null && !mObservers.contains(listener)) mObservers.add(listener);
    }

    public synchronized void removeObserver(IActionListener listener) {
        mObservers.remove(listener);
        mEnabled.remove(listener);
    }

    public synchronized void enableObserver(IActionListener listener) {
        // Enabling an observer that was never added does nothing, so addObserver must come first.
        if (listener != null && mObservers.contains(listener)) mEnabled.add(listener);
    }

    public synchronized void disableObserver(IActionListener listener) {
        mEnabled.remove(listener);
    }

    public synchronized boolean isObserving(IActionListener listener) {
        return listener != null && mEnabled.contains(listener);
    }

    /**
     * Adds the current edition and page params the action does not carry yet.
     */
    public synchronized void addDefaultParams(Action action) {
        if (action == null) return;
        for (Map.Entry<Action.ActionParam, Object> entry : mDefaults.entrySet()) {
            // Params the action already has take precedence. For example, with defaults PAGE_NUM 3
            // and EDITION_GUID g, an action carrying PAGE_NUM 5 keeps 5 and gains g.
            if (action.getParam(entry.getKey()) == null) action.addParam(entry.getKey(), entry.getValue());
        }
    }

    private synchronized void rememberDefaults(Action action) {
        // Closing an edition forgets every default, and the closing action itself records nothing.
        if (action.getName() == Action.ActionName.EDITION_CLOSED) {
            mDefaults.clear();
            return;
        }
        for (Action.ActionParam param : DEFAULT_PARAMS) {
            Object value = action.getParam(param);
            // A param that is missing or null in the action leaves the older value in place, so
            // defaults accumulate across several actions.
            if (value != null) mDefaults.put(param, value);
        }
    }

    /**
     * Sends the action to every enabled observer, on the main thread.
     */
    public void notify(final Action action) {
        if (action == null) return;
        // Defaults are recorded on the calling thread before delivery, so addDefaultParams sees
        // them as soon as notify returns, even if delivery was posted.
        rememberDefaults(action);
        // On the main thread, observers run before notify returns. From any other thread, delivery
        // happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(action);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(action);
                }
            });
        }
    }

    private void deliver(Action action) {
        List<IActionListener> targets;
        // The snapshot is taken under the lock so observers can add, remove or disable observers
        // during delivery. An observer disabled after the snapshot still receives this action.
        synchronized (this) {
            targets = new ArrayList<>();
            for (IActionListener listener : mObservers) {
                if (mEnabled.contains(listener)) targets.add(listener);
            }
        }
        for (IActionListener listener : targets) {
            // The returned handled flag is ignored, so every enabled observer gets the action. An
            // exception from one observer is reported and does not stop the others.
            try {
                listener.handleAction(action);
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        }
    }

    /**
     * The user action a system action reports on (BOOKMARK_ADDED is the result of ADD_BOOKMARK, and
     * so on); a user action is returned as it is.
     */
    public Action.ActionName translateSystemActionToUserAction(Action action) {
        if (action == null || action.getName() == null) return null;
        // Several system actions map to one user action. For example, DOWNLOAD_EDITION_STARTED,
        // DOWNLOAD_EDITION_FINISHED and DOWNLOAD_EDITION_FAILED all give DOWNLOAD_EDITION. A null
        // action or name gives null.
        switch (action.getName()) {
            case BOOKMARK_ADDED:
                return Action.ActionName.ADD_BOOKMARK;
            case BOOKMARK_REMOVED:
                return Action.ActionName.REMOVE_BOOKMARK;
            case PAGE_SAVED:
                return Action.ActionName.DOWNLOAD_PAGE;
            case PAGE_DELETED:
                return Action.ActionName.DELETE_PAGE;
            case DOWNLOAD_EDITION_STARTED:
            case DOWNLOAD_EDITION_FINISHED:
            case DOWNLOAD_EDITION_FAILED:
                return Action.ActionName.DOWNLOAD_EDITION;
            case DELETED_EDITION:
                return Action.ActionName.DELETE_EDITION;
            case PAGEBROWSER_VISBILITY_CHANGED:
                return Action.ActionName.TOGGLE_PAGEBROWSER;
            case FONT_ADJUSTER_VISIBILITY_CHANGED:
                return Action.ActionName.FONT_ADJUSTER;
            case TTS_DIALOG_VISIBILITY_CHANGED:
                return Action.ActionName.TOGGLE_TTS_DIALOG;
            case TOGGLE_NAVBAR_VISIBILITY:
                return Action.ActionName.NAVBAR_TOGGLE;
            case UPDATED_FIT_TO_WIDTH:
                return Action.ActionName.TOGGLE_FIT_TO_WIDTH;
            case TTS_TOGGLE_PLAY:
                return Action.ActionName.TTS_SPEAK;
            default:
                return action.getName();
        }
    }

    /**
     * An action the config names but the reader does not know: logged, and shown in debug builds.
     */
    public void handleNotSupported(Context context, Action action) {
        // A null action or name is logged as "null". The toast also needs a context, so without
        // one only the log entry is written.
        String name = action != null && action.getName() != null ? action.getName().getConfigName() : null;
        Log.w(TAG, "Action not supported: " + name);
        if (context != null && PSUtils.isDebug()) {
            Toast.makeText(context, "Not supported: " + name, Toast.LENGTH_SHORT).show();
        }
    }
}
