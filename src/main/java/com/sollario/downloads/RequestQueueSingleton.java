package com.sollario.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.downloads.cache.CacheEntryRequest;
import com.sollario.downloads.components.BaseError;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.downloads.components.TLSSocketFactory;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;
import com.sollario.utilities.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to download files to the app's persistent cache directory, and to get files that were downloaded or are in the cache,
 * through an easy to access singleton class.
 * 
 * Simple implemenation: RequestQueueSingleton.getInstance().download("http://urlToGo/image.jpg", requestListener);
 *
 * Upon a successful download the file can be read back from the file system with
 * RequestQueueSingleton.getInstance().getEntryFromDisk(file);
 *
 * To terminate a download prematurly call RequestQueueSingleton.getInstance().cancelDownload(url, listener);
 */
public class RequestQueueSingleton
{

	/** The Constant TAG. */
	protected static final String TAG = "RequestQueueSingleton";
	/**
	 * Reassigned once in initaliseMeOnce from the device class; it stays "androidMid" when the
	 * device is neither an extra-large tablet nor a phone.
	 */
	public static String DEVICE_TYPE = "androidPhone";
	/**
	 * Replaced by the device's density scale in initaliseMeOnce.
	 */
	public static float DENSITY = 1.0f;
	/**
	 * Timeouts in milliseconds passed to DefaultRetryPolicy: 5 s normally, 60 s when the
	 * connection is flagged slow.
	 */
	public static int DEFAULT_RETRYTIMEOUT = 5000;
	public static int DEFAULT_RETRYTIMEOUT_SLOW = 60000;

	/** The single instance. */
	protected static RequestQueueSingleton mInstance = null;

	/** The m request queue. */
	protected RequestQueue mRequestQueue, mBackgroundQueue;

	/** The m temp cache. */
	protected Cache mTempCache;
	protected Listeners.NetworkListener mNetworkListener;
	/**
	 * Started in initaliseMeOnce before any request can post to mOffUiHandler.
	 */
	protected HandlerThread mHandlerThread;
	protected Handler mOffUiHandler;

	/** The m perm cache. */
	protected BufferedDiskBasedCache mPermCache;
	/**
	 * Null until initaliseMeOnce runs. download needs it to check connectivity, and fileWasGood
	 * needs it for the default cache directory.
	 */
	protected Context mApplication;

	/** The m listeners. */
	protected final HashMap<String, ArrayList<Listeners.DownloadListener>> mListeners = new HashMap<String, ArrayList<Listeners.DownloadListener>>();

	/**
	 * Instantiates a new request queue singleton.
	 */
	private RequestQueueSingleton()
	{

	}

