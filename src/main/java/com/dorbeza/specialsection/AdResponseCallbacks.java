package com.dorbeza.specialsection;

import android.graphics.Bitmap;
import android.view.View;

public interface AdResponseCallbacks {
    void onReceiveAd(View adView);
    void onReceiveAd(Bitmap adBitmap);
    void onFailedReceivingAd(String error);
}
