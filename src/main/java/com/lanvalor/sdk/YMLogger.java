/*
 * Filters log output by one process-wide threshold before passing it to android.util.Log, and
 * mirrors that threshold onto the MRAID library's logger. Each level method writes only when the
 * current level's number is at least its own and the message is non-null. The default None
 * silences everything until setLogLevel is called.
 */
package com.lanvalor.sdk;

import android.util.Log;

import org.nexage.sourcekit.mraid.internal.MRAIDLog;

/**
 * Convenience wrapper class around native Android Logger
 */
public class YMLogger {
    /**
     * With Info set, e, w and i write output while d and v are dropped.
     */
    private static LogLevel logLevel = LogLevel.None;

    public static void d(String TAG, String msg) {
        if ( logLevel.getInt() >= LogLevel.Debug.getInt() && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if ( logLevel.getInt() >= LogLevel.Error.getInt() && msg != null) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String TAG, String msg, Exception e) {
        if ( logLevel.getInt() >= LogLevel.Error.getInt() && msg != null) {
            Log.e(TAG, msg, e);
            // The stack trace is also printed to standard error, in addition to the Log.e call
            // that already records it.
            e.printStackTrace();
        }
    }
    private static MRAIDLog.LOG_LEVEL getMRAIDEquivalent(LogLevel logLevel) {

        switch (logLevel){
            case Error:
                return MRAIDLog.LOG_LEVEL.error;
            case Warn:
                return MRAIDLog.LOG_LEVEL.warning;
            case Info:
                return MRAIDLog.LOG_LEVEL.info;
            case Debug:
                return MRAIDLog.LOG_LEVEL.debug;
            case Verbose:
                return MRAIDLog.LOG_LEVEL.verbose;
            case None:
                return MRAIDLog.LOG_LEVEL.none;
            default:
                return MRAIDLog.LOG_LEVEL.none;

        }

    }

    // Null checking is handled inside methods
    public static void handleLogMessage(String activityName, String message, LogLevel logLevel) {
        // Dispatches to the method of the same severity, which then applies the threshold; None
        // falls to the default branch and writes nothing.
        if (message != null && logLevel != null) {
            switch(logLevel) {
                case Error:
                    YMLogger.e(activityName, message);
                    break;
                case Warn:
                    YMLogger.w(activityName, message);
                    break;
                case Info:
                    YMLogger.i(activityName, message);
                    break;
                case Debug:
                    YMLogger.d(activityName, message);
                    break;
                case Verbose:
                    YMLogger.v(activityName, message);
                    break;
                default:
                    break;
            }
        }
    }

    public static void i(String TAG, String msg) {
        if ( logLevel.getInt() >= LogLevel.Info.getInt() && msg != null) {
            Log.i(TAG, msg);
        }
    }

    public static void setLogLevel(LogLevel logLev) {
        // Locking on the class keeps two threads from interleaving the stored level and the MRAID
        // level.
        synchronized (YMLogger.class) {
            logLevel = logLev;
            MRAIDLog.setLoggingLevel(getMRAIDEquivalent(logLevel));
        }
    }

    public static void v(String TAG, String msg) {
        if ( logLevel.getInt() >= LogLevel.Verbose.getInt() && msg != null) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if ( logLevel.getInt() >= LogLevel.Warn.getInt() && msg != null) {
            Log.w(TAG, msg);
        }
    }


    /**
     * Numbers rise with verbosity; the comparisons above rely on this order, so any new level must
     * keep it.
     */
    public enum LogLevel {
        None(0),
        Error(1),
        Warn(2),
        Info(3),
        Debug(4),
        Verbose(5);

        private int level;
        LogLevel(int logLevel) {
            this.level = logLevel;
        }

        protected int getInt() {
            return this.level;
        }
    }
}
