/*
 * Opens email and share actions for text, with an optional subject and title and optionally a file
 * Uri, plus a URL mask that can be set and switched on or off.
 */
package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import androidx.annotation.Nullable;

/**
 * Shares and emails content, with URL masking.
 */
public interface ISharingManager {
    void email(Context view, String data);
    void email(Context view, @Nullable String addressData, @Nullable String subjectData, @Nullable String textData);
    void email(Context view, @Nullable String addressData, @Nullable String subjectData, @Nullable String textData, String title);
    /**
     * Switching masking on or off and setting the mask are separate calls.
     */
    void enableUrlMasking(boolean enable);
    void setUrlMask(String mask);
    String getUrlMask();
    void share(Context view, String subject, String shareData, View itemView);
    void share(Context view, String subject, String titleData, String shareData, View itemView);
    void share(Context view, String subject, String titleData, String shareData, String title, View itemView);
    /**
     * These overloads also take a file Uri to share.
     */
    void share(Context view, String titleData, String titleItemData, String shareData, Uri fileUri, View itemView);
    void share(Context view, String titleData, String titleItemData , String shareData, String shareTitle, Uri fileUri, View itemView);
}
