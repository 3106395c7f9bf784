/*
 * Binds an article block that offers an AR experience. It checks the device and the item's
 * platform, device class and required version, then either shows an error text or wires the start
 * button. For a zipped bundle, it downloads the zip through Download and keeps the download id in
 * default SharedPreferences under the experience name. MyHandler then polls progress on the main
 * thread. When polling ends without a failure, processBundle unzips the file on an io thread and,
 * back on the main thread, attaches a MediaOnClickListener, launching it at once if the user
 * asked. bind must run before the handler or any click, and unbind cancels pending polls and the
 * extraction.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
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

public class ArticleARMediaViewHolder extends ArticleContentViewHolder {

    private static final String TAG = ArticleARMediaViewHolder.class.getSimpleName();
	/**
	 * Subfolder of the app's external files directory where bundle zips are stored and extracted.
	 */
	private static final String AR_DIRECTORY = "wapoar";
	/**
	 * Highest required version this code accepts; isVersionSupported compares against it part by
	 * part.
	 */
	private static final String arSupportedVersion = "1.1.0";
    private final ProportionalLayout mediaSlotView;
    private final NetworkAnimatedImageView imageView;
    private final TextView titleView;
    private final TextView captionView;
	private final TextView startView;
	private final TextView errorView;
    private final ProgressBar downloadBar;
    private final View downloadPanel;
	private RecyclerAdapterHelper helper;
	/**
	 * Set only when the user taps start to begin a download, so that a later successful extraction
	 * presses start on their behalf; bind resets it to false.
	 */
	private boolean launchImmediately;
    /**
     * Recreated in each bind and cleared in unbind, so delayed poll messages are tied to one
     * binding.
     */
    private MyHandler handler;
    /**
     * The extraction in flight, if any; kept so a new processBundle call or unbind can unsubscribe
     * it.
     */
    private Subscription subscription;

	private ArticleARModelItem contentItem;
	/**
	 * Last path segment of the bundle URL, such as "exp.zip"; hideDownloadPanel uses it to find
	 * the downloaded zip again.
	 */
	private String bundleZipName;



	public ArticleARMediaViewHolder(View itemView) {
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
	 * Creates the folder on first use so downloads and extraction have a target; the result of
	 * mkdirs is not checked.
	 */
	private static File getArRootFolder(Context context) {
		File arPath = new File(context.getExternalFilesDir(null) , AR_DIRECTORY);
		if (!arPath.exists()) {
			arPath.mkdirs();
		}
		return arPath;
	}

	/**
	 * Both helpers resolve a name directly under the AR root: bind passes this one the name
	 * without its extension and getBundleZipFile the full file name, so "exp.zip" and folder "exp"
	 * sit side by side.
	 */
	private static File getBundleFolderFile(Context context, String bundleName) {
		return new File(getArRootFolder(context), bundleName);
	}

	private static File getBundleZipFile(Context context, String bundleName) {
		return new File(getArRootFolder(context),bundleName);
	}

    /**
     * Returns the id stored for this item's experience, or -1 when none is recorded; bind and the
     * handler treat any value above 0 as a download still to be followed.
     */
    private long getExperienceDownloadId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        return sharedPreferences.getLong(contentItem.getExperience(), -1);
    }

	/**
	 * A null device class allows every device. Otherwise the lower-cased value must contain
	 * "tablet" on tablets or "phone" elsewhere, so "Phone,Tablet" passes on both and "tablet"
	 * fails on a phone.
	 */
	private boolean isDeviceClassSupported(String deviceClass) {
		if (deviceClass == null)
			return true;
		if (DeviceUtils.isTablet(itemView.getContext())) {
			return deviceClass.toLowerCase().contains("tablet");
		} else {
			return deviceClass.toLowerCase().contains("phone");
		}
	}

	/**
	 * A null platform list allows every device; otherwise it must mention "android" in any letter
	 * case.
	 */
	private boolean isOsPlatformSupported(String osPlatform) {
		return osPlatform == null || osPlatform.toLowerCase().contains("android");
	}

	/**
	 * Compares dot-separated integers with arSupportedVersion from the left, stopping at the first
	 * part that differs. Against "1.1.0": "1.0.9" passes because 0 < 1, "1.2.0" fails because 2 >
	 * 1, "1.1.0" passes after every part ties, "1.1" fails on part count, and "1.a.0" fails on
	 * parsing. Null means no requirement.
	 */
	private boolean isVersionSupported(String version) {
		if (version == null) return true;
		String[] splittedVersion = version.split("\\.");
		String[] splittedSupportedVersion = arSupportedVersion.split("\\.");
		if (splittedVersion.length != splittedSupportedVersion.length) return false;
		for (int i = 0; i < splittedVersion.length; i++) {
			try {
				if (Integer.parseInt(splittedVersion[i]) > Integer.parseInt(splittedSupportedVersion[i])) return false;
				if (Integer.parseInt(splittedVersion[i]) < Integer.parseInt(splittedSupportedVersion[i])) return true;
			} catch (NumberFormatException e) {
                Logger.e("Problem parsing version integer.", Payload.extra(TAG, e));
                return false;
			}
		}
		return true;
	}

	/**
	 * Extracts zipFile into the AR root, next to the zip itself. On success it clears the stored
	 * download id and gives start a MediaOnClickListener, pressing it when launch is true. On
	 * failure it only shows a toast.
	 */
	private void processBundle(final File zipFile, final boolean launch) {
        // Only one extraction is observed at a time; a previous one stops delivering results to
        // this holder.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Unzipping runs on an io thread and the result arrives on the main thread, where the
        // views may be touched; an IOException becomes false rather than an error.
        subscription = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    ZipUtil.extract(zipFile, getArRootFolder(itemView.getContext()));
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean success) {
                if (success) {
                    // Clearing the id stops later binds and polls from treating this experience as
                    // still downloading.
                    updateExperienceDownloadId(-1);
                    startView.setOnClickListener(new MediaOnClickListener(contentItem, helper.getArticleItemsClickProvider()));
                    if (launch) {
                        // performClick fires the listener set just above, opening the experience
                        // for a user who started the download.
                        startView.performClick();
                    }
                } else {
                    Toast.makeText(itemView.getContext(), "Error processing bundle. Please try again later.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
	}

    /**
     * commit writes synchronously, so the new id is stored before the next read in
     * getExperienceDownloadId or the handler.
     */
    private void updateExperienceDownloadId(long value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        sharedPref
                .edit()
                .putLong(contentItem.getExperience(), value)
                .commit();
    }

    /**
     * Holders are recycled, so each bind resets the click listener, launch flag and handler. It
     * then picks the first matching state in order: no camera, no accelerometer, offline with no
     * extracted folder, unsupported platform or device, unsupported version, bundle zip, hosted
     * experience URL, or else a loading error. Image, title and caption are bound whatever that
     * state is.
     */
    public void bind(Object item, int position, final RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        handler = new MyHandler(this);
		launchImmediately = false;
        this.helper = helper;
        contentItem = (ArticleARModelItem) item;
		// On builds flagged by Utils, the bundle URL is switched from http: to https: before any
		// download uses it.
		if (Utils.isAmazonBuild() && contentItem != null && contentItem.getBundleurl() != null) {
			contentItem.setBundleurl(contentItem.getBundleurl().replace("http:", "https:"));
		}

		if (startView != null && errorView != null) {
			startView.setOnClickListener(null);
			if (!itemView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				startView.setVisibility(View.GONE);
				errorView.setText(R.string.ar_no_camera);
				errorView.setVisibility(View.VISIBLE);
			}else if (!itemView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
				startView.setVisibility(View.GONE);
				errorView.setText(R.string.ar_no_accelerometer);
				errorView.setVisibility(View.VISIBLE);
			} else if (!ReachabilityUtil.isConnectedOrConnecting(itemView.getContext()) &&
					!getBundleFolderFile(itemView.getContext(), contentItem.getExperience()).exists())
			{
				startView.setVisibility(View.GONE);
				errorView.setText(R.string.ar_no_internet);
				errorView.setVisibility(View.VISIBLE);
			} else if (!isOsPlatformSupported(contentItem.getOsplatforms()) || !isDeviceClassSupported(contentItem.getDeviceclasses())) {
                startView.setVisibility(View.GONE);
                if (contentItem.getDeviceunsupportedmessage() == null) {
                    errorView.setText(R.string.ar_unsupported_platform);
                } else {
                    errorView.setText(contentItem.getDeviceunsupportedmessage());
                }
				errorView.setVisibility(View.VISIBLE);
			} else if (!isVersionSupported(contentItem.getRequiredversion())) {
				startView.setVisibility(View.GONE);
				errorView.setText(R.string.ar_required_version);
				errorView.setVisibility(View.VISIBLE);
			} else if (contentItem.getBundleurl() != null) {
				bundleZipName = contentItem.getBundleurl().substring(contentItem.getBundleurl().lastIndexOf('/')+1);
                File bundleFolderFile = getBundleFolderFile(itemView.getContext(), bundleZipName.substring(0, bundleZipName.lastIndexOf(".")));
                contentItem.setBundleFolderPath("file://" + bundleFolderFile.getPath() + "/index.html");
				final File bundleZip = getBundleZipFile(itemView.getContext(), bundleZipName);
				// With no zip on disk, either a download is already recorded and polling resumes,
				// or start is armed to enqueue one.
				if (!bundleZip.exists()) {
                    if (getExperienceDownloadId() > 0) {
                        handler.sendEmptyMessageDelayed(0, 50);
                    } else {
                        startView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Start stays unclickable while the download runs;
                                // hideDownloadPanel sets it clickable again on failure.
                                startView.setClickable(false);
                                Download download = new Download(itemView.getContext(), Uri.parse(contentItem.getBundleurl()), bundleZip.getPath());
                                download.setTitle(contentItem.getExperience());
                                download.setDescription(contentItem.getHeadline());
                                // The returned id is persisted so that polling can resume if the
                                // holder is rebound before the download ends.
                                long downloadId = Download.enqueue(download);
                                updateExperienceDownloadId(downloadId);
                                launchImmediately = true;
                                handler.sendEmptyMessageDelayed(0, 50);
                            }
                        });
                    }
				} else {
                    // Zip present: a recorded id means the download may still be running, so poll;
                    // otherwise extract once if the folder is missing, or enable start directly.
                    if (getExperienceDownloadId() > 0) {
                        handler.sendEmptyMessageDelayed(0, 50);
                    } else {
                        if (!bundleFolderFile.exists()) {
                            processBundle(bundleZip, false);
                        } else {
                            startView.setOnClickListener(new MediaOnClickListener(contentItem, helper.getArticleItemsClickProvider()));
                        }
                    }
				}
                errorView.setVisibility(View.GONE);
				startView.setVisibility(View.VISIBLE);
			} else 	if (contentItem.getExperienceurl() != null) {
                contentItem.setBundleFolderPath(contentItem.getExperienceurl());
                errorView.setVisibility(View.GONE);
                startView.setVisibility(View.VISIBLE);
                startView.setOnClickListener(new MediaOnClickListener(contentItem, helper.getArticleItemsClickProvider()));
			} else {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_issue_loading);
                errorView.setVisibility(View.VISIBLE);
            }
		}

		String imageUrl = contentItem.getImageurl();
        if (imageUrl != null && imageUrl.length() > 0) {
            helper.setMediaSlotAspectRatio(contentItem.getImageWidth(), contentItem.getImageHeight(), mediaSlotView);
            imageView.setImageUrl(imageUrl, helper.getImageLoader());
            mediaSlotView.setVisibility(View.VISIBLE);
        } else {
            mediaSlotView.setVisibility(View.GONE);
        }

        CharSequence title = helper.getInlineTitle(contentItem.getHeadline());
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
            }
            // Visibility follows the view's current text, so a null title leaves whatever text the
            // view already held.
            titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
        }

		CharSequence caption = helper.getCaption(contentItem.getFullcaption(), null);
        if (captionView != null) {
            if (caption != null) {
                captionView.setText(caption);
            }
            captionView.setVisibility(TextUtils.isEmpty(captionView.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called by the handler when polling ends. Success means the zip is taken as complete and is
     * extracted, launching if the user asked. Failure makes start clickable and clears the stored
     * id, so the next tap enqueues a fresh download.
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

    void showDownloadPanel() {
        if (startView != null) {
            startView.setVisibility(View.GONE);
        }
        if (downloadPanel != null) {
            downloadPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes queued poll messages, the start listener and the running extraction, so their
     * results no longer reach this holder after it is unbound.
     */
    public void unbind() {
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

    /**
     * Polls the holder's download through a WeakReference, so queued messages do not keep the
     * holder strongly reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ArticleARMediaViewHolder> mHolder;

        MyHandler(ArticleARMediaViewHolder holder) {
            mHolder = new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressBar bar = mHolder.get().downloadBar;
            long downloadId = mHolder.get().getExperienceDownloadId();
            // No recorded id, or no progress bar, is taken as a finished download and goes
            // straight to extraction.
            if (downloadId > 0 && bar != null) {
                Download download = Download.get(mHolder.get().itemView.getContext(), downloadId);
                if (download != null) {
                    int status = download.getStatus();
                    // Statuses 4, 1 and 2 keep polling; any other status ends the download
                    if (status == 4 || status == 1 || status == 2) {
                        float downloaded = download.getDownloadedBytes();
                        float total = download.getTotalBytes();
                        // Float division gives the percentage: 512 of 2048 bytes shows 25.
                        bar.setProgress((int) (downloaded / total * 100));
                        mHolder.get().showDownloadPanel();
                        // Re-posts itself every 200 ms for as long as the status stays in the
                        // polling set.
                        sendEmptyMessageDelayed(0, 200);
                    } else {
                        // Any status outside the polling set counts as success unless it is
                        // STATUS_FAILED.
                        mHolder.get().hideDownloadPanel(status != DownloadManager.STATUS_FAILED);
                    }
                } else {
                    // A missing download record is treated as a failure.
                    mHolder.get().hideDownloadPanel(false);
                }
            } else {
                mHolder.get().hideDownloadPanel(true);
            }
        }
    }
}
