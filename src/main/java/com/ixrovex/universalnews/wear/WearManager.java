/*
 * Connects the phone app to a paired wearable through the Wearable Data Layer. It pushes article
 * summaries, with optional square cover images, to the watch, and it reacts to command items the
 * watch writes under /command by opening, saving, reading aloud or stopping an article. To read
 * aloud, it loads the article in the background, checks the subscription through AuthManager, and
 * splits the body into sentences for TextToSpeech. While reading it shows an ongoing notification
 * with id 13002 and writes /reading_aloud and /aloud_complete items to mark the start and end of
 * playback. A single instance, built from the application context, owns the engine and shares a
 * static GoogleApiClient with the static put helpers. handleOnCreateApiClient must run before
 * handleOnStartApiClient or any put, and reading waits until onInit marks the engine ready.
 */
package com.ixrovex.universalnews.wear;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.text.Html;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.ImageLoader.ImageCache;
import com.android.volley.toolbox.tribune.ImageLoader.ImageContainer;
import com.android.volley.toolbox.tribune.ImageLoader.ImageListener;
import com.android.volley.toolbox.tribune.Volley;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.ixrovex.authentication.management.AuthListener;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.GlobalExecutor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages all wearable communications
 * 
 * @see OnInitListener
 * @see DataApi.DataListener
 */