	/**
	 * Feed added to download.
	 *
	 * @param url
	 *            the url
	 */
	private void feedAddedToDownload(String url)
	{
		// Notifies every listener registered for the URL that the request was queued. The map
		// entry is kept.
		try
		{
			ArrayList<Listeners.DownloadListener> downloadListeners = mListeners.get(url);
			if (downloadListeners != null)
			{
				synchronized (downloadListeners)
				{
					for (Listeners.DownloadListener currentListener : downloadListeners)
					{
						currentListener.onAddedToDownloadQueue();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Feed failure.
	 *
	 * @param url
	 *            the url
	 * @param downloadError
	 *            the download error
	 */
	private void feedFailure(String url, BaseError downloadError)
	{
		// Each listener receives at most one terminal callback, because the URL's entry is removed
		// right after this notification. A later download of the same URL then starts with a fresh
		// list.
		try
		{
			synchronized (mListeners)
			{
				ArrayList<Listeners.DownloadListener> downloadListeners = mListeners.get(url);
				if (downloadListeners != null)
				{
					for (Listeners.DownloadListener currentListener : downloadListeners)
					{
						currentListener.onFailure(url, downloadError);
					}
				}
				mListeners.remove(url);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Feed success.
	 *
	 * @param url
	 *            the url
	 * @param fromCache
	 *            the from cache
	 * @param entry
	 *            the entry
	 */
	private void feedSuccess(String url, boolean fromCache, Cache.Entry entry)
	{
		// Same contract as feedFailure: notify every listener, then drop the URL's entry.
		try
		{
			synchronized (mListeners)
			{
				ArrayList<Listeners.DownloadListener> downloadListeners = mListeners.get(url);
				if (downloadListeners != null)
				{
					for (Listeners.DownloadListener currentListener : downloadListeners)
					{
						currentListener.onSuccess(url, fromCache, entry);
					}
				}
				mListeners.remove(url);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Gets the single instance of RequestQueueSingleton.
	 * 
	 * @return single instance of RequestQueueSingleton
	 */
	public static RequestQueueSingleton getInstance()
	{
		// Created lazily under the class lock. The instance is unusable for downloads until
		// initaliseMeOnce has run.
		synchronized (RequestQueueSingleton.class)
		{
			if (mInstance == null)
			{
				mInstance = new RequestQueueSingleton();
			}

			return mInstance;
		}
	}

	/**
	 * Handle feed failure.
	 *
	 * @param url
	 *            the url
	 * @param itself
	 *            the itself
	 * @param error
	 *            the error
	 */
	private void handleFeedFailure(final String url, final CacheEntryRequest itself, final VolleyError error)
	{
		try
		{
			if (Consts.isDebug)
			{
				Log.e(TAG, "Received error: " + url);
			}

			// Only 301 and 302 are followed. Other redirect codes, or a redirect with no usable
			// location, package items or listener, fall through to the cached-copy-or-failure step
			// at the end.
			if (error != null && error.networkResponse != null && (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302))
			{
				//URL has changed. Get new url from it!
				if (error.networkResponse.headers != null && error.networkResponse.headers.size() > 0)
				{
					Map<String, String> hNames = error.networkResponse.headers;
					String newUrl = "";
					// The lowercase "location" key is tried first; "Location" is used only when
					// that key is absent or maps to an empty value.
					if(hNames.containsKey("location"))newUrl = hNames.get("location");
					if(TextUtils.isEmpty(newUrl))newUrl = hNames.get("Location");

					if (!TextUtils.isEmpty(newUrl))
					{
						// The redirected request keeps the timeout the failed request ended with,
						// falling back to the 5 s default when the policy is not a
						// DefaultRetryPolicy.
						int currentTimeout = RequestQueueSingleton.DEFAULT_RETRYTIMEOUT;
						if (itself.getRetryPolicy() instanceof DefaultRetryPolicy)
						{
							DefaultRetryPolicy theStatedPolicy = (DefaultRetryPolicy) itself.getRetryPolicy();
							currentTimeout = theStatedPolicy.getCurrentTimeout();
						}

						int idx = 0;

						//Parameters stored with the original request: forceNetwork, shouldAddHeaders, tag
						Object[] mPkg = (Object[]) itself.getPackageItems();
						if(mPkg != null)
						{
							boolean forceNetwork = (boolean) mPkg[idx++];
							boolean shouldAddHeaders = (boolean) mPkg[idx++];
							String tag = (String)mPkg[idx++];

							Listeners.DownloadListener downloadListener = null;
							synchronized (mListeners)
							{
								ArrayList<Listeners.DownloadListener> mDownloadListeners = mListeners.get(url);
								// Only the first listener registered for the old URL is carried
								// over to the redirected download; the whole entry is removed, so
								// any other listeners for this URL get no further callback.
								if(mDownloadListeners != null)downloadListener = mDownloadListeners.get(0);
								mListeners.remove(url);
							}

							//Retry at the redirected location
							if(downloadListener != null)
							{
								download(newUrl, forceNetwork, shouldAddHeaders, currentTimeout, tag, downloadListener);
								return;
							}
						}
					}
				}
			}
			else if (error instanceof TimeoutError)
			{

				if (Consts.isDebug)
				{
					Log.w(TAG, "Timed out getting: " + url);
					Log.e(TAG,"isSlowConnection: " + NetworkHandler.isSlowConnection);

				}
				// Only the first timeout seen while the connection is not flagged slow gets a
				// retry. Once the flag is set, later timeouts skip this block and go straight to
				// the cached-copy-or-failure step, so each request is retried at most once until
				// the flag is cleared.
				if (!NetworkHandler.isSlowConnection)
				{
					NetworkHandler.setSlowConnection(true);
					//Check for a permanently cached copy
					Cache.Entry originalContains;
					synchronized (mPermCache)
					{
						originalContains = mPermCache.get(url);
					}
					if (originalContains == null)
					{
						if (Consts.isDebug)
						{
							Log.w(TAG, "[" + RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW + "] Trying again: " + url);
						}

						// The retry reuses the original success and failure listeners, so its
						// outcome comes back through this method and feedSuccess. The mListeners
						// entry is deliberately left in place so those listeners are still found.
						CacheEntryRequest originalRequest = new CacheEntryRequest(itself.getUrl(), itself.shouldAddHeaders(), itself.getCookies(), itself.getSuccessListener(), itself.getFailureListener());
						originalRequest.setShouldCache(false);
						originalRequest.setTag(itself.getTag());
						// One attempt with a 60 s timeout, no further retries and a backoff
						// multiplier of 1.0.
						originalRequest.setRetryPolicy(new DefaultRetryPolicy(RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW, 0, 1.0f));
						getRequestQueue().add(originalRequest);
						return;
					}
					else
					{
						feedSuccess(url, true, originalContains);
						return;
					}

				}
			}
			// Any error not handled above is served from the permanent cache when a copy with data
			// exists. Otherwise every listener for the URL gets the converted error.
			Cache.Entry entry = getPermCacheEntry(url);
			if (entry != null && entry.data != null)
			{
				feedSuccess(url, true, entry);
			}
			else
			{
				feedFailure(url, DownloadErrorHolder.volleyErrorToDownloadError(error));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds the to request queue.
	 *
	 * @param <T>
	 *            the generic type
	 * @param req
	 *            the req
	 */
	public <T> void addToRequestQueue(Request<T> req)
	{
		// Before initialisation the request is dropped. It is only logged, and only in debug
		// builds.
		if (mRequestQueue != null)
		{
			mRequestQueue.add(req);
		}
		else if (Consts.isDebug)
		{
			Log.e(TAG, "Cannot download anything! You haven\'t initalised the RequestQueue!!");
		}
	}

	/**
	 * Cancel all downloads.
	 */
	public void cancelAllDownloads()
	{
		try
		{
			// Iterate over a copy, cancelDownload removes entries from mListeners
			for (Map.Entry<String, ArrayList<Listeners.DownloadListener>> currentEntry : new HashMap<String, ArrayList<Listeners.DownloadListener>>(mListeners).entrySet())
			{
				ArrayList<Listeners.DownloadListener> downloadListeners = currentEntry.getValue();
				// Entries with an empty listener list are skipped and stay in mListeners.
				if (downloadListeners != null && downloadListeners.size() > 0)
				{
					cancelDownload(currentEntry.getKey(), downloadListeners.get(0));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Cancel download.
	 *
	 * @param url
	 *            the url
	 * @param listenerToCancel
	 *            the listener to cancel
	 */
	public void cancelDownload(String url, Listeners.DownloadListener listenerToCancel)
	{
		try
		{
			// Removing the URL's list means feedSuccess and feedFailure find nothing, so none of
			// its listeners are called after this, even if the request completes.
			if (listenerToCancel == null)
			{
				if (Consts.isDebug)
				{
					Log.e(TAG, "Cannot cancel download. No listener given");
				}
				return;
			}
			synchronized (mListeners)
			{
				mListeners.remove(url);
			}
			final String cancelUrl = url;
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter()
			{
				@Override
				public boolean apply(Request<?> request)
				{
					return TextUtils.equals(cancelUrl, request.getUrl());
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Cancels all downloads by TAG. If Tag is null uses url as it's tag.
	 * 
	 * @param url
	 * @param tag
	 */

	public void cancelDownload(String url, String tag)
	{
		try
		{
			// Mirrors the tag rule in download: a null tag means the request was tagged with its
			// URL.
			mRequestQueue.cancelAll((tag == null) ? url : tag);
			if (url != null)
			{
				synchronized (mListeners)
				{
					mListeners.remove(url);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param customRetryTimeout
	 *            the custom retry timeout
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, int customRetryTimeout, final Listeners.DownloadListener listener)
	{
		return download(url, false, true, customRetryTimeout, null, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, final Listeners.DownloadListener listener)
	{
		return download(url, false, true, (NetworkHandler.isSlowConnection) ? RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW : RequestQueueSingleton.DEFAULT_RETRYTIMEOUT, null, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param forceRefreshTag
	 *            the force refresh tag
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, String forceRefreshTag, final Listeners.DownloadListener listener)
	{
		return download(url, false, true, (NetworkHandler.isSlowConnection) ? RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW : RequestQueueSingleton.DEFAULT_RETRYTIMEOUT, forceRefreshTag, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param forceNetwork
	 *            the force network
	 * @param customRetryTimeout
	 *            the custom retry timeout
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, boolean forceNetwork, int customRetryTimeout, final Listeners.DownloadListener listener)
	{
		return download(url, forceNetwork, true, customRetryTimeout, null, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param forceNetwork
	 *            the force network
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, boolean forceNetwork, final Listeners.DownloadListener listener)
	{
		return download(url, forceNetwork, true, (NetworkHandler.isSlowConnection) ? RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW : RequestQueueSingleton.DEFAULT_RETRYTIMEOUT, null, listener);
	}

	/**
	 * Downloads the file at the given URL (if it's not already in the cache) into the files folder where the cache date lives (/data/data/\\.*\/cache).
	 * If the listener is "null" then nothing will happen with it. If you need to know if the file was already in the cache or just downloaded use the boolean "fromCache".
	 * If forceNetwork is true, it will go to the network regardless of whether it's in the cache or not.
	 *
	 * @param url
	 *            The URL of the file.
	 * @param forceNetwork
	 *            Should bypass the cache and always get from the network
	 * @param customRetryTimeout
	 *            the custom retry timeout
	 * @param listener
	 *            Called on a successful or failed download. The boolean "fromCache" reves if it was previously stored.
	 */
	public CacheEntryRequest download(String url, boolean forceNetwork, boolean shouldAddHeaders, int customRetryTimeout, final String forceRefreshTag, final Listeners.DownloadListener listener)
	{
		return download(url, forceNetwork, shouldAddHeaders, null, null, customRetryTimeout, forceRefreshTag, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param forceNetwork
	 *            the force network
	 * @param shouldAddHeaders
	 *            the should add headers
	 * @param forceRefreshTag
	 *            the force refresh tag
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, boolean forceNetwork, boolean shouldAddHeaders, String forceRefreshTag, final Listeners.DownloadListener listener)
	{
		return download(url, forceNetwork, shouldAddHeaders, (NetworkHandler.isSlowConnection) ? RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW : RequestQueueSingleton.DEFAULT_RETRYTIMEOUT, forceRefreshTag, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param forceNetwork
	 *            the force network
	 * @param shouldAddHeaders
	 *            the should add headers
	 * @param extras
	 *            the extras
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, boolean forceNetwork, boolean shouldAddHeaders, ArrayList<String> extras, final Listeners.DownloadListener listener)
	{
		return download(url, forceNetwork, shouldAddHeaders, null, extras, (NetworkHandler.isSlowConnection) ? RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW : RequestQueueSingleton.DEFAULT_RETRYTIMEOUT, null, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param forceNetwork
	 *            the force network
	 * @param shouldAddHeaders
	 *            the should add headers
	 * @param cookies
	 *            the cookies
	 * @param forceRefreshTag
	 *            the force refresh tag
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, boolean forceNetwork, boolean shouldAddHeaders, HashMap<String, String> cookies, String forceRefreshTag, final Listeners.DownloadListener listener)
	{
		return download(url, forceNetwork, shouldAddHeaders, cookies, null, (NetworkHandler.isSlowConnection) ? RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW : RequestQueueSingleton.DEFAULT_RETRYTIMEOUT, forceRefreshTag, listener);
	}

	/**
	 * Download.
	 *
	 * @param url
	 *            the url
	 * @param forceNetwork
	 *            the force network
	 * @param shouldAddHeaders
	 *            the should add headers
	 * @param cookies
	 *            the cookies
	 * @param customRetryTimeout
	 *            the custom retry timeout
	 * @param forceRefreshTag
	 *            the force refresh tag
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest download(String url, boolean forceNetwork, boolean shouldAddHeaders, HashMap<String, String> cookies, ArrayList<String> extras, int customRetryTimeout, final String forceRefreshTag, final Listeners.DownloadListener listener)
	{
		try
		{
			ThreadUtils.checkForUiThread();

			if (Consts.isDebug)
			{
				Log.d("Downloader", url + "");
			}

			//First check if it's in the cache, pull it out if it is
			Cache.Entry permCacheContains = null;
			// A slow connection overrides forceNetwork, so the permanent cache is always consulted
			// when the flag is set.
			if (!forceNetwork || NetworkHandler.isSlowConnection)
			{
				synchronized (mPermCache)
				{
					permCacheContains = mPermCache.get(url);
				}
				if (permCacheContains != null)
				{
					// A fresh entry, or any entry on a slow connection, is delivered synchronously
					// and null is returned because nothing was queued. A stale entry falls through
					// to the network but is kept as the offline fallback below.
					if (!permCacheContains.refreshNeeded() || NetworkHandler.isSlowConnection)
					{
						if (listener != null)
						{
							listener.onSuccess(url, true, permCacheContains);
						}
						return null;
					}
				}
			}

			//Add listener to current events array, so many things may have asked for this
			boolean alreadyPending = false;
			synchronized (mListeners)
			{

				ArrayList<Listeners.DownloadListener> mListener = mListeners.get(url);
				if (mListener != null)
				{
					alreadyPending = true;
					if (listener != null)
					{
						synchronized (mListener)
						{
							listener.onAddedToDownloadQueue();
							mListener.add(listener);
						}
					}
				}
				else
				{
					// An entry is created even when the listener is null, so the URL is recorded
					// as pending and feedSuccess or feedFailure will later clear it.
					ArrayList<Listeners.DownloadListener> mNewListener = new ArrayList<Listeners.DownloadListener>();
					if (listener != null)
					{
						mNewListener.add(listener);
					}
					mListeners.put(url, mNewListener);
				}

			}

			//Next step is to get it from the network and add the success/failure listener
			if (NetworkUtils.isConnected(mApplication))
			{
				final String theUrl = url;
				if (!alreadyPending)
				{
					feedAddedToDownload(theUrl);
				}
				CacheEntryRequest.CacheEntrySuccessListener myListener = new CacheEntryRequest.CacheEntrySuccessListener()
				{
					@Override
					public void onSuccess(final String url, final Cache.Entry entry)
					{
						try
						{
							// Results are posted to the single handler thread, so listener
							// callbacks for all URLs run one at a time there and never on the
							// thread that delivered the response.
							mOffUiHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										feedSuccess(url, false, entry);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				CacheEntryRequest.CacheEntryFailureListener myErrorListener = new CacheEntryRequest.CacheEntryFailureListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						error.printStackTrace();
					}

					@Override
					public void onErrorSFResponse(final String url, final CacheEntryRequest itself, final VolleyError error)
					{
						try
						{
							mOffUiHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										handleFeedFailure(url, itself, error);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};

				//Join the extras into one ';'-separated string
				StringBuilder sb = new StringBuilder();
				if(extras != null && extras.size()>0)
				{
					for(String current:extras)
					{
						sb.append(current);sb.append(";");
					}
					// Drops the trailing separator. For example, ["a", "b"] gives "a;" then "b;",
					// producing "a;b". With null or empty extras the string stays "".
					sb = new StringBuilder(sb.substring(0,sb.length()-1));
				}
				CacheEntryRequest currentRequest = new CacheEntryRequest(url, shouldAddHeaders, cookies, sb.toString(), myListener, myErrorListener);
				// Volley's own cache is bypassed. Entries reach the permanent cache only through
				// fileWasGood.
				currentRequest.setShouldCache(false);
				// When no tag is given the URL is the tag, which is what cancelDownload(url, null)
				// relies on.
				currentRequest.setTag(forceRefreshTag != null ? forceRefreshTag : url);
				// Timeout in milliseconds, zero retries and a backoff multiplier of 1.0, so each
				// request gets a single attempt.
				currentRequest.setRetryPolicy(new DefaultRetryPolicy(customRetryTimeout, 0, 1.0f));
				//Keep the request parameters so a redirect can be retried with them
				currentRequest.setPackageItems(forceNetwork, forceRefreshTag);
				getRequestQueue().add(currentRequest);
				return currentRequest;
			}
			else
			{
				stopListening(url, listener);
				// Offline: a stale cached copy with data still counts as success unless
				// forceNetwork was set.
				if (!forceNetwork)
				{
					if (permCacheContains != null && permCacheContains.data != null)
					{
						if (listener != null)
						{
							listener.onSuccess(url, true, permCacheContains);
						}
					}
					else
					{
						if (listener != null)
						{
							listener.onFailure(url, DownloadErrorHolder.DownloadError.NO_CONNECTION);
						}
					}
				}
				else
				{
					if (listener != null)
					{
						listener.onFailure(url, DownloadErrorHolder.DownloadError.NO_CONNECTION);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Download without adding headers.
	 *
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 * @return the cache entry request
	 */
	public CacheEntryRequest downloadWithoutHeaders(String url, final Listeners.DownloadListener listener)
	{
		return download(url, false, false, (NetworkHandler.isSlowConnection) ? RequestQueueSingleton.DEFAULT_RETRYTIMEOUT_SLOW : RequestQueueSingleton.DEFAULT_RETRYTIMEOUT, null, listener);
	}

	/**
	 * Enable connection checker.
	 */
	protected void enableConnectionChecker()
	{
		try
		{
			if (Consts.isDebug)
			{
				// Check runs as one 10 s attempt on the background queue. A success clears the
				// slow flag. A timeout re-arms the check while the device reports a connection, so
				// it polls about every 10 s. Any other error stops polling and leaves the flag
				// set.
				Log.w(TAG, "connection appears to be running slowly, activating " + (10) + "s check");
			}
			String connectionCheckUrl = mApplication.getString(R.string.urls_connectionCheck);
			CacheEntryRequest checkRequest = new CacheEntryRequest(connectionCheckUrl, false, null, new CacheEntryRequest.CacheEntrySuccessListener()
			{
				@Override
				public void onSuccess(final String url, final Cache.Entry entry)
				{
					try
					{
						if (Consts.isDebug)
						{
							Log.w(TAG, "connection ok at last");
						}
						NetworkHandler.setSlowConnection(false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, new CacheEntryRequest.CacheEntryFailureListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
				}

				@Override
				public void onErrorSFResponse(final String url, final CacheEntryRequest itself, final VolleyError error)
				{
					try
					{
						if (error instanceof TimeoutError)
						{
							if (Consts.isDebug)
							{
								Log.w(TAG, "Still no good connection");
							}
							if (NetworkUtils.isConnected(mApplication))
							{
								enableConnectionChecker();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			checkRequest.setShouldCache(false);
			checkRequest.setTag(connectionCheckUrl);
			checkRequest.setRetryPolicy(new DefaultRetryPolicy(10000*1, 0, 1.0f));
			getBackgroundQueue().add(checkRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Tells the cache to remove this entry from the TEMP cache so it doesnt load up again next time.
	 * Use this method for files that were downloaded from the network that fail any & all validation rules so it doesn't screw up next time.
	 *
	 * @param url
	 *            the url
	 */
	public void fileWasBad(String url)
	{
		// Only the temp cache is touched. A copy already promoted to the permanent cache stays
		// there.
		try
		{
			ThreadUtils.checkForUiThread();
			synchronized (mTempCache)
			{
				mTempCache.remove(url);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Tells the cache that this entry is 'good'.
	 *
	 * @param url
	 *            the url
	 * @param entry
	 *            the entry
	 */
	public void fileWasGood(String url, Cache.Entry entry)
	{
		fileWasGood(url, mApplication.getCacheDir(), entry);
	}

	/**
	 * File was good.
	 *
	 * @param url
	 *            the url
	 * @param pathToStore
	 *            the path to store
	 * @param entry
	 *            the entry
	 */
	public void fileWasGood(String url, File pathToStore, Cache.Entry entry)
	{
		try
		{
			// Stores into the permanent cache under the given directory. The one-argument overload
			// uses the app's cache directory.
			ThreadUtils.checkForUiThread();
			synchronized (mPermCache)
			{
				mPermCache.put(url, pathToStore, entry);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Gets the background queue.
	 *
	 * @return the background queue
	 */
	public RequestQueue getBackgroundQueue()
	{
		return mBackgroundQueue;
	}

	/**
	 * Gets the cache entry.
	 *
	 * @param file
	 *            the file
	 * @return the cache entry
	 */
	public Cache.Entry getEntryFromDisk(File file)
	{
		if (mPermCache == null)
		{
			return null;
		}
		else
		{
			return mPermCache.get(file);
		}

	}

	/**
	 * Gets the entry from disk.
	 * 
	 * @param url
	 *            the url
	 * @return the entry from disk
	 */
	public Cache.Entry getEntryFromDisk(String url)
	{
		if (mPermCache == null)
		{
			return null;
		}
		else
		{
			return getPermCacheEntry(url);
		}

	}

	/**
	 * Gets handler in case other parts need a handler.
	 * 
	 * @return the off UI thread handler
	 */
	public Handler getHandler()
	{
		return mOffUiHandler;
	}

	/**
	 * Gets the perm cache.
	 * 
	 * @return the perm cache
	 */
	public BufferedDiskBasedCache getPermCache()
	{
		return mPermCache;
	}

	/**
	 * Gets the perm cache entry.
	 *
	 * @param url
	 *            the url
	 * @return the perm cache entry
	 */
	public Cache.Entry getPermCacheEntry(String url)
	{
		// An empty URL returns null without a lookup. A null URL is passed on to the cache.
		if (mPermCache == null)
		{
			return null;
		}
		else if ("".equals(url))
		{
			return null;
		}
		else
		{
			synchronized (mPermCache)
			{
				return mPermCache.get(url);
			}
		}

	}

	/**
	 * Gets the request queue.
	 *
	 * @return the request queue
	 */
	public RequestQueue getRequestQueue()
	{
		return mRequestQueue;
	}

	/**
	 * Gets the temp cache entry.
	 *
	 * @param url
	 *            the url
	 * @return the temp cache entry
	 */
	public Cache.Entry getTempCacheEntry(String url)
	{
		if (mTempCache == null)
		{
			return null;
		}
		else if ("".equals(url))
		{
			return null;
		}
		else
		{
			synchronized (mTempCache)
			{
				return mTempCache.get(url);
			}
		}
	}

	/**
	 * Initalise me once.
	 *
	 * @param context
	 *            the context
	 * @param cacheRootDirectory
	 *            the root folder of the caches
	 */
	public void initaliseMeOnce(Context context, String cacheRootDirectory)
	{
		try
		{
			ThreadUtils.checkForUiThread();
			// Instantiate the cache
			if (mRequestQueue == null)
			{
				// Everything is created only when mRequestQueue is still null. A second call
				// leaves the first setup untouched.
				mHandlerThread = new HandlerThread(getClass().getSimpleName() + "HandlerThread");
				mHandlerThread.start();
				mOffUiHandler = new Handler(mHandlerThread.getLooper());

				mNetworkListener = new Listeners.NetworkListener()
				{
					@Override
					public void networkSlow(boolean isSlow)
					{
						if(isSlow)
						{
							try
							{
								enableConnectionChecker();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				};
				NetworkHandler.mListeners.add(mNetworkListener);

				// The permanent cache is the root folder and the temp cache is its "temp"
				// subfolder. Each is capped at 1073741824 bytes (1024 × 1024 × 1024, i.e. 1 GiB).
				File tempCacheFolder = new File(cacheRootDirectory + "/temp");
				File permCacheFolder = new File(cacheRootDirectory);
				mTempCache = new BufferedDiskBasedCache(tempCacheFolder, 1073741824);
				mTempCache.initialize();
				synchronized (mPermCache = new BufferedDiskBasedCache(permCacheFolder, 1073741824))
				{
					mPermCache.initialize();
				}

				// Instantiate the RequestQueue with the cache and network.
				TLSSocketFactory mSocketFactory = null;
				// If the TLS socket factory cannot be created, null is handed to the stack and
				// queue setup carries on.
				try
				{
					mSocketFactory = new TLSSocketFactory();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				CachedImageNetwork mNetwork = new CachedImageNetwork(new ProxiedHurlStack(null, mSocketFactory));

				// Both queues share the temp cache and the network. The numbers are Volley's
				// network dispatcher thread counts: 4 for downloads, 2 for background checks.
				mRequestQueue = new RequestQueue(mTempCache, mNetwork, 4);
				mBackgroundQueue = new RequestQueue(mTempCache, mNetwork, 2);

				//Set device params
				DEVICE_TYPE = "androidMid";
				if(DeviceUtils.isXLargeTablet(context))
				{
					DEVICE_TYPE = "androidTablet";
				}
				else if(DeviceUtils.isPhone(context))
				{
					DEVICE_TYPE = "androidPhone";
				}
				DENSITY = DeviceUtils.getScreenDensityScale(context);

				// Assigned before the queues start, so no request runs without a context.
				mApplication = context;

				// Start the queue
				mRequestQueue.start();
				mBackgroundQueue.start();
			}
			else
			{
				if (Consts.isDebug)
				{
					Log.e(TAG, "You\'re trying to initalize the RequestQueue yet it\'s not null anyway");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Checks if is perm cached.
	 *
	 * @param url
	 *            the url
	 * @return true, if is perm cached
	 */
	public boolean isPermCached(String url)
	{
		if (mPermCache == null)
		{
			return false;
		}
		else if ("".equals(url))
		{
			return false;
		}
		else
		{
			synchronized (mPermCache)
			{
				return mPermCache.hasEntry(url);
			}
		}
	}

	/**
	 * Stop listening for a perticular listener
	 *
	 * @param url
	 *            the url
	 * @param listenerToCancel
	 *            the listener to cancel
	 */
	public void stopListening(String url, Listeners.DownloadListener listenerToCancel)
	{
		try
		{
			// Removes just this listener. The request keeps running, and the list remains in
			// mListeners until a success or failure clears it.
			ArrayList<Listeners.DownloadListener> mDownloadListener;
			synchronized (mListeners)
			{
				mDownloadListener = mListeners.get(url);

			}
			if (mDownloadListener != null)
			{
				synchronized (mDownloadListener)
				{
					mDownloadListener.remove(listenerToCancel);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Trash caches.
	 */
	public void trashCaches()
	{
		// Clears both caches. Each clear runs under that cache's own lock, like every other access
		// here.
		if (mPermCache != null)
		{
			synchronized (mPermCache)
			{
				mPermCache.clear();
			}
		}

		if (mTempCache != null)
		{
			synchronized (mTempCache)
			{
				mTempCache.clear();
			}
		}
	}

}
