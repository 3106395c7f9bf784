// Stand-in for androidx.webkit's WebViewFeature (part reader): the registry serves webkit only up to 1.4.0, which
// lacks ALGORITHMIC_DARKENING. A feature is supported when the platform WebView's settings have it.
package androidx.webkit;

import android.os.Build;

public class WebViewFeature {
    public static final String FORCE_DARK = "FORCE_DARK";
    public static final String ALGORITHMIC_DARKENING = "ALGORITHMIC_DARKENING";

    public static boolean isFeatureSupported(String feature) {
        if (ALGORITHMIC_DARKENING.equals(feature)) return Build.VERSION.SDK_INT >= 33;
        if (FORCE_DARK.equals(feature)) return Build.VERSION.SDK_INT >= 29;
        return false;
    }
}
