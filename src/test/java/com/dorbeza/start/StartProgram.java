package com.dorbeza.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: not a test (surefire's default includes leave it out). It starts the program under
 * Robolectric from its real start, the application class and then an activity's intent, lets the main looper and the
 * loads run until the screen settles, prints the texts that the screen shows and writes a PNG of it.
 * System properties: start.application, start.activity, start.extras (key=value,..., see intent), start.png.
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
        // Robolectric starts no content provider by itself: the manifest's providers are set up as the system would
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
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
        String name = System.getProperty("start.activity", "com.dorbeza.activities.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
        Intent intent = intent(System.getProperty("start.extras", ""));
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // A start-up activity that hands on to another and finishes (a launcher, a splash) is followed to the next
        for (int hop = 0; hop < 5 && activity.isFinishing(); hop++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("=== " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        String last = null;
        int stable = 0;
        for (int round = 0; round < 150 && stable < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            String now = String.join("\n", texts(activity.getWindow().getDecorView()));
            // a task the main looper has due within ten seconds (a splash, a delayed load) is waited for too
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean pending = next > 0 && next - android.os.SystemClock.uptimeMillis() < 10_000;
            stable = now.equals(last) && !pending ? stable + 1 : 0;
            last = now;
        }
        System.out.println("=== " + activity.getClass().getName() + " shows:");
        System.out.println(last);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen: " + png.getAbsolutePath());
    }

    /**
     * The start's intent from its extras "key=value,...": a string each, or typed as key:int=5, key:boolean=true, and
     * key:list=value (repeated, one item of a string list each).
     */
    public static Intent intent(String extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                int colon = key.lastIndexOf(':');
                String type = colon > 0 ? key.substring(colon + 1) : "";
                String name = colon > 0 ? key.substring(0, colon) : key;
                if (type.equals("int")) {
                    intent.putExtra(name, Integer.parseInt(value));
                } else if (type.equals("boolean")) {
                    intent.putExtra(name, Boolean.parseBoolean(value));
                } else if (type.equals("list")) {
                    ArrayList<String> list = intent.getStringArrayListExtra(name);
                    list = list == null ? new ArrayList<>() : list;
                    list.add(value);
                    intent.putStringArrayListExtra(name, list);
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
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