@SuppressLint("NewApi")
public final class WearManager implements 
	OnInitListener, DataApi.DataListener, MessageApi.MessageListener
{
	// Volatile instance of this WearManager
	private static volatile WearManager sInstance;

	private final Context mContext;

	/**
	 * Static, so the activity given to setRetryActivity is kept across calls and hosts the
	 * resolution dialog when a connection fails.
	 */
	private static Activity mActivity = null;
	/**
	 * True while a connection error resolution is in progress, or after a failure that had no
	 * resolution. While it is set, handleOnStartApiClient does not connect.
	 */
	private boolean mResolvingError;
	private TextToSpeech mTextToSpeech;
	/**
	 * Set only by onInit. Speaking, pauses, stopping and readArticle all check it, so nothing is
	 * queued before the engine is ready.
	 */
	private boolean mTTSReady = false;

	/**
	 * Static and shared with the static put helpers, which use it without checking the connection.
	 * It is replaced each time handleOnCreateApiClient runs.
	 */
	private static GoogleApiClient mGoogleApiClient;

	private static ImageLoader mImageLoader;

	/**
	 * Set true in onConnected; nothing in this class sets it back to false.
	 */
	public boolean isConnected = false;
	
	/**
	 * One fifth of the maximum heap, in kilobytes, to match the units of BitmapLruCache.sizeOf.
	 * For example, a 256 MB heap gives 262144 / 5 = 52428 KB.
	 */
	private static final int IMAGE_CACHE_SIZE_IN_KB = 
	(int) (Runtime.getRuntime().maxMemory() / 1024 / 5);

	/**
	 * Article id waiting for the text-to-speech engine. readArticle sets it when the engine is not
	 * ready, onInit replays it, and handleReadCommand clears it.
	 */
	private String mPendingReadP2pId = "";
	
	/**
	 * Id and time of the last accepted watch command. Open, save and read use both to drop a
	 * repeat of the same id within TWO_SECONDS; stop uses only the time.
	 */
	String lastReceivedP2pId = "";
	long lastTime = -1;
	long TWO_SECONDS = 2 * 1000;

	/**
	 * Internal LRU Cache class
	 *
	 * 
	 * @see LruCache
	 * @see ImageCache
	 */
	private class BitmapLruCache extends LruCache<String, Bitmap> 
		implements ImageCache
	{
		public BitmapLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}

		/*
		 * Size of a bitmap in kilobytes
		 */
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			// Counted in kilobytes so the total matches the max size passed in from
			// IMAGE_CACHE_SIZE_IN_KB. A 200 by 100 ARGB_8888 bitmap is 80000 bytes and counts as
			// 78.
			return value.getByteCount() / 1024;
		}
	}

	@SuppressLint("NewApi")
	private class LoadAndReadArticleTask extends AsyncTask<String, Void, ContentItem>{
		/**
		 * Written from the AuthListener callbacks. onPostExecute sees true only if onAuthSuccess
		 * ran before doInBackground returned.
		 */
		boolean authorized = false;

		@Override
		protected ContentItem doInBackground(String... p2pIds) 
		{
        // Runs off the main thread and fetches the full article for the id. The item may be null
        // or have an empty body, and in either case nothing is read.
        ContentItem item = DSWebCacheInterface.PullSingleContentItem(mContext, 
          p2pIds[0],
          String.valueOf(1000001), 
          0,
          0,
          "full",
          "Article,BlogPost,Columnist,Column", 
          true, 
          "&tax_include=true&include_related=false", 
          true);

        if(item != null && 
           item.get_body() != null &&
           item.get_body().length() > 0) 
        {
          AuthManager.Instance.isAuthorized(
            mContext,
            item.get_content_id(),
            item.getWeb_url(),
            item.getSubscription_type(),
            item.getSource_type(),
            new AuthListener(){
              @Override
              public void onAuthFailure(AuthManager.AuthType authType, Fragment currentFragment)
              {
                // Speaks a fixed message instead of the article. No notification is shown and no
                // /reading_aloud item is written.
                readText("This is a premium story, you are not subscribed.");
              }

              @Override
              public void onAuthSuccess()
              {
                // All sentences are queued first, and only then is the watch told that reading
                // started.
                authorized = true;
                readText(item.get_body());

                putNotifyReadingAloud();
              }

              @Override
              public void onAuthDismiss()
              {}
            });
        }

        return item;
      }

      @Override
      protected void onPostExecute(ContentItem item){
        // authorized becomes true only inside the branch that checked item for null, so item is
        // non-null here.
        if(authorized) {
          showStopPlaybackNotification(item.get_title());
        }
      }
  }

  /**
   * Setup Wearable instance
   * 
   * @param context Context of the receiver
   */
  private WearManager(Context context){
    // The application context keeps this long-lived singleton from holding on to an activity or
    // service.
    mContext = context.getApplicationContext();

    RequestQueue requestQueue = Volley.newRequestQueue(mContext);

    // Cover images fetched for the watch are cached in memory up to IMAGE_CACHE_SIZE_IN_KB.
    mImageLoader = new ImageLoader(requestQueue, 
      new BitmapLruCache(IMAGE_CACHE_SIZE_IN_KB));
  }

  /**
   * Create an asset image from a bitmap
   * 
   * @param bitmap The bitmap image
   * @return the created asset
   */
  private static Asset createAssetFromBitmap(Bitmap bitmap) {
    // Returns null for a missing bitmap; putIndexedArticleData only calls this with a non-null
    // one.
    if(bitmap == null){
      return null;
    }

    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument has no effect. The whole encoded image becomes the
    // asset bytes.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
    return Asset.createFromBytes(byteStream.toByteArray());
  }

  /**
   * Crop center of an image
   * 
   * @param bitmap The image to crop
   * @return the cropped image
   */
  private static Bitmap getCroppedCenter(Bitmap bitmap){
    // Takes the largest centered square. A 400 by 300 image gives val = 200 - 150 = 50, so a 300
    // by 300 crop starts at x 50. A 300 by 400 image gives a 300 by 300 crop starting at y 50.
    if(bitmap.getWidth() >= bitmap.getHeight()){
      int val = (bitmap.getWidth()/2)-(bitmap.getHeight()/2);

      bitmap = Bitmap.createBitmap(bitmap, val, 0, bitmap.getHeight(), bitmap.getHeight());
    } else{
      int val = (bitmap.getHeight()/2)-(bitmap.getWidth()/2);

      bitmap = Bitmap.createBitmap(bitmap, 0, val, bitmap.getWidth(), bitmap.getWidth());
    }

    return bitmap;
  }

  /**
   * Instances of the singleton WearManager class 
   * 
   * @param context The initializing context
   * @return an instance of this WearManager
   */
  public static WearManager getInstance(Context context)
  {
    // Double-checked locking on the volatile field means only one instance is built, even with
    // concurrent callers. The context from the first call is the one kept.
    if(sInstance == null){
      synchronized(WearManager.class){
        if(sInstance == null){
          sInstance = new WearManager(context.getApplicationContext());
        }
      }
    }

    return sInstance;
  }

	private void handleOpenCommand(String p2pId){
		// Drops the open if the same id, ignoring case, was accepted less than two seconds ago. A
		// repeat at 1500 ms is ignored, while one at 2000 ms launches again.
		long current = new Date().getTime();

		if(p2pId.equalsIgnoreCase(lastReceivedP2pId) && current - lastTime < TWO_SECONDS){
			return;
		}

		lastReceivedP2pId = p2pId;
		lastTime = current;

		//Launch App
		Intent startIntent = new Intent(mContext, MainActivity.class);
		startIntent.putExtra("p2pid-key", 
			p2pId);
		startIntent.putExtra("source-key", 
      "src-wearable");
    // Needed because mContext is the application context, not an activity.
    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(startIntent);
	}

	private void handleReadCommand(String p2pId){
		// Cleared on entry; if the engine is still not ready, readArticle stores the id again.
		mPendingReadP2pId = "";

		long current = new Date().getTime();
		// Uses the same two-second rule as open, but the id and time are recorded only when the
		// engine is ready. That way a read that had to wait is not blocked when onInit replays it.
		if(p2pId.equalsIgnoreCase(lastReceivedP2pId) == false || current - lastTime >= TWO_SECONDS){
			if(mTTSReady){
				lastReceivedP2pId = p2pId;
				lastTime = current;
			} 

			readArticle(p2pId);
		}
	}

	private void handleSaveCommand(String p2pId){
		long current = new Date().getTime();

		if(p2pId.equalsIgnoreCase(lastReceivedP2pId) && current - lastTime < TWO_SECONDS){
			return;
		}

		lastReceivedP2pId = p2pId;
		lastTime = current;

		//Launch Save Action
		Intent pIntent = new Intent(mContext.getString(R.string.deep_link_save_article_action));
		// The save broadcast carries the id under "p2pId", the same extra name used by the actions
		// from getWearableActions.
		pIntent.putExtra("p2pId", p2pId);

		mContext.sendBroadcast(pIntent);
	}

	private void handleStopCommand(){
		long current = new Date().getTime();

		// Ignores the id. Any command accepted less than two seconds ago, including a read or a
		// save, suppresses a stop.
		if(current - lastTime >= TWO_SECONDS){
			lastTime = current;
		} else{
			return;
		}

		stopTextPlayback();
	}

	/**
	 * Convert html text into string data
	 * 
	 * @param html the html to be converted
	 * @return the converted string
	 */
	@SuppressWarnings("deprecation")
	public static String html2text(String html) {
		// Html.fromHtml drops tags and decodes entities, so article markup is not spoken.
		return Html.fromHtml(html).toString();
	}

	/**
	 * Play a section of text
	 * 
	 * @param text the text to make audible 
	 */
	@SuppressWarnings("deprecation")
	private void playText(String text){
		text = html2text(text);

		if(mTTSReady){
			// Above API 20 the bundle form of speak is used. Older versions pass the stream and
			// utterance id through the deprecated map and play on the notification stream.
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH){
				setDismisOnFinishListener();

				// QUEUE_ADD appends, so sentences play in order after anything already queued.
				// Every sentence uses the same utterance id.
				mTextToSpeech.speak(text,TextToSpeech.QUEUE_ADD, null, "messageID");
			} else {
				HashMap<String, String> ttsHashMap = new HashMap<String, String>();
				ttsHashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
				ttsHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");

				setDismisOnFinishListener();

				mTextToSpeech.speak(text,TextToSpeech.QUEUE_ADD, ttsHashMap);
			}
		}
	}

	private static void putIndexedArticleData(String articleTitle, String articleBrief, 
    Bitmap coverImage, String p2pId, String date, int index, boolean isPremium) 
  {
    // The millisecond timestamp makes each path unique, so every send is a new item even when the
    // content repeats. The index keeps articles sent in the same millisecond apart.
    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/article" + "/" +
      Long.toString(new Date().getTime()) + "/" + index);

    putDataMapRequest.setUrgent();

    DataMap putDataMap = putDataMapRequest.getDataMap();

    putDataMap.putString("wearable_title_key", articleTitle);
    putDataMap.putString("wearable_brief_key", articleBrief);

    if(coverImage != null){
      // Cropped to a square before encoding.
      coverImage = getCroppedCenter(coverImage);
      Asset coverImageAsset = createAssetFromBitmap(coverImage);
      putDataMap.putAsset("wearable_image_key", coverImageAsset);
    }
    putDataMap.putString("wearable_p2pid_key", p2pId);
    putDataMap.putString("wearable_date_key", date);
    putDataMap.putBoolean("wearable_premium_key", isPremium);

    PutDataRequest request = putDataMapRequest.asPutDataRequest();
    request.setUrgent();

    // Deletes any item at this exact URI before the new one is put.
    Wearable.DataApi.deleteDataItems(mGoogleApiClient, request.getUri());
    PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
      .putDataItem(mGoogleApiClient, request);
    pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
      @Override
      public void onResult(DataApi.DataItemResult dataItemResult) {
          if (!dataItemResult.getStatus().isSuccess()) {

          } else {

          }
      }
    });
  }

	private static void putNotifyReadingAloud(){
		// Carries no data; the timestamped path alone signals that reading started.
		PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/reading_aloud" + "/" + Long.toString(new Date().getTime()));
		PutDataRequest request = putDataMapRequest.asPutDataRequest();
		request.setUrgent();

		PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
				.putDataItem(mGoogleApiClient, request);
		pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
			@Override
			public void onResult(DataApi.DataItemResult dataItemResult) {
				if (!dataItemResult.getStatus().isSuccess()) {

				} else {

				}
			}
		});
	}

	private static void putReadAloudComplete(){
		// Carries no data. It signals that reading ended, and is written from the utterance
		// listener and from stopTextPlayback.
		PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/aloud_complete" + "/" + Long.toString(new Date().getTime()));
		PutDataRequest request = putDataMapRequest.asPutDataRequest();
		request.setUrgent();

		PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
				.putDataItem(mGoogleApiClient, request);
		pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
			@Override
			public void onResult(DataApi.DataItemResult dataItemResult) {
				if (!dataItemResult.getStatus().isSuccess()) {

				} else {

				}
			}
		});
	}

	/**
	 * Read a block of text to convert
	 * 
	 * @param text The textual content to convert
	 */
	private void readText(String text){
		// Matches one sentence at a time. A match starts at a character that is neither a space
		// nor a terminator, and ends at . ! or ? (plus an optional closing quote) followed by
		// whitespace or a line end. So "It rose 3.5 percent. Then fell." yields "It rose 3.5
		// percent." and "Then fell.", because the first dot is followed by a digit.
		String patternStr = "[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s|$)";

		// MULTILINE lets $ match at each line end, so a line without final punctuation still ends
		// a sentence.
		Pattern pattern = Pattern.compile(patternStr, Pattern.MULTILINE | Pattern.COMMENTS);
		Matcher matcher = pattern.matcher(text);

		while(matcher.find()){
			// Each sentence is queued, followed by a one-second silence.
			playText(matcher.group());
			insertPause();
		}
	}

	/**
	 * Installed before every speak call, replacing the previous listener.
	 */
	private void setDismisOnFinishListener(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener(){
				@Override
				public void onDone(String utteranceId) {
					new Thread(){
						@Override
						public void run(){
							try {
								// Every sentence reports done on its own. The one-second wait plus
								// the isSpeaking check mean notification 13002 is cleared and
								// /aloud_complete sent only when the engine is no longer speaking.
								sleep(1000);

								if(mTextToSpeech.isSpeaking() == false){
									NotificationManager notificationManager =
											(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
									notificationManager.cancel(13002);

									putReadAloudComplete();

								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

				}

				@Override
				public void onError(String utteranceId) {
					
				}

				@Override
				public void onStart(String utteranceId) {
					
				}
			});

		} else{
			// Older versions have no progress listener. Here the notification is cleared after
			// each completed utterance, without the wait.
			mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

				@Override
				public void onUtteranceCompleted(String utteranceId) {
					NotificationManager notificationManager =
							(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(13002);

					putReadAloudComplete();
				}
			});
		}
	}

	private void showStopPlaybackNotification(String title){
		Intent pIntent = new Intent(mContext.getString(R.string.deep_link_stop_article_action));
		// Request code 0 with FLAG_UPDATE_CURRENT means a single stop intent is reused across
		// notifications.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Create the action:
		NotificationCompat.Action action =
        new NotificationCompat.Action.Builder(
          R.drawable.ic_media_stop, "Stop Reading It to Me", pi)
          .build();

		// The app name from the tracking module's resources is the notification title; the article
		// title goes in the text.
		String articleTitle = mContext.getResources().getString(com.ixrovex.tracking.R.string.app_name);

		NotificationCompat.Builder builder =
        new NotificationCompat.Builder(mContext)
          .setContentText("Reading " + title)
          .setContentTitle(articleTitle)
          .setSmallIcon(R.drawable.notification_icon)
          .addAction(action);

		NotificationManager notificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = builder.build();
		// Assignment replaces the builder's flags, leaving only ongoing, so the notification
		// cannot be swiped away. cancel(13002) removes it when reading ends or is stopped.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		notificationManager.notify(13002, notification);
	}

	/**
	 * Initialize wearable communications
	 */
	private void wearableConnectionSetup(){
		mGoogleApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

          @Override
          public void onConnected(Bundle connectionHint) {
            isConnected = true;

            // Once connected, the singleton registers itself for messages and data, so data
            // changes arrive here directly as well as through ListenerService.
            Wearable.MessageApi.addListener(mGoogleApiClient, sInstance);
            Wearable.DataApi.addListener(mGoogleApiClient, sInstance);

            MainActivity.checkTTSPromptInstall();
          }

          @Override
          public void onConnectionSuspended(int cause) {
          }
			}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

				// Called whenever the API client fails to connect.
				@Override
				public void onConnectionFailed(ConnectionResult result) {
					// Only one resolution runs at a time. A failure without a resolution sets the
					// flag, so handleOnStartApiClient stops connecting until the flag is cleared.
					if (!mResolvingError){
						if (result.hasResolution()) {
							try {
								mResolvingError = true;
								// Request code 1 is the code handleGoogleApiClientActivityResult
								// checks for.
								result.startResolutionForResult(mActivity, 1);
							} catch (IntentSender.SendIntentException e) {
								// If the resolution intent cannot be sent, the client simply
								// connects again.
								mGoogleApiClient.connect();
							}
						} else {
							mResolvingError = true;
						}
					}
				}
			}).addApi(Wearable.API).build();
	}

  public void checkTTSPromptInstall(final Activity activity)
  {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... args) {
          // await blocks, which is why this work runs on the shared executor rather than the main
          // thread.
          NodeApi.GetConnectedNodesResult nodes = Wearable
            .NodeApi.getConnectedNodes(mGoogleApiClient).await();
          return nodes.getNodes().size();
      }

      @Override
      protected void onPostExecute(Integer result) {
          Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
          // Request code 2020 identifies this check in the activity's onActivityResult.
          activity.startActivityForResult(installIntent, 2020);
      }
    }.executeOnExecutor(GlobalExecutor.getInstance(mContext).getExecutor());
  }

	/**
	 * Instances of the singleton GoogleApiClient
	 * 
	 * @return an instance of the GoogleApiClient
	 */
	public GoogleApiClient getGoogleApiClient(){
		return mGoogleApiClient;
	}

  /**
   * 
   * @param articleTitle Title of the selected article
   * @param p2pId ID assigned to the selected article
   * @return wearables actions
   */
  public List<Action> getWearableActions(String articleTitle, String p2pId){
    Intent pIntent = new Intent(mContext.getString(R.string.deep_link_read_article_action));
    pIntent.putExtra("p2pId", p2pId);
    // Intents that differ only in extras match each other, so the p2pId's hash is used as the
    // request code to keep each article's read and save actions separate.
    int requestCode = p2pId == null ? 0 : p2pId.hashCode();
    PendingIntent pi = PendingIntent.getBroadcast(mContext, requestCode, pIntent, 
      PendingIntent.FLAG_UPDATE_CURRENT);
 
    // Create the action:
    Action listenAction =
        new NotificationCompat.Action.Builder(
            R.drawable.ic_read_it_to_me,
            mContext.getString(R.string.deep_link_read_title), pi)
                .build();

    //Create Save Action
    Intent sIntent = new Intent(mContext.getString(R.string.deep_link_save_article_action));
    sIntent.putExtra("p2pId", p2pId);
    // Uses the same request code as the read action, but the different action string keeps the two
    // pending intents separate.
    PendingIntent si = PendingIntent.getBroadcast(mContext, requestCode, sIntent, 
      PendingIntent.FLAG_UPDATE_CURRENT);

    // Create the action:
    Action saveAction =
        new NotificationCompat.Action.Builder(
            R.drawable.ic_unsaved,
            mContext.getString(R.string.deep_link_save_title), si)
                .build();

    List<Action> actionList = new ArrayList<Action>();
    // Save comes first, then read.
    actionList.add(saveAction);
    actionList.add(listenAction);

    return actionList;
  }
	
	/**
	 * Handle Google API Client activity results
	 * 
	 * @param requestCode Activity result request code
	 * @param resultCode Activity result code
	 */
	public void handleGoogleApiClientActivityResult(int requestCode, int resultCode){
		if (requestCode == 1) {
			// Cleared for any result, so even a cancelled resolution lets a later
			// handleOnStartApiClient connect again.
			mResolvingError = false;
			if (resultCode == Activity.RESULT_OK) {
				// Avoids a second connect while one is in progress or already done.
				if (!mGoogleApiClient.isConnecting() &&
						!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}
	
	/**
	 * Called upon createApiClient
	 * 
	 * @param savedInstanceState The saved instance state bundle
	 */
	public void handleOnCreateApiClient(Bundle savedInstanceState){
		// Restores the flag from the saved-state key "resolving_error"; a null bundle means false.
		mResolvingError = savedInstanceState != null
				&& savedInstanceState.getBoolean("resolving_error", false);

		// Builds a new client on every call, replacing the shared one, so this must run before
		// handleOnStartApiClient.
		wearableConnectionSetup();
	}
	
	/**
	 * Called upon API client destroy
	 */
	public void handleOnDestroyApiClient(){
	}
	
	/**
	 * Called when init API client
	 */
	public void handleOnStartApiClient(){
		if (!mResolvingError) {
			// The connection completes asynchronously; listeners are registered in onConnected.
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Initialize TextToSpeech
	 * 
	 */
	public void initTextToSpeech(){
		// Readiness arrives later, through onInit on this instance.
		mTextToSpeech = new TextToSpeech(mContext.getApplicationContext(), this);
	}
	
	/**
	 * Insert a pause during TTS reading
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void insertPause(){
		if(mTTSReady){
			// Appends 1000 ms of silence to the queue after the current sentence.
			mTextToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
		}
	}
	
	/**
	 * Flag to control error resolution
	 * 
	 * @return true if in the middle of resolving an error
	 */
	public boolean isResolvingError(){
		return mResolvingError;
	}
	
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			switch(event.getType()){
			case DataEvent.TYPE_CHANGED:
				// Only changed items at path /command are handled; deletions and other paths are
				// ignored.
				if (event.getDataItem().getUri().getPath().equals("/command")) {
					DataItem dataThatIsChanged = event.getDataItem();
					DataMapItem mapThatIsChanged = DataMapItem.fromDataItem(dataThatIsChanged);
					String command = mapThatIsChanged.getDataMap().getString("command");
					String p2pId = mapThatIsChanged.getDataMap().getString("p2p_id");

					// Commands are matched by prefix, and a command matching none of these is
					// ignored.
					if(command.startsWith("save")){
						handleSaveCommand(p2pId);
					} else if(command.startsWith("open")){
						handleOpenCommand(p2pId);
					} else if(command.startsWith("read_article")){
						handleReadCommand(p2pId);
					} else if(command.startsWith("get_articles")){
						UniversalNewsApplication.sendArticlesToWearable();
					} else if(command.startsWith("stop_reading_it")){
						handleStopCommand();
					}
				}
				break;
			case DataEvent.TYPE_DELETED:
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {			
			try{
				// A language failure is swallowed and does not stop the engine from being marked
				// ready.
				mTextToSpeech.setLanguage(Locale.US);
			} catch(IllegalArgumentException exception){}
			
			mTTSReady = true;

			// Replays a read that was requested before the engine was ready.
			if(mPendingReadP2pId.length() > 0){
				handleReadCommand(mPendingReadP2pId);
			}
		} else {
			mTTSReady = false;
		}
	}
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		
	}
	
	public void readArticle(final String p2pId){
		if(mTTSReady){
			AuthManager.Instance.init(mContext.getApplicationContext(), 
        new AuthManager.CompletionListener(){
				@Override
				public void onCompletion(AuthManager.AuthResponse response, String message)
				{
					// These exclusions are added once AuthManager init completes, before the
					// article task starts.
					AuthManager.Instance.addPaywallExclusion("photogallery");
			    AuthManager.Instance.addPaywallExclusion("embeddedvideo");
			    AuthManager.Instance.addPaywallExclusion("premiumvideo");
			    AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");

			    if(TextUtils.isEmpty(p2pId) == false){
		  			// "-story" is removed before the fetch, so "12345-story" is requested as
		  			// "12345". An empty or null id fetches nothing.
		  			new LoadAndReadArticleTask()
		  				.execute(p2pId.replace("-story",""));
		  		}
				}
			});
		} else{
			// Starts the engine and remembers the id; onInit later replays it through
			// handleReadCommand.
			initTextToSpeech();

			mPendingReadP2pId = p2pId;
		}
	}
	
	/**
	 * Send Article content to Android Wearable
	 * 
	 * @param index Index of the article in the list
	 */
	public void sendIndexedArticleToWearable(final String articleTitle, 
    final String articleBrief, final String p2pId, final String date, final int index, 
    final boolean isPremium) 
  {
    // Sends the article without an image.
    putIndexedArticleData(articleTitle, articleBrief, null, p2pId, date, index, isPremium);
  }

	public void sendIndexedArticleWithImageToWearable(final String articleTitle, 
    final String articleBrief, final String articleCover, final String p2pId, 
    final String date, final int index, final boolean isPremium) 
  {
    // An empty cover URL sends nothing at all; sendIndexedArticleToWearable handles articles
    // without a cover.
    if (!TextUtils.isEmpty(articleCover)) {
      ImageListener imageListener = new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError err) {
          // A failed image load still sends the article, just without the image.
          putIndexedArticleData(articleTitle, articleBrief, null, p2pId, date, index,
            isPremium);
        }

        @Override
        public boolean onResponse(ImageContainer imgCont, boolean instantResponseSent) {
          // Send the image with the article only when one was loaded
          if (imgCont.getBitmap() == null) {
            putIndexedArticleData(articleTitle, articleBrief, null, p2pId, date, index,
              isPremium);
          } else {
            Bitmap coverImage = imgCont.getBitmap();

            putIndexedArticleData(articleTitle, articleBrief, coverImage, p2pId, date, index,
              isPremium);
          }

          return false;
        }

      };

      // The result, image or error, arrives through the listener above.
      mImageLoader.get(articleCover, imageListener);
    }
  }
	
	/**
	 * Basic setup of an Android Activity
	 * 
	 * @param activity The Activity to be started
	 * @param savedInstanceState The saved state bundle
	 */
	public void setRetryActivity(Activity activity, Bundle savedInstanceState){
		// Stored in a static field and used as the host for connection error resolution.
		mActivity = activity;

		// Follows the same saved-state rule as handleOnCreateApiClient.
		mResolvingError = savedInstanceState != null && 
		savedInstanceState.getBoolean("resolving_error", false);
		
	}
	
	/**
	 * Stop the text playback immediately
	 * 
	 */
	public void stopTextPlayback(){
		if(mTTSReady && mTextToSpeech != null){
			// stop drops everything queued, including pending sentences and pauses.
			int success = mTextToSpeech.stop();

			// Only a successful stop clears notification 13002 and tells the watch that reading is
			// complete.
			if(success == TextToSpeech.SUCCESS){
				NotificationManager notificationManager =
						(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(13002);

				putReadAloudComplete();
			}
		}
	}
}
