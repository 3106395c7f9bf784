/*
 * Wraps a photo PagerAdapter so ad pages appear between photos. The constructor reads the ad
 * settings and builds wrappedItems: the photos with marker objects inserted at ad slots. The pager
 * only sees positions in that list. For a photo page, the page's photo is mapped back to its index
 * in the original list with indexOf, and the wrapped adapter creates or destroys it; ad pages are
 * inflated and torn down here. lastItem remembers the last photo queried, so an ad page can report
 * the photo before it.
 */
package com.dorbeza.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dorbeza.R;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AppConfig;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.json.NativeContent;

import java.util.ArrayList;
import java.util.List;

public class AdGalleryPagerAdapterWrapper extends PagerAdapter {
		private final PagerAdapter origin;
		private final List<AttachedImageItem> originList;
		/**
		 * Raw list that mixes AttachedImageItem and Ad9AdapterItem; when no ads are inserted, it
		 * is the very list passed in.
		 */
		private final List wrappedItems;
		private int itemCount;
		private Object lastItem;
		private final boolean adsEnabled;
		private final boolean isAdJustOnce;
		private final int countBeforeAd;
		private final LayoutInflater layoutInflater;
		private final ArticleModel articleModel;

		public AdGalleryPagerAdapterWrapper(Context context,
		                                    PagerAdapter origin,
		                                    ArticleModel articleModel,
		                                    List<AttachedImageItem> originList,
		                                    AdsA9Config adsA9Config) {
				this.origin = origin;
				this.originList = originList;
				this.layoutInflater = LayoutInflater.from(context);
				IMainApp mainApp = (IMainApp) context.getApplicationContext();
				AppConfig appConfig = (AppConfig) ((DefaultConfigManager) mainApp.getConfigManager()).getAppConfig();
				AdsConfig adsConfig = appConfig.getAds();
				boolean isAdFree = NavigaHelper.getInstance().isAdFree();
				this.adsEnabled = adsConfig != null && adsConfig.getEnabled() && !isAdFree && !((BaseApplication) context.getApplicationContext()).isTargetingDisabled();
				this.countBeforeAd = adsA9Config.getGalleryCountBeforeAd();
				this.isAdJustOnce = adsA9Config.getGalleryAdOnlyOnce();
				this.articleModel = articleModel;
				// Must run after adsEnabled, countBeforeAd and isAdJustOnce are assigned, because
				// wrapListWithAd reads those fields; run earlier, it would see false and 0 and add
				// no ads.
				this.wrappedItems = wrapListWithAd(originList);
				this.itemCount = originList.size();
				// Throws IndexOutOfBoundsException for an empty photo list, so the gallery needs
				// at least one image.
				this.lastItem = originList.get(0);
		}

		private Object getAdView(ViewGroup viewGroup) {
				AdGalleryView gadView = (AdGalleryView) layoutInflater.inflate(R.layout.gallery_ad_big_box, viewGroup, false);
				// The ad view adds itself to the container, as PagerAdapter.instantiateItem
				// requires; photo pages leave that to the wrapped adapter.
				viewGroup.addView(gadView);
				Object source = articleModel.getSource();
				// Articles whose source is not NativeContent send an empty page URL.
				String pageUrl = "";
				if (source instanceof NativeContent) {
						pageUrl = ((NativeContent) source).getContentUrl();
				}
				gadView.bind(new AdGalleryViewInfo(articleModel.getAdKey(),pageUrl));
				return gadView;
		}

		private Object getImageView(ViewGroup viewGroup, int position) {
				Object item = wrappedItems.get(position);
				// indexOf uses equals and returns the first match, so a photo that appears twice
				// maps to its first index.
				int itemPosition = originList.indexOf(item);
				return origin.instantiateItem(viewGroup, itemPosition);
		}

		private boolean isAPhoto(int position) {
				Object item = wrappedItems.get(position);
				if (item instanceof AttachedImageItem) {
						return true;
				}
				return false;
		}

		private List wrapListWithAd(List<AttachedImageItem> originList) {
				List wrappedList = originList;
				// A zero or negative count means no ads, even when ads are enabled.
				if (adsEnabled && countBeforeAd > 0) {
						if (isAdJustOnce) {
								wrappedList = new ArrayList(originList);
								// The single ad can only go where the gallery has enough slides before it
								if (countBeforeAd <= originList.size()) {
										// With 5 photos and countBeforeAd 3 this gives p0 p1 p2 ad
										// p3 p4; with exactly 3 photos the ad goes last.
										wrappedList.add(countBeforeAd, new Ad9AdapterItem());
								}
						} else {
								wrappedList = new ArrayList();
								for (int i = 0; i < originList.size(); i++) {
										wrappedList.add(originList.get(i));
										// An ad follows every countBeforeAd-th photo, including
										// the last one: 6 photos with count 3 give p0 p1 p2 ad p3
										// p4 p5 ad.
										if ((i + 1) % countBeforeAd == 0) {
												wrappedList.add(new Ad9AdapterItem());
										}
								}
						}
				}
				return wrappedList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
				View view = (View) object;
				// Ad pages are recognized by their view type; any other page goes back to the
				// wrapped adapter at its original index.
				if (view instanceof AdView) {
						((AdView) view).unbind();
						container.removeView(view);
				} else {
						Object item = wrappedItems.get(position);
						int itemPosition = originList.indexOf(item);
						origin.destroyItem(container, itemPosition, object);
				}
		}

		@Override
		public int getCount() {
				return wrappedItems.size();
		}

		public int getCurrentPositionCount(int index) {
				if (isAnAd(index)) {
						// On an ad page the count stays on the photo shown before it: in p0 p1 p2
						// ad, index 3 returns 2.
						return originList.indexOf(lastItem);
				}
				// Photo pages update lastItem, so the result for an ad depends on which photo was
				// queried last.
				lastItem = wrappedItems.get(index);
				return originList.indexOf(lastItem);
		}

		public int getItemCount() {
				// Counts photos only and is fixed at construction; getCount also includes ad
				// pages.
				return itemCount;
		}

		public int getSlideCountBetweenAds() {
				return countBeforeAd;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
				if (isAnAd(position)) {
						return getAdView(container);
				}
				return getImageView(container, position);
		}

		public boolean isAnAd(int index) {
				if (wrappedItems.get(index) instanceof Ad9AdapterItem) {
						return true;
				}
				return false;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
				return origin.isViewFromObject(view, object);
		}

		/**
		 * Stateless marker whose type is all that matters, as checked by isAnAd.
		 */
		class Ad9AdapterItem {
		}
}
