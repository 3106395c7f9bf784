// Stand-in for the in-read video ad SDK (its ad service can't be had here). The in-read ad view: a FrameLayout that loads an ad for its placement id. No ad can be had here, so each
// load ends, on the main thread, in onAdFailedToLoad (no fill; invalid placement when no pid was set) and the view
// stays empty and hidden.
package tv.melsadex.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class InReadAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MelsadexAd ad = new MelsadexAd();
    private int pid;
    private MelsadexListener listener;

    public InReadAdView(Context context) {
        super(context);
    }

    public InReadAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setListener(MelsadexListener listener) {
        this.listener = listener;
    }

    public void load(AdSettings settings) {
        ad.setLoadState(PublicInterface.LOADING);
        final AdFailedReason reason = pid <= 0
                ? new AdFailedReason(AdFailedReason.INVALID_PID, "no placement id")
                : new AdFailedReason(AdFailedReason.NO_FILL, "no ad for " + (settings != null ? settings.pageUrl : null));
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.setLoadState(PublicInterface.NO_AD);
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAdFailedToLoad(reason);
                }
            }
        });
    }
}
