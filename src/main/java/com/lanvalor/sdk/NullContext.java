/*
 * Stands in for an Android Context when the SDK is given an unusable one. It is a lazily created
 * singleton, and every overridden Context method here does no real work and returns a fixed empty
 * answer. Most overrides first log the same YMLogger warning, so each use of the placeholder
 * leaves a trace. The two API 23 overrides (checkSelfPermission and getSystemServiceName) and the
 * un-annotated methods at the end stay silent. Object lookups return null, list lookups return
 * empty arrays, the annotated permission checks return PERMISSION_DENIED, boolean actions return
 * false and void actions simply return, so callers must be ready for null results.
 */
package com.lanvalor.sdk;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * When we are passed a bad context we will use the null context instead
 */

public class NullContext extends Context {

    /**
     * The single shared instance. It stays null until the first getInstance call creates it and is
     * never reset afterwards.
     */
    private static NullContext instance = null;

    /**
     * Private so that getInstance is the only way to obtain an object. The class keeps no
     * per-instance state, so one object can serve every caller.
     */
    private NullContext() {

    }

    /**
     * Builds the instance on the first call and returns that same object on every later call. It
     * is synchronized so two threads racing on the first call cannot each construct one. Because
     * there is only ever one object, callers can recognise the placeholder by comparing references
     * with this result.
     */
    public static synchronized NullContext getInstance() {
        if (instance == null) {
            instance = new NullContext();
        }

        return instance;
    }

