// Stand-in for the in-read video ad SDK (its ad service can't be had here). The full-screen ad screen. With no ad to play it shows nothing and closes.
package tv.melsadex.sdk.android.engine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FullScreenActivity extends Activity {
    public static final String EXTRA_AD_ID = "adId";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ORIENTATION = "orientation";

    public static void start(Context context, int adId, int type, int orientation) {
        Intent intent = new Intent(context, FullScreenActivity.class)
                .putExtra(EXTRA_AD_ID, adId)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ORIENTATION, orientation);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
