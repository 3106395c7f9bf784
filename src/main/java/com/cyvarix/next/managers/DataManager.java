/*
 * Loads content items, section layouts, the section list, the front page list and search results
 * on a shared thread pool, and reports each result to a listener on the main thread through
 * AsyncTask callbacks. Content and section lookups try a five-minute in-memory cache, then the
 * on-disk store, then the network, and write network results back to memory and disk. Most loaders
 * return a Cancellable that holds the task weakly. The front page order is saved to preferences as
 * position-prefixed strings by persistFrontPageItemsOrder and read back by getFrontPageItems.
 * Callers reach everything through getInstance, which must run before any other call.
 */
package com.cyvarix.next.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.tribune.Volley;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.DSContentFeedParsing;
import com.cyvarix.next.data.DSJSONObjectMapping;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.R;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.cyvarix.next.interfaces.ContentCompletionListener;
import com.cyvarix.next.interfaces.SectionsCompletionListener;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataManager
{
	// Reference to itself
	private static DataManager mInstance = null;

	// App Context - must be app context!
	private static Context mContext;
	private RequestQueue mRequestQueue;

	// Executor to handle asynctasks
	private ThreadPoolExecutor mExecutor;

	// Caches
	private LruCache<String, CacheItem> mContentCache;
	/**
	 * Raw section layout JSON keyed by section id, with at most 10 entries.
	 */
	private LruCache<String, CacheItem> mFeedCache;

	public enum DataSource
	{
		DISK, CACHED_NETWORK, NETWORK
	};

	/**
	 * Wraps a cached value together with the time it was created, which getCacheItem uses to
	 * expire it after five minutes.
	 */
	private class CacheItem
	{
		private long cacheTimeInMillis = System.currentTimeMillis();
		private Object obj;

		CacheItem(Object o)
		{
			obj = o;
		}

		public ContentItem getContentItem()
		{
			return (obj instanceof ContentItem) ? (ContentItem) obj : null;
		}

		public String getFeed()
		{
			return (obj instanceof String) ? (String) obj : null;
		}

		public long getCacheTime()
		{
			return cacheTimeInMillis;
		}
	}

	/**
	 * Handle that lets a caller stop a running load. The weak reference means the handle does not
	 * keep a finished task in memory.
	 */
	public static class Cancellable
	{
		private WeakReference<AsyncTask> weakAsyncTask = null;

		Cancellable(AsyncTask asyncTask)
		{
			weakAsyncTask = new WeakReference<AsyncTask>(asyncTask);
		}

		public void cancel()
		{
			AsyncTask asyncTask = weakAsyncTask.get();

			if (asyncTask != null && !asyncTask.isCancelled())
			{
				// Passing true interrupts the worker thread. isCancelled() then returns true
				// inside doInBackground, and AsyncTask calls onCancelled instead of onPostExecute.
				asyncTask.cancel(true);
			}
		}
	}

	private DataManager(Context context)
	{
		// mContext must be set before getRequestQueue runs, because that call builds the queue
		// from it.
		mContext = context.getApplicationContext();
		mRequestQueue = getRequestQueue();

		mContentCache = new LruCache<String, CacheItem>(30);
		mFeedCache = new LruCache<String, CacheItem>(10);
		mExecutor = new ThreadPoolExecutor(50, 50, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * Routes the value by type: a String goes to the feed cache and a ContentItem to the content
	 * cache. Any other type, a null value or an empty key is silently ignored.
	 */
	private synchronized void addItemToCache(String name, Object obj)
	{
		if (!TextUtils.isEmpty(name) && obj != null)
		{
			if (obj instanceof String)
			{
				mFeedCache.put(name, new CacheItem(obj));
			}
			else if (obj instanceof ContentItem)
			{
				mContentCache.put(name, new CacheItem(obj));
			}
		}
	}

	/**
	 * Copies the locally known title and brief onto the freshly parsed item, but only when they
	 * are non-empty. A local item with an empty title therefore keeps the feed's title.
	 */
	private ContentItem applyOverrides(ContentItem local, ContentItem feed)
	{
		String title = local.get_title();
		String brief = local.get_brief();

		if (!TextUtils.isEmpty(title))
		{
			feed.set_title(title);
		}

		if (!TextUtils.isEmpty(brief))
		{
			feed.set_brief(brief);
		}

		return feed;
	}

	/**
	 * Returns an entry only if it is younger than 300000 ms (five minutes). An older entry is
	 * removed on read, so a lookup six minutes after caching returns null and also frees the slot.
	 * Synchronized with addItemToCache because LruCache is shared across pool threads.
	 */
	private synchronized CacheItem getCacheItem(String key, LruCache<String, CacheItem> cache)
	{
		if (!TextUtils.isEmpty(key))
		{
			CacheItem item = cache.get(key);

			if (item != null)
			{
				if (System.currentTimeMillis() - item.getCacheTime() < 300000)
				{
					return item;
				}
				else
				{
					cache.remove(key);
				}
			}
		}

		return null;
	}

	private ContentItem getContentItemFromCache(String id)
	{
		CacheItem item = getCacheItem(id, mContentCache);
		return  (item == null) ? null : item.getContentItem();
	}

	private String getFeedFromCache(String key)
	{
		CacheItem item = getCacheItem(key, mFeedCache);
		return  (item == null) ? null : item.getFeed();
	}

	/**
	 * The class lock guards the one-time construction. Every call still swaps in the caller's
	 * application context.
	 */
	public static DataManager getInstance(Context ctx)
	{
		synchronized (DataManager.class)
		{
			if (mInstance == null)
			{
				mInstance = new DataManager(ctx);
			}

			mContext = ctx.getApplicationContext();
			return mInstance;
		}
	}

	/**
	 * A null item or an incomplete item is never valid. For example, with lmd 500 an item whose
	 * last-modified value is 499 is rejected, while lmd 0 accepts any complete item.
	 */
	private boolean isValidContent(ContentItem ci, long lmd)
	{
		return (ci != null && !ci.isIncomplete() && (lmd <= 0 || lmd == ci.get_last_modified()));
	}

	/**
	 * A null item reports failure immediately and a complete item reports success immediately,
	 * both on the calling thread, and neither returns a Cancellable. Only an incomplete item
	 * starts a background load. The listener is then called exactly once, from whichever comes
	 * first: the progress update or post-execute.
	 */
	public Cancellable getContentItem(final ContentItem ci, final String parentId, final CompletionListener listener)
	{
		Cancellable cancellable = null;

		if (ci == null)
		{
			listener.onCompletion(false, null);
		}
		else if (!ci.isIncomplete())
		{
			listener.onCompletion(true, ci);
		}
		else
		{
			AsyncTask<Object, ContentItem, ContentItem> asyncTask = new AsyncTask<Object, ContentItem, ContentItem>()
			{
				// Set by whichever callback reaches the listener first, so the other callback does
				// not report a second time.
				boolean listenerCalled = false;

				@Override
				protected ContentItem doInBackground(Object... objects)
				{
					String contentItemJson = null;

					// Prefixing with an empty string means a null parentId gives the key
					// "null.<id>" rather than failing.
					String cacheKey = "" + parentId + "." + ci.get_content_id();
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

					// Holds the time this item was last fetched from the network, or 0 if it never
					// was. A forced network refresh happens only when the device is online and
					// that fetch is more than 120000 ms (two minutes) old, so an item that has
					// never been fetched goes through the cache and disk path first.
					long lastinfoLMD = preferences.getLong(DSWebCacheInterface.ITEM_LMD_KEY + ci.get_content_id(), 0);

					// Check if we should retrieve content items LMD at this time
					if (NetworkUtilities.isOnline(mContext) && lastinfoLMD > 0 && System.currentTimeMillis() - lastinfoLMD > 120000)
					{
						contentItemJson = DSWebCacheInterface.RequestContentItem(mContext, ci.get_content_id());
					}

					ContentItem contentItem;

					if (contentItemJson == null)
					{
						// The caller's last-modified value decides whether a cached or stored copy
						// is still current.
						long lmd = ci.get_last_modified();

						// Try from memory cache
						contentItem = getContentItemFromCache(cacheKey);

						if (isValidContent(contentItem, lmd))
						{
							return contentItem;
						}

						// Try to retrieve from disk
						contentItem = DSCacheInterface.PullContentItemFromCache(mContext, ci.get_content_id(), this);

						if (isValidContent(contentItem, lmd))
						{
							addItemToCache(cacheKey, contentItem);
							return contentItem;
						}

						// Stops before the network request when the task was cancelled. Returning
						// the original incomplete item means any listener would see a failure.
						if (isCancelled())
						{
							return ci;
						}

						// Last attempt is to pull from network
						contentItemJson = DSWebCacheInterface.RequestContentItem(mContext, ci.get_content_id(), false);
					}

					if (isCancelled())
					{
						return ci;
					}

					// Parse
					contentItem = DSContentFeedParsing.parseSingleContentItem(contentItemJson, parentId);

					// Passing 0 skips the last-modified comparison, because freshly downloaded
					// data is taken as current.
					if (isValidContent(contentItem, 0))
					{
						contentItem = applyOverrides(ci, contentItem);

						addItemToCache(cacheKey, contentItem);

						// Stores the download time, which the next call compares against the
						// two-minute window.
						long lmd = System.currentTimeMillis();
						preferences.edit().putLong(DSWebCacheInterface.ITEM_LMD_KEY + ci.get_content_id(), lmd).apply();

						// Hands the item to the listener on the main thread before the slower disk
						// writes below finish.
						publishProgress(contentItem);
						DSCacheStoreHelper.storeContentItem(mContext, contentItem, parentId);

						// Each child is stored with this item's id as its parent, so children can
						// later be looked up under that parent.
						if (contentItem.get_childContentItems() != null && contentItem.get_childContentItems().length > 0)
						{
							for (ContentItem child : contentItem.get_childContentItems())
							{
								DSCacheStoreHelper.storeContentItem(mContext, child, contentItem.get_content_id());
							}
						}
					}

					// Returns the original item. If publishProgress already ran, onPostExecute
					// does nothing. If parsing failed, the listener receives this still-incomplete
					// item and success is false.
					return ci;
				}

				@Override
				protected void onCancelled()
				{
					super.onCancelled();
				}

				@Override
				protected void onProgressUpdate(ContentItem... values)
				{
					super.onProgressUpdate(values);

					if (!listenerCalled)
					{
						listenerCalled = true;

						ContentItem contentItem = (values.length > 0) ? values[0] : null;

						if (listener != null)
						{
							// Success means a non-null, complete item.
							boolean success = !(contentItem == null || contentItem.isIncomplete());

							listener.onCompletion(success, contentItem);
						}
					}
				}

				@Override
				protected void onPostExecute(ContentItem contentItem)
				{
					super.onPostExecute(contentItem);

					if (!listenerCalled)
					{
						listenerCalled = true;

						if (listener != null)
						{
							boolean success = !(contentItem == null || contentItem.isIncomplete());

							listener.onCompletion(success, contentItem);
						}
					}
				}
			};

			cancellable = new Cancellable(asyncTask);
			asyncTask.executeOnExecutor(mExecutor);
		}

		return cancellable;
	}

	/**
	 * Builds the list as follows: the saved page, an optional special page, the top-level sections
	 * from disk, and the followed topics. It then reorders the list using the saved order. The
	 * listener receives success only when the final list is non-empty.
	 */
	public void getFrontPageItems(final boolean enabledOnly, final CompletionListener completionListener)
	{
		new AsyncTask<Object, Void, ArrayList<FrontPageItem>>()
		{
			@Override
			protected ArrayList<FrontPageItem> doInBackground(Object... params)
			{
				ArrayList<FrontPageItem> frontPageItems = new ArrayList<FrontPageItem>();

				// Instantiate 'My Saved' page
				SectionItem saveSection = new SectionItem();
				saveSection.setId(1000000);
				saveSection.setName(TextUtil.capitalize("saved"));
				frontPageItems.add(new FrontPageItem(FrontPageItem.PageType.SAVED, saveSection));

				// The special page is added only when the market_id string resource parses to 1. A
				// non-numeric value throws on the worker thread.
				if (Integer.valueOf(mContext.getResources().getString(R.string.market_id)).intValue() == 1)
				{
					// Instantiate and add 'Best of' page
					SectionItem bestOfSection = new SectionItem();
					bestOfSection.setId(1000003);
					bestOfSection.setName(TextUtil.capitalize("Best Restaurants"));
					frontPageItems.add(new FrontPageItem(FrontPageItem.PageType.SPECIAL, bestOfSection));
				}

				ArrayList<SectionItem> sections = getSections();

				// Add in sections
				for (SectionItem sectionItem : sections)
				{
					// Only sections with parent id -1 get their own front page.
					if (sectionItem.getParentId() == -1)
					{
						frontPageItems.add(new FrontPageItem(sectionItem));
					}
				}

				TopicManager topicManager = TopicManager.getInstance(mContext);

				ArrayList<TaxonomyItem> followedTopics = topicManager.getFollowedTopics();

				for (TaxonomyItem item : followedTopics)
				{
					frontPageItems.add(new FrontPageItem(item));
				}

				SharedPreferences prefs = mContext.getSharedPreferences("frontpages", Context.MODE_PRIVATE);
				// With no saved order, the default build order is returned unchanged.
				Set<String> ids = prefs.getStringSet("frontpage_order", new HashSet<String>());

				List<String> list = null;
				if (ids.isEmpty())
				{
					return frontPageItems;
				}
				else
				{
					list = new ArrayList<String>(ids);
					// The zero-padded three-digit prefix written by getStringSetIds makes string
					// order match position order, for example "002|…" before "010|…".
					Collections.sort(list, new Comparator<String>()
					{
						@Override
						public int compare(String l, String r)
						{
							return l.compareToIgnoreCase(r);
						}
					});
				}

				List<String> frontpageIds = new ArrayList<String>();

				// Extract the id between the position prefix and the enabled suffix
				for (String str : list)
				{
					// Takes the text between the first and last bars. For example, "001|42|false"
					// yields "42", and list index 1 matches position 1.
					int startIndex = str.indexOf("|");
					int endIndex = str.lastIndexOf("|");
					frontpageIds.add(str.substring(startIndex + 1, endIndex));
				}

				// Sized for the saved slots plus every item. Items with a saved position take that
				// slot. Items with no saved position are appended after all saved slots, in build
				// order. Saved ids that no longer exist leave null gaps, which are dropped below.
				FrontPageItem[] orderedFrontPageItems = new FrontPageItem[frontPageItems.size() + frontpageIds.size()];

				int startIndex = frontpageIds.size();
				for (FrontPageItem frontPageItem : frontPageItems)
				{
					int index = frontpageIds.indexOf(frontPageItem.getId());
					if (index != -1)
					{
						// Reads the enabled flag from the same saved string. When enabledOnly is
						// set, disabled pages are left out.
						frontPageItem.setEnabled(list.get(index).contains("true"));
						if (!frontPageItem.isEnabled() && enabledOnly)
						{
							continue;
						}

						orderedFrontPageItems[index] = frontPageItem;
					}
					else
					{
						orderedFrontPageItems[startIndex] = frontPageItem;
						startIndex++;
					}
				}

				frontPageItems.clear();

				for (FrontPageItem frontPageItem : orderedFrontPageItems)
				{
					if (frontPageItem != null)
					{
						frontPageItems.add(frontPageItem);
					}
				}

				return frontPageItems;
			}

			@Override
			protected void onPostExecute(ArrayList<FrontPageItem> frontPageItems)
			{
				super.onPostExecute(frontPageItems);

				if (completionListener != null)
				{
					completionListener.onCompletion(!frontPageItems.isEmpty(), frontPageItems);
				}
			}
		}.executeOnExecutor(mExecutor);
	}

	public RequestQueue getRequestQueue()
	{
		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		}

		return mRequestQueue;
	}

	/**
	 * Reports results only through onProgressUpdate, which passes the listener a copy of
	 * contentItems. A network load that parses to zero items falls back to a separate DISK load
	 * with the same listener.
	 */
	public Cancellable getSection(final DataSource dataSource, final String sectionId,
								  final ContentCompletionListener listener)
	{
		AsyncTask<Object, Void, ArrayList<ContentItem>> asyncTask = new AsyncTask<Object, Void, ArrayList<ContentItem>>()
		{
			ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

			@Override
			protected ArrayList<ContentItem> doInBackground(Object... objects)
			{
				String layoutJson = null;

				switch (dataSource)
				{
				// When no layout is stored for the section, the stored content is returned
				// directly, without parsing.
				case DISK:
					layoutJson = DSCacheAccessHelper.getSectionLayout(mContext, sectionId);

					if (TextUtils.isEmpty(layoutJson))
					{
						contentItems = DSCacheInterface.PullContentFromCache(mContext, sectionId);
						publishProgress();
						return contentItems;
					}
					break;
				// Falls through on purpose: CACHED_NETWORK tries the memory cache and then
				// requests from the network only when the cache missed. NETWORK always requests.
				case CACHED_NETWORK:
					layoutJson = getFeedFromCache(sectionId);
				case NETWORK:
					if (TextUtils.isEmpty(layoutJson))
					{
						// The section id must be numeric, or Integer.valueOf throws on the worker
						// thread.
						layoutJson = DSWebCacheInterface.RequestSection(mContext, Integer.valueOf(sectionId));
					}
				default:
					break;
				}

				if (isCancelled())
				{
					return contentItems;
				}

				// Parse the layout and convert it to an array list of complete content items
				contentItems = DSJSONObjectMapping.createContentItemsFromLayoutItems(DSContentFeedParsing.parseLayout(layoutJson), sectionId);

				if (isCancelled())
				{
					return contentItems;
				}

				// If size is 0, retrieve layout from disk
				if (contentItems.size() == 0)
				{
					// Only network sources fall back to disk. A DISK source does not call itself
					// again.
					if (dataSource == DataSource.NETWORK || dataSource == DataSource.CACHED_NETWORK)
					{
						getSection(DataSource.DISK, sectionId, listener);
					}

					return contentItems;
				}

				// Cache the layout for fast recall
				addItemToCache(sectionId, layoutJson);

				// Publishes first so the listener sees the items before the layout is written to
				// disk.
				if (!isCancelled())
				{
					publishProgress();
					DSCacheStoreHelper.updateSectionLayout(mContext, sectionId, layoutJson);
				}

				return contentItems;
			}

			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}

			@Override
			protected void onProgressUpdate(Void... v)
			{
				super.onProgressUpdate(v);

				if (listener != null)
				{
					listener.onCompletion(new ArrayList<ContentItem>(contentItems));
				}
			}
		};

		Cancellable cancellable = new Cancellable(asyncTask);
		asyncTask.executeOnExecutor(mExecutor);
		return cancellable;
	}

	/**
	 * DISK reads the stored sections. Any other source downloads them, records the download time
	 * and updates the stored table, but only when the download yields at least one section.
	 */
	public Cancellable getSections(final DataSource dataSource, final SectionsCompletionListener listener)
	{
		AsyncTask<Object, Void, ArrayList<SectionItem>> asyncTask = new AsyncTask<Object, Void, ArrayList<SectionItem>>()
		{
			@Override
			protected ArrayList<SectionItem> doInBackground(Object... params)
			{
				ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();

				if (dataSource == DataSource.DISK)
				{
					sectionItems = DSCacheInterface.PullSectionsFromCache(mContext);
				}
				else
				{
					String json = DSWebCacheInterface.RequestSections(mContext);

					if (!isCancelled())
					{
						sectionItems = DSContentFeedParsing.parseFeedForSectionItemsArray(json);

						if (!isCancelled() && sectionItems.size() > 0)
						{
							long lmd = System.currentTimeMillis();

							// commit writes synchronously, which is acceptable here on the worker
							// thread.
							PreferenceManager.getDefaultSharedPreferences(mContext).edit()
									.putLong(DSWebCacheInterface.SECTIONS_LMD_KEY, lmd).commit();

							DSCacheInterface.updateSectionTable(mContext, sectionItems);
						}
					}
				}

				return sectionItems;
			}

			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(ArrayList<SectionItem> sectionItems)
			{
				super.onPostExecute(sectionItems);

				// Not reached after cancellation, because AsyncTask calls onCancelled instead.
				if (listener != null)
				{
					listener.onCompletion(sectionItems);
				}
			}
		};

		Cancellable cancellable = new Cancellable(asyncTask);
		asyncTask.executeOnExecutor(mExecutor);
		return cancellable;
	}

	/**
	 * Reads the stored sections on the calling thread.
	 */
	public ArrayList<SectionItem> getSections()
	{
		return DSCacheInterface.PullSectionsFromCache(mContext);
	}

	/**
	 * Converts the specified front page items to a string set of ids
	 *  
	 * @param frontPageItems - The items that will be converted to ids
	 * @return Set - The frontpage ids as a string set
	 */
	public Set<String> getStringSetIds(List<FrontPageItem> frontPageItems)
	{
		Set<String> ids = new LinkedHashSet<String>();

		for (int i = 0; i < frontPageItems.size(); i++)
		{
			// Each entry has the form position|id|enabled, for example "000|42|true". The position
			// prefix keeps entries distinct and carries the order, since getFrontPageItems sorts
			// the strings. The three digits keep sorting correct for up to 1000 items.
			String position = String.format("%03d", i) + "|";
			String enabled = "|" + frontPageItems.get(i).isEnabled();
			ids.add(position + frontPageItems.get(i).getId() + enabled);
		}

		return ids;
	}

	/**
	 * A null query or a whitespace-only query returns an empty list without any network request.
	 * The listener receives a copy of the result in onPostExecute.
	 */
	public Cancellable performContentSearch(final String query, final ContentCompletionListener completionListener)
	{
		AsyncTask<Object, Void, ArrayList<ContentItem>> asyncTask = new AsyncTask<Object, Void, ArrayList<ContentItem>>()
		{
			@Override
			protected ArrayList<ContentItem> doInBackground(Object... params)
			{
				ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

				if (!TextUtils.isEmpty(query))
				{
					String validQuery = query.trim();

					if (!TextUtils.isEmpty(validQuery))
					{
						String searchResultsJson = DSWebCacheInterface.RequestContentSearch(mContext, validQuery);

						if (!isCancelled())
						{
							contentItems = DSContentFeedParsing.parseFeedForContentItemsArray(searchResultsJson,
									"search_id");

							// Mark all content items as incomplete
							for (int i = 0; i < contentItems.size(); i++)
							{
								// Marks each result incomplete so that getContentItem loads the
								// full item when it is opened.
								contentItems.get(i).setIs_incomplete(true);
							}
						}
					}
				}

				return contentItems;
			}

			@Override
			protected void onPostExecute(ArrayList<ContentItem> contentItems)
			{
				super.onPostExecute(contentItems);

				if (completionListener != null)
				{
					completionListener.onCompletion(new ArrayList<ContentItem>(contentItems));
				}
			}
		};

		Cancellable cancellable = new Cancellable(asyncTask);
		asyncTask.executeOnExecutor(mExecutor);
		return cancellable;
	}

	public void persistFrontPageItemsOrder(List<FrontPageItem> frontPageItems)
	{
		Set<String> pages = getStringSetIds(frontPageItems);

		SharedPreferences prefs = mContext.getSharedPreferences("frontpages", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread. The next getFrontPageItems call reads
		// this set.
		prefs.edit().putStringSet("frontpage_order", pages).commit();
	}
}