    /**
     * Reports a failed bind. The connection is neither stored nor called, so no onServiceConnected
     * callback ever comes from this context.
     */
    @Override
    public boolean bindService(Intent intent, @NonNull ServiceConnection conn, int flags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * Every annotated permission check answers PERMISSION_DENIED. Code that branches on a grant
     * therefore takes its no-permission path rather than reaching for resources this context
     * cannot supply.
     */
    @Override
    public int checkCallingOrSelfPermission(@NonNull String permission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingPermission(@NonNull String permission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkPermission(@NonNull String permission, int pid, int uid) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int checkSelfPermission(@NonNull String permission) {
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Same denied answer whatever the pid, uid or mode flags.
     */
    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * The read and write permission names are ignored; the answer is always PERMISSION_DENIED.
     */
    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Only logs; the declared IOException is never thrown here.
     */
    @Override
    @Deprecated
    public void clearWallpaper() throws IOException { 
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The create*Context methods return null instead of a derived context, so a caller that chains
     * calls on the result must null-check it first.
     */
    @Override
    public Context createConfigurationContext(@NonNull Configuration overrideConfiguration) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public Context createDisplayContext(@NonNull Display display) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null for any package name and never throws the declared NameNotFoundException. A
     * caller that only catches that exception will still receive null.
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns an empty array rather than null, so a loop over database names runs zero times
     * without a null check.
     */
    @Override
    public String[] databaseList() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new String[0];
    }

    /**
     * False means nothing was deleted; no storage is touched.
     */
    @Override
    public boolean deleteDatabase(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * As with deleteDatabase, false reports that no file was removed.
     */
    @Override
    public boolean deleteFile(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * The enforce* methods log and return normally; none of them throws. Unlike the check*
     * methods, they give the caller no signal that the permission is absent.
     */
    @Override
    public void enforceCallingOrSelfPermission(@NonNull String permission, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingPermission(@NonNull String permission, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforcePermission(@NonNull String permission, int pid, int uid, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Like the other enforce overloads, this only logs.
     */
    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Empty array, for the same reason as databaseList.
     */
    @Override
    public String[] fileList() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new String[0];
    }

    /**
     * Returns null, not this object. A chained call such as getApplicationContext().getResources()
     * on this placeholder would raise a NullPointerException in the caller.
     */
    @Override
    public Context getApplicationContext() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * No ApplicationInfo exists, so fields such as flags or packageName cannot be read from the
     * result.
     */
    @Override
    public ApplicationInfo getApplicationInfo() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public AssetManager getAssets() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The single-directory getters return null. Code that builds paths or opens files from them
     * must check the result before calling methods on it.
     */
    @Override
    public File getCacheDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * No class loader is supplied, so reflective loading through this context is not possible.
     */
    @Override
    public ClassLoader getClassLoader() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getCodeCacheDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Null resolver; queries and inserts through this context cannot be made.
     */
    @Override
    public ContentResolver getContentResolver() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getDatabasePath(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null without creating any directory, whatever the name and mode.
     */
    @Override
    public File getDir(String name, int mode) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Nullable
    @Override
    public File getExternalCacheDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The plural directory getters return an empty array instead of null, so callers iterating
     * storage volumes simply find none.
     */
    @Override
    public File[] getExternalCacheDirs() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Nullable
    @Override
    public File getExternalFilesDir(String type) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Override
    public File[] getExternalMediaDirs() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    /**
     * Returns null rather than a path built from the name.
     */
    @Override
    public File getFileStreamPath(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getFilesDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * No Looper is handed out, so a caller that needs the main thread cannot get it from this
     * context.
     */
    @Override
    public Looper getMainLooper() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getNoBackupFilesDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getObbDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File[] getObbDirs() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    /**
     * The three package string getters return the same non-null marker text instead of null.
     * Logging and string comparisons that expect a value keep working, and the placeholder shows
     * up plainly in output.
     */
    @Override
    public String getPackageCodePath() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    /**
     * Null manager, so package and feature queries through this context are impossible.
     */
    @Override
    public PackageManager getPackageManager() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public String getPackageName() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    @Override
    public String getPackageResourcePath() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    /**
     * Null resources; string, dimension or drawable lookups must check the result first.
     */
    @Override
    public Resources getResources() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null for any name and mode, so no preferences can be read or written through the
     * placeholder.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null for every service name, so a cast such as (ConnectivityManager)
     * getSystemService(...) yields null.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Also silent, and it returns null for every class; it carries the same M-level annotation as
     * checkSelfPermission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return null;
    }

    /**
     * Always null, even after setTheme, because setTheme stores nothing.
     */
    @Override
    public Resources.Theme getTheme() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    @Deprecated
    public Drawable getWallpaper() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Both wallpaper dimensions read as 0.
     */
    @Override
    @Deprecated
    public int getWallpaperDesiredMinimumHeight() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return 0;
    }

    @Override
    @Deprecated
    public int getWallpaperDesiredMinimumWidth() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return 0;
    }

    /**
     * Only logs; no grant is made to the named package.
     */
    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Returns null rather than throwing the declared FileNotFoundException, so a try/catch around
     * the open does not catch this case and the null must be checked.
     */
    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null as well, so writing to the result would fail in the caller.
     */
    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Neither overload opens or creates a database; both return null.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    @Deprecated
    public Drawable peekWallpaper() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The receiver is not stored, so it never receives broadcasts. The null result also means no
     * sticky intent is returned.
     */
    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The removeSticky* calls log and leave nothing changed.
     */
    @Override
    @Deprecated
    public void removeStickyBroadcast(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    @Deprecated
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The broadcast senders log and drop the intent; nothing is delivered.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The result receiver is never invoked, so code that waits for the ordered result gets no
     * callback.
     */
    @Override
    public void sendOrderedBroadcast(@NonNull Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    @Deprecated
    public void sendStickyBroadcast(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    @Deprecated
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Sticky ordered sends are dropped the same way, and their result receivers are not called.
     */
    @Override
    @Deprecated
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    @Deprecated
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The theme id is discarded.
     */
    @Override
    public void setTheme(int resid) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Neither setWallpaper overload reads its argument or throws its declared IOException.
     */
    @Override
    @Deprecated
    public void setWallpaper(Bitmap bitmap) throws IOException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    @Deprecated
    public void setWallpaper(InputStream data) throws IOException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The activity launch calls log and start nothing.
     */
    @Override
    public void startActivities(Intent[] intents) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivity(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * False reports that instrumentation did not start.
     */
    @Override
    public boolean startInstrumentation(@NonNull ComponentName className, String profileFile, Bundle arguments) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * Both startIntentSender overloads log and return; the declared SendIntentException is never
     * thrown.
     */
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * A null ComponentName reports that no service was started.
     */
    @Nullable
    @Override
    public ComponentName startService(Intent service) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * False reports that no running service was stopped.
     */
    @Override
    public boolean stopService(Intent service) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * Only logs; bindService never kept a connection, so there is nothing to unbind.
     */
    @Override
    public void unbindService(@NonNull ServiceConnection conn) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Only logs; registerReceiver keeps nothing, so there is nothing to remove.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    public boolean canLoadUnsafeResources() {
        return false;
    }

    // Methods that later Android versions added to Context; a null context answers with nothing.
    public java.lang.String getBasePackageName() { return null; }
    public boolean moveSharedPreferencesFrom(android.content.Context a0, java.lang.String a1) { return false; }
    public boolean deleteSharedPreferences(java.lang.String a0) { return false; }
    public void reloadSharedPreferences() { }
    /**
     * Null path, consistent with getSharedPreferences returning null.
     */
    public java.io.File getSharedPreferencesPath(java.lang.String a0) { return null; }
    public java.io.File getDataDir() { return null; }
    public java.io.File getPreloadsFileCache() { return null; }
    public boolean moveDatabaseFrom(android.content.Context a0, java.lang.String a1) { return false; }
    public void sendBroadcastAsUserMultiplePermissions(android.content.Intent a0, android.os.UserHandle a1, java.lang.String[] a2) { }
    public android.content.Intent registerReceiverAsUser(android.content.BroadcastReceiver a0, android.os.UserHandle a1, android.content.IntentFilter a2, java.lang.String a3, android.os.Handler a4) { return null; }
    public android.content.Intent registerReceiverAsUser(android.content.BroadcastReceiver a0, android.os.UserHandle a1, android.content.IntentFilter a2, java.lang.String a3, android.os.Handler a4, int a5) { return null; }
    /**
     * The foreground and per-user service starters return null like startService, and
     * stopServiceAsUser returns false like stopService.
     */
    public android.content.ComponentName startForegroundService(android.content.Intent a0) { return null; }
    public android.content.ComponentName startForegroundServiceAsUser(android.content.Intent a0, android.os.UserHandle a1) { return null; }
    public android.content.ComponentName startServiceAsUser(android.content.Intent a0, android.os.UserHandle a1) { return null; }
    public boolean stopServiceAsUser(android.content.Intent a0, android.os.UserHandle a1) { return false; }
    /**
     * Returns null and never throws the declared NameNotFoundException, like createPackageContext.
     */
    public android.content.Context createApplicationContext(android.content.pm.ApplicationInfo a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return null; }
    public android.content.Context createContextForSplit(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException { return null; }
    /**
     * The storage-context factories return null, and the matching is*Storage queries below answer
     * false.
     */
    public android.content.Context createDeviceProtectedStorageContext() { return null; }
    public android.content.Context createCredentialProtectedStorageContext() { return null; }
    public android.view.DisplayAdjustments getDisplayAdjustments(int a0) { return null; }
    /**
     * Display id 0, with no display adjustments available.
     */
    public int getDisplayId() { return 0; }
    public void updateDisplay(int a0) { }
    public boolean isDeviceProtectedStorage() { return false; }
    public boolean isCredentialProtectedStorage() { return false; }
    /**
     * The extra broadcast overloads have empty bodies, so they drop the intent without the warning
     * the annotated senders log.
     */
    public void sendBroadcast(android.content.Intent a0, java.lang.String a1, int a2) { }
    public void sendOrderedBroadcast(android.content.Intent a0, java.lang.String a1, int a2, android.content.BroadcastReceiver a3, android.os.Handler a4, int a5, java.lang.String a6, android.os.Bundle a7) { }
    public void sendBroadcastAsUser(android.content.Intent a0, android.os.UserHandle a1, java.lang.String a2, android.os.Bundle a3) { }
    public void sendBroadcastAsUser(android.content.Intent a0, android.os.UserHandle a1, java.lang.String a2, int a3) { }
    public void sendOrderedBroadcastAsUser(android.content.Intent a0, android.os.UserHandle a1, java.lang.String a2, int a3, android.content.BroadcastReceiver a4, android.os.Handler a5, int a6, java.lang.String a7, android.os.Bundle a8) { }
    public void sendOrderedBroadcastAsUser(android.content.Intent a0, android.os.UserHandle a1, java.lang.String a2, int a3, android.os.Bundle a4, android.content.BroadcastReceiver a5, android.os.Handler a6, int a7, java.lang.String a8, android.os.Bundle a9) { }
    public void sendStickyBroadcastAsUser(android.content.Intent a0, android.os.UserHandle a1, android.os.Bundle a2) { }
    /**
     * The flag-taking registerReceiver overloads return null and keep no receiver, like the
     * logging overloads.
     */
    public android.content.Intent registerReceiver(android.content.BroadcastReceiver a0, android.content.IntentFilter a1, int a2) { return null; }
    public android.content.Intent registerReceiver(android.content.BroadcastReceiver a0, android.content.IntentFilter a1, java.lang.String a2, android.os.Handler a3, int a4) { return null; }
    public int checkPermission(java.lang.String a0, int a1, int a2, android.os.IBinder a3) { return 0; }
    public void revokeUriPermission(java.lang.String a0, android.net.Uri a1, int a2) { }
    public int checkUriPermission(android.net.Uri a0, int a1, int a2, int a3, android.os.IBinder a4) { return 0; }
    /**
     * Returns null, matching the name-based getSharedPreferences.
     */
    public android.content.SharedPreferences getSharedPreferences(java.io.File a0, int a1) { return null; }
}
