/*
 * Shows an article block that starts the item's experience once its content is ready on the
 * device. bind runs a chain of checks: OS level, camera, accelerometer, connectivity, platform,
 * device class and required version. The first failing check shows an error in place of the start
 * button. When the item has a bundle URL, the holder does one of three things: arms the button to
 * enqueue a download, polls an existing download through MyHandler, or extracts a downloaded zip
 * with processBundle. The download id lives in default SharedPreferences, keyed by experience
 * name, with -1 meaning none, so it survives rebinding. unbind stops the polling and any running
 * extraction.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;
import com.evrerel.android.commons.util.DeviceUtils;
import com.evrerel.android.commons.util.Download;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.android.commons.util.ZipUtil;
import com.evrerel.flagship.features.articles.MediaOnClickListener;
import com.evrerel.flagship.features.articles.models.ArWikitudeModelItem;
import com.evrerel.flagship.features.articles.recycler.AdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentHolder;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArWikitudeViewHolder extends ArticleContentHolder {

    /**
     * Subfolder of the app's external files directory that holds every downloaded zip and its
     * extracted folder.
     */
    private static final String AR_DIRECTORY = "wapoar";
    /**
     * Highest experience version this holder accepts; isVersionSupported compares an item's
     * required version with it part by part.
     */
    private static final String arSupportedVersion = "1.1.0";
    private final ProportionalLayout mediaSlotView;
    private final NetworkAnimatedImageView imageView;
    private final TextView titleView;
    private final TextView captionView;
    private final TextView startView;
    private final TextView errorView;
    private final ProgressBar downloadBar;

    private final static String TAG = ArWikitudeViewHolder.class.getSimpleName();

    private ArWikitudeModelItem contentItem;
    private final View downloadPanel;
    private AdapterHelper helper;
    /**
     * Last path segment of the bundle URL, set in bind and reused by hideDownloadPanel to find the
     * zip once a download ends.
     */
    private String bundleZipName;
    /**
     * True only after the user taps start to begin a download in this bind, so the experience
     * opens by itself once extraction succeeds.
     */
    private boolean launchImmediately;
    /**
     * Polls download status; bind creates a new one each time and unbind removes its messages and
     * clears it.
     */
    private MyHandler handler;
    /**
     * The running extraction, kept so a newer extraction or unbind can cancel it.
     */
    private Subscription subscription;

    public ArWikitudeViewHolder(View itemView) {
        super(itemView);

        mediaSlotView = (ProportionalLayout) itemView.findViewById(R.id.article_media_slot);
        imageView = (NetworkAnimatedImageView) itemView.findViewById(R.id.article_media_image);
        titleView = (TextView) itemView.findViewById(R.id.ar_title);
        captionView = (TextView) itemView.findViewById(R.id.ar_caption);
        startView = (TextView) itemView.findViewById(R.id.ar_start_button);
        errorView = (TextView) itemView.findViewById(R.id.ar_error);
        downloadBar = (ProgressBar) itemView.findViewById(R.id.ar_bundle_download_bar);
        downloadPanel = itemView.findViewById(R.id.ar_download_panel);

        imageView.setColorFilter(itemView.getContext().getResources().getColor(R.color.tweet_grey));
    }

    /**
     * Creates the root folder on first use so downloads and extraction always have a target
     * directory.
     */
    private static File getArRootFolder(final Context context) {
        File externalFolder = context.getExternalFilesDir(null);
        File applicationRoot = new File(externalFolder, AR_DIRECTORY);
        if (!applicationRoot.exists())
            applicationRoot.mkdirs();
        return applicationRoot;
    }

    /**
     * Resolves a name directly under the root; bind passes either the experience name or the zip
     * name without its extension.
     */
    private static File getBundleFolderFile(final Context context, String experience) {
        final File applicationRoot = getArRootFolder(context);
        return new File(applicationRoot, experience);
    }

    /**
     * Resolves the same way as getBundleFolderFile; bind passes the full zip file name here.
     */
    private static File getBundleZipFile(final Context context, String experience) {
        final File applicationRoot = getArRootFolder(context);
        return new File(applicationRoot, experience);
    }

    /**
     * Returns -1 when no download is recorded for this experience; positive values are ids
     * returned by Download.enqueue.
     */
    private long getExperienceDownloadId() {
        return PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getLong(contentItem.getExperience(), -1);
    }

    @Override public void bind(Object contentItem, int pos, AdapterHelper adapterHelper) {
        super.bind(contentItem, pos, adapterHelper);

        // Each bind gets its own handler, so messages queued for an earlier item are not reused.
        handler = new MyHandler(this);

        launchImmediately = false;
        helper = adapterHelper;
        this.contentItem = (ArWikitudeModelItem) contentItem;

        // When Utils.isAmazonBuild() is true, the bundle URL is rewritten to https before any
        // download or name parsing uses it.
        if (Utils.isAmazonBuild()
                && this.contentItem != null
                && this.contentItem.getBundleurl() != null) {
            this.contentItem.setBundleurl(this.contentItem.getBundleurl().replace("http:", "https:"));
        }

        // The checks run in order and the first failing one wins; only a device that passes all of
        // them reaches the bundle or experience URL branches.
        if (startView != null && errorView != null) {
            // Clears the listener left by an earlier item; each branch below sets its own listener
            // where one is needed.
            startView.setOnClickListener(null);
            if (Build.VERSION.SDK_INT < 19) {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_low_os_version);
                errorView.setVisibility(View.VISIBLE);
            } else if (!itemView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_no_camera);
                errorView.setVisibility(View.VISIBLE);
            } else if (!itemView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_no_accelerometer);
                errorView.setVisibility(View.VISIBLE);
            } else if (!ReachabilityUtil.isConnectedOrConnecting(itemView.getContext()) && !getBundleFolderFile(itemView.getContext(), this.contentItem.getExperience()).exists()) {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_no_internet);
                errorView.setVisibility(View.VISIBLE);
            } else if (!isOsPlatformSupported(this.contentItem.getOsplatforms())
                    || !isDeviceClassSupported(this.contentItem.getDeviceclasses())) {
                startView.setVisibility(View.GONE);
                // The item's own unsupported-device message takes precedence over the generic
                // string.
                if (this.contentItem.getDeviceunsupportedmessage() == null) {
                    errorView.setText(R.string.ar_unsupported_platform);
                } else {
                    errorView.setText(this.contentItem.getDeviceunsupportedmessage());
                }
                errorView.setVisibility(View.VISIBLE);
            } else if (!isVersionSupported(this.contentItem.getRequiredversion())) {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_required_version);
                errorView.setVisibility(View.VISIBLE);
            } else if (this.contentItem.getBundleurl() != null) {

                bundleZipName = this.contentItem.getBundleurl().substring(this.contentItem.getBundleurl().lastIndexOf('/') + 1);

                final File bundleFolderFile = getBundleFolderFile(itemView.getContext(), bundleZipName.substring(0, bundleZipName.lastIndexOf('.')));
                this.contentItem.setBundleFolderPath("file://" + bundleFolderFile.getPath() + "/" + "index.html");
                final File bundleZip = getBundleZipFile(itemView.getContext(), bundleZipName);
                // With no zip on disk, a recorded id means a download is under way, so polling
                // starts after 50 ms; otherwise the button enqueues one.
                if (!bundleZip.exists()) {
                    if (getExperienceDownloadId() > 0) {
                        handler.sendEmptyMessageDelayed(0, 50);
                    } else {
                        startView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disabled so repeated taps cannot enqueue twice;
                                // hideDownloadPanel(false) re-enables it on failure.
                                startView.setClickable(false);
                                Download download = new Download(itemView.getContext(), Uri.parse(ArWikitudeViewHolder.this.contentItem.getBundleurl()), bundleZip.getPath());
                                download.setTitle(ArWikitudeViewHolder.this.contentItem.getExperience());
                                download.setDescription(ArWikitudeViewHolder.this.contentItem.getHeadline());
                                long downloadId = Download.enqueue(download);
                                // Stored before polling starts, so handleMessage finds the id on
                                // its first run.
                                updateExperienceDownloadId(downloadId);
                                launchImmediately = true;
                                handler.sendEmptyMessageDelayed(0, 50);
                            }
                        });
                    }
                } else {
                    // With the zip present, a recorded id means the download's result is not yet
                    // processed, so polling resumes. Without an id, the zip is extracted with no
                    // auto-open if the folder is missing, or the button is armed directly.
                    if (getExperienceDownloadId() > 0) {
                        handler.sendEmptyMessageDelayed(0, 50);
                    } else if (!bundleFolderFile.exists()) {
                        processBundle(bundleZip, false);
                    } else {
                        startView.setOnClickListener(new MediaOnClickListener(this.contentItem, helper.getArticleItemsClickProvider()));
                    }
                }

                // Every bundle branch shows the button here; polling may hide it again while a
                // download runs.
                errorView.setVisibility(View.GONE);
                startView.setVisibility(View.VISIBLE);
            } else if (this.contentItem.getExperienceurl() != null) {

                // A hosted experience URL is used as the launch path as is, and nothing is
                // downloaded.
                this.contentItem.setBundleFolderPath(this.contentItem.getExperienceurl());

                errorView.setVisibility(View.GONE);
                startView.setVisibility(View.VISIBLE);

                startView.setOnClickListener(new MediaOnClickListener(this.contentItem, helper.getArticleItemsClickProvider()));
            } else {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_issue_loading);
                errorView.setVisibility(View.VISIBLE);
            }
        }

        // The image slot shows only for a non-empty URL, and its aspect ratio is set before the
        // image loads.
        String url = this.contentItem.getImageurl();
        if (url != null && url.length() > 0) {
            helper.setMediaSlotAspectRatio(this.contentItem.getImageWidth(),
                    this.contentItem.getImageHeight(),
                    mediaSlotView);
            imageView.setImageUrl(url, helper.getImageLoader());
            mediaSlotView.setVisibility(View.VISIBLE);
        } else {
            mediaSlotView.setVisibility(View.GONE);
        }

        // A null headline leaves the view's earlier text in place, and visibility follows whatever
        // text remains; the caption below works the same way.
        CharSequence headline = adapterHelper.getInlineTitle(this.contentItem.getHeadline());
        if (titleView != null) {
            if (headline != null)
                titleView.setText(headline);
            titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ?
                    View.GONE : View.VISIBLE);
        }
        CharSequence caption = adapterHelper.getCaption(this.contentItem.getFullcaption(), null);
        if (captionView != null) {
            if (caption != null)
                captionView.setText(caption);
            captionView.setVisibility(TextUtils.isEmpty(captionView.getText()) ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * MyHandler calls this when a download ends or cannot be tracked. On success it extracts the
     * zip and opens the experience if the user started the download in this bind. On failure it
     * re-enables the button and clears the stored id, so the next tap enqueues again.
     */
    void hideDownloadPanel(boolean success) {
        if (downloadPanel != null) {
            downloadPanel.setVisibility(View.GONE);
        }
        if (startView != null) {
            startView.setVisibility(View.VISIBLE);
        }
        if (success) {
            processBundle(getBundleZipFile(itemView.getContext(), bundleZipName), launchImmediately);
        } else {
            if (startView != null) {
                startView.setClickable(true);
            }
            updateExperienceDownloadId(-1);
        }
    }

    /**
     * Extracts on the IO scheduler and handles the result on the main thread, where the views may
     * be touched.
     */
    private void processBundle(final File zipFile, final boolean wasRecentlyDownloaded) {

        // Cancels an earlier extraction so only the latest result updates the button.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        subscription = Observable.fromCallable(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                try {
                    // Extracts into the root folder; bind later looks for a folder named after the
                    // zip without its extension.
                    ZipUtil.extract(zipFile, getArRootFolder(itemView.getContext()));
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException yields false and a toast; other exceptions reach onError,
                    // which does nothing.
                    return false;
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {

                    }

                    @Override public void onNext(Boolean success) {
                        if (success) {
                            // Clearing the id makes the next bind take the extracted-folder path
                            // instead of polling.
                            updateExperienceDownloadId(-1);
                            startView.setOnClickListener(new MediaOnClickListener(contentItem, helper.getArticleItemsClickProvider()));
                            if (wasRecentlyDownloaded) {
                                // Runs the MediaOnClickListener just attached, opening the
                                // experience right after a user-started download.
                                startView.performClick();
                            }
                        } else {
                            Toast.makeText(itemView.getContext(), "Error processing bundle. Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Writes -1 to record that no download is pending; other values are download ids.
     */
    private void updateExperienceDownloadId(long id) {
        PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).edit().putLong(contentItem.getExperience(), id).commit();
    }

    void showDownloadPanel() {
        if (startView != null) {
            startView.setVisibility(View.GONE);
        }
        if (downloadPanel != null) {
            downloadPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares part by part, and the first differing part decides. With "1.1.0" supported, "1.0.5"
     * passes (0 < 1) and "1.2.0" fails (2 > 1). A fully equal version passes.
     */
    private boolean isVersionSupported(String requiredVersion) {
        if (requiredVersion == null)
            return true;

        String[] requiredArray = requiredVersion.split("\\.");
        String[] supportedArray = arSupportedVersion.split("\\.");

        // A different part count is rejected outright; for example "1.1" fails against "1.1.0".
        if (requiredArray.length != supportedArray.length)
            return false;

        for (int i = 0; i < requiredArray.length; i++) {

            try {
                int required = Integer.parseInt(requiredArray[i]);
                int supported = Integer.parseInt(supportedArray[i]);

                if (required > supported)
                    return false;
                if (required < supported)
                    return true;

            } catch (NumberFormatException e) {
                // A non-numeric part is logged and rejects the item.
                Logger.e("Problem parsing version integer.", Payload.extra(TAG, e));
                return false;
            }
        }


        return true;
    }

    /**
     * Null means any device; otherwise the list must contain "tablet" or "phone" for this device's
     * class, matched as a case-insensitive substring.
     */
    private boolean isDeviceClassSupported(String deviceClasses) {
        if (deviceClasses == null)
            return true;

        if (DeviceUtils.isTablet(itemView.getContext())) {
            return deviceClasses.toLowerCase().contains("tablet");
        } else {
            return deviceClasses.toLowerCase().contains("phone");
        }
    }

    /**
     * Null means any platform; otherwise the list must contain "android", case-insensitively.
     */
    private boolean isOsPlatformSupported(String osPlatforms) {
        if (osPlatforms == null)
            return true;

        return osPlatforms.toLowerCase().contains("android");
    }

    /**
     * Polls the recorded download; the weak reference keeps queued messages from holding the
     * holder strongly.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ArWikitudeViewHolder> mHolder;

        MyHandler(ArWikitudeViewHolder holder) {
            mHolder = new WeakReference<>(holder);
        }

        @Override public void handleMessage(Message msg) {
            ProgressBar bar = mHolder.get().downloadBar;
            long id = mHolder.get().getExperienceDownloadId();
            // No recorded id, or no progress bar, is treated as a finished success, so the zip is
            // processed.
            if (id <= 0 || bar == null) {
                mHolder.get().hideDownloadPanel(true);
                return;
            }

            Download download = Download.get(mHolder.get().itemView.getContext(), id);
            // A download the system no longer knows takes the failure path, which clears the
            // stored id.
            if (download == null) {
                mHolder.get().hideDownloadPanel(false);
                return;
            }

            boolean waiting = false;
            boolean failed = false;
            // Running, paused and pending keep polling. Failed ends in failure. Successful and any
            // other status end in success.
            switch (download.getStatus()) {
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                    waiting = true;
                    break;
                case DownloadManager.STATUS_FAILED:
                    failed = true;
                    break;
                default:
                case DownloadManager.STATUS_SUCCESSFUL:
                    break;
            }

            if (!waiting) {
                mHolder.get().hideDownloadPanel(!failed);
            } else {
                // For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                int progress = (int) ((float) download.getDownloadedBytes() / download.getTotalBytes() * 100);
                bar.setProgress(progress);
                mHolder.get().showDownloadPanel();
                // Polls again every 200 ms until the download stops waiting; unbind removes the
                // pending message.
                sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    /**
     * Stops polling and extraction and drops the listener, so a recycled view no longer acts for
     * the old item.
     */
    @Override public void unbind() {
        super.unbind();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (startView != null) {
            startView.setOnClickListener(null);
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
