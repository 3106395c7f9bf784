package com.dorbeza.start;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: not a test (surefire's default includes leave it out). It starts the program under
 * Robolectric from its real start, the application class and then an activity's intent, lets the main looper and the
 * loads run until the screen settles (a screen that a tap opens comes up in front), prints the texts that the screen
 * shows and writes a PNG of it.
 * System properties: start.application, start.activity (an activity or a receiver), start.extras (key=value,..., see
 * intent), start.hooks (plug-ins to install, see install), start.taps (texts to tap, separated by |), start.png.
 */
@RunWith(StartProgram.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            // Robolectric takes the global config from its injector's GlobalConfigProvider
            super(testClass, defaultInjector().bind(org.robolectric.pluginapi.config.GlobalConfigProvider.class,
                    (org.robolectric.pluginapi.config.GlobalConfigProvider) Runner::globalConfig).build());
        }

        @Override
        protected Config buildGlobalConfig() {
            return globalConfig();
        }

        @SuppressWarnings("unchecked")
        private static Config globalConfig() {
            String application = System.getProperty("start.application", "");
            if (application.isEmpty()) {
                return new Config.Builder().build();
            }
            try {
                return new Config.Builder().setApplication(
                        (Class<? extends Application>) Class.forName(application)).build();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        stubs.server.StubServers.startAll();
        setUpProviders();
        List<String> hooks = Arrays.asList(System.getProperty("start.hooks", "").split(",", -1));
        install(hooks, org.robolectric.RuntimeEnvironment.getApplication());
        Class<?> started = Class.forName(System.getProperty("start.activity", "com.dorbeza.activities.MainActivity"));
        Intent intent = intent(System.getProperty("start.extras", ""));
        boolean received = BroadcastReceiver.class.isAssignableFrom(started);
        if (received) {
            // a receiver gets the intent as an explicit broadcast; an activity it starts is followed
            intent = deliver(started, intent);
            if (intent == null) {
                return;
            }
            started = Class.forName(intent.getComponent().getClassName());
        }
        Activity activity = build(started.asSubclass(Activity.class), intent, hooks);
        // A start-up activity that hands on to another and finishes (a launcher, a splash), or the one a receiver
        // started that hands on at once, is followed to the next
        for (int hop = 0; hop < 5 && (activity.isFinishing() || received && hop == 0); hop++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("=== " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
            activity = build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, hooks);
        }
        String last = settle(activity);
        // the user's taps (--tap), each on the view showing that text, then the screen settles again
        for (String text : System.getProperty("start.taps", "").split("\\|")) {
            if (!text.isEmpty()) {
                // the screens started before the tap are behind the one in front: only what the tap starts is followed
                shadowOf(activity).clearNextStartedActivities();
                boolean tapped = false;
                for (View root : roots(activity)) {
                    tapped = tapped || tap(root, text);
                }
                System.out.println("=== tap " + text + (tapped ? "" : ": not shown"));
                answerStarted(activity);
                last = settle(activity);
                // a screen the tap opened comes up in front (one that hands on to another and finishes: that one)
                for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && next.getComponent() != null;
                        next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null) {
                    System.out.println("=== " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
                    activity = build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, hooks);
                    last = settle(activity);
                }
            }
        }
        System.out.println("=== " + activity.getClass().getName() + " shows:");
        System.out.println(last);
        // a Custom Tab that the screen opened shows over it, in the browser
        Intent tab = shadowOf(activity).peekNextStartedActivity();
        if (tab != null && tab.hasExtra(androidx.browser.customtabs.CustomTabsIntent.EXTRA_SESSION)) {
            System.out.println("=== the browser's Custom Tab shows " + tab.getData() + ":");
            System.out.println(stubs.browser.StandInBrowser.page(tab.getData()));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen: " + png.getAbsolutePath());
        printWork();
    }

    /**
     * Robolectric starts no content provider by itself: the manifest's providers are set up as the system would, in the
     * app's own process (Robolectric names none; WorkManager runs work in the app's default process only) on a device
     * that is online (Robolectric's network is not validated, which work that needs the network waits for) and has a
     * browser that offers Custom Tabs (stubs.browser.StandInBrowser).
     */
    public static void setUpProviders() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowApplication.setProcessName(context.getApplicationInfo().processName);
        android.net.ConnectivityManager network = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        installBrowser((Application) context);
        android.content.pm.ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            try {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class),
                        provider.authority);
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("=== provider " + provider.name + " not set up: " + e);
            }
        }
    }

    /** The device's browser, whose Custom Tabs service the app binds by its package name. */
    public static void installBrowser(Application application) {
        Intent connection = new Intent(androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                .setPackage(stubs.browser.StandInBrowser.PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(connection, new android.content.ComponentName(
                stubs.browser.StandInBrowser.PACKAGE, stubs.browser.StandInBrowser.class.getName()), new stubs.browser.StandInBrowser().onBind(connection));
    }

    /**
     * The plug-ins (--hook) installed as their host program would: an application hook on the application, an activity
     * hook on an activity before its onCreate.
     */
    public static void install(List<String> hooks, Object host) throws ReflectiveOperationException {
        for (String name : hooks) {
            Object hook = name.isEmpty() ? null : Class.forName(name).getDeclaredConstructor().newInstance();
            if (hook instanceof com.ixtania.plugins.ApplicationHook && host instanceof com.selrator.BaseApplication) {
                ((com.ixtania.plugins.ApplicationHook) hook).install((com.selrator.BaseApplication) host);
            } else if (hook instanceof com.evrerel.plugins.ApplicationHook && host instanceof com.selrator.BaseApplication) {
                ((com.evrerel.plugins.ApplicationHook) hook).install((com.selrator.BaseApplication) host);
            } else if (hook instanceof com.evrerel.plugins.ActivityHook && host instanceof Activity) {
                ((com.evrerel.plugins.ActivityHook) hook).install((Activity) host);
            } else {
                continue;
            }
            System.out.println("=== " + name + " installed on " + host.getClass().getName());
        }
    }

    /** Builds the activity for the intent with the activity hooks installed before its onCreate. */
    public static Activity build(Class<? extends Activity> type, Intent intent, List<String> hooks) throws Exception {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent);
        install(hooks, controller.get());
        return controller.setup().get();
    }

    /**
     * Sends the intent to the receiver as an explicit broadcast and lets the looper and the loads run; prints the
     * broadcasts that followed and returns the intent of the activity it led to start, or null.
     */
    public static Intent deliver(Class<?> receiver, Intent intent) throws InterruptedException {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        int sent = shadowOf(app).getBroadcastIntents().size() + 1;
        app.sendBroadcast(new Intent(intent).setAction(null).setClass(app, receiver));
        waitFor(() -> false, 20);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (Intent forwarded : broadcasts.subList(Math.min(sent, broadcasts.size()), broadcasts.size())) {
            System.out.println("=== " + receiver.getName() + " led to the broadcast " + forwarded);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("=== " + receiver.getName() + " led to " + (next == null ? "no activity" : next));
        return next == null || next.getComponent() == null ? null : next;
    }

    /** Lets the main looper and the loads run until the screen's texts hold still; returns them. */
    public static String settle(Activity activity) throws InterruptedException {
        String last = null;
        int stable = 0;
        for (int round = 0; round < 150 && stable < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            List<String> shown = new ArrayList<>();
            for (View root : roots(activity)) {
                shown.addAll(texts(root));
            }
            String now = String.join("\n", shown);
            // a task the main looper has due within ten seconds (a splash, a delayed load) is waited for too
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean pending = next > 0 && next - android.os.SystemClock.uptimeMillis() < 10_000;
            stable = now.equals(last) && !pending ? stable + 1 : 0;
            last = now;
        }
        return last;
    }

    /** The views of the screen: the dialogs that show over the activity (the latest first), then the activity's. */
    static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && owner != activity) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == activity) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /**
     * Prints the screen a tap started; one started for a result that no activity here answers (a service's screen)
     * ends cancelled, as when the user backs out of it.
     */
    static void answerStarted(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("=== started " + started.intent + " " + started.intent.getExtras());
            if (started.requestCode >= 0 && started.intent.resolveActivity(activity.getPackageManager()) == null) {
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * Clicks the shown view with this text (or the nearest clickable view around it, or the list row holding it); false
     * when none shows it.
     */
    public static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || view instanceof com.evrerel.view.FlowableTextView
                && text.equals(String.valueOf(((com.evrerel.view.FlowableTextView) view).getText()))) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                if (target.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    return list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The work the program handed to WorkManager (set up by the manifest's initializer) runs to its end (30 s at most). */
    static void printWork() throws Exception {
        androidx.work.WorkManager manager;
        try {
            manager = androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        } catch (IllegalStateException e) {
            return;
        }
        androidx.work.WorkQuery all = androidx.work.WorkQuery.Builder.fromStates(
                Arrays.asList(androidx.work.WorkInfo.State.values())).build();
        waitFor(() -> {
            try {
                return manager.getWorkInfos(all).get().stream().allMatch(w -> w.getState().isFinished());
            } catch (Exception e) {
                return true;
            }
        }, 300);
        for (androidx.work.WorkInfo work : manager.getWorkInfos(all).get()) {
            System.out.println("=== work " + work.getTags() + ": " + work.getState());
        }
    }

    /**
     * The start's intent from its extras "key=value,...": a string each, or typed as key:int=5, key:boolean=true, and
     * key:list=value (repeated, one item of a string list each); a key "bundle/key" puts into the bundle extra so named.
     */
    public static Intent intent(String extras) {
        Bundle all = new Bundle();
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                Bundle into = all;
                int slash = key.indexOf('/');
                if (slash > 0) {
                    String outer = key.substring(0, slash);
                    into = all.getBundle(outer) == null ? new Bundle() : all.getBundle(outer);
                    all.putBundle(outer, into);
                    key = key.substring(slash + 1);
                }
                int colon = key.lastIndexOf(':');
                String type = colon > 0 ? key.substring(colon + 1) : "";
                String name = colon > 0 ? key.substring(0, colon) : key;
                if (type.equals("int")) {
                    into.putInt(name, Integer.parseInt(value));
                } else if (type.equals("boolean")) {
                    into.putBoolean(name, Boolean.parseBoolean(value));
                } else if (type.equals("list")) {
                    ArrayList<String> list = into.getStringArrayList(name);
                    list = list == null ? new ArrayList<>() : list;
                    list.add(value);
                    into.putStringArrayList(name, list);
                } else {
                    into.putString(key, value);
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        return all.isEmpty() ? intent : intent.putExtras(all);
    }

    /** Lets the main looper and the loads run until done holds, for at most the given rounds of 100 ms. */
    public static void waitFor(java.util.function.BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof com.evrerel.view.FlowableTextView && ((com.evrerel.view.FlowableTextView) view).getText() != null) {
            found.add(((com.evrerel.view.FlowableTextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }
}
