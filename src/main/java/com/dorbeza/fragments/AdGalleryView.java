/*
 * A 300x250 ad slot for the photo gallery. bind reads the app's ad config and looks up the gallery
 * slot id for that size. Only if one exists does it send an A9 ad request into this view, with the
 * ad unit path, the page URL and a default drawable. unbind releases the view's children.
 */
package com.dorbeza.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbeza.R;
import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AdsA9SlotUUIDType;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.Collections;
import java.util.Map;

public class AdGalleryView extends FrameLayout implements AdView {
		/**
		 * The same width and height drive both the slot lookup and the request, so the two must
		 * stay consistent.
		 */
		private static final int AD_HEIGHT = 250;
		private static final int AD_WIDTH = 300;

		public AdGalleryView(Context context) {
				super(context);
		}

		public AdGalleryView(Context context, AttributeSet attrs) {
				super(context, attrs);
		}

		public AdGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
				super(context, attrs, defStyleAttr);
		}

		@Override
		public void bind(AdViewInfo adViewInfo) {
				// Throws ClassCastException unless given an AdGalleryViewInfo, which is what
				// AdGalleryPagerAdapterWrapper supplies.
				AdGalleryViewInfo gadViewInfo = (AdGalleryViewInfo) adViewInfo;
				IMainApp mainApp = (IMainApp) getContext().getApplicationContext();
				AppConfig appConfig = (AppConfig) ((DefaultConfigManager) mainApp.getConfigManager()).getAppConfig();
				AdsConfig adsConfig = appConfig.getAds();
				AdsA9Config adsA9Config = appConfig.getAdsA9();
				String uuid = adsA9Config.getSlotUuid(AdsA9SlotUUIDType.GALLERY, AD_WIDTH, AD_HEIGHT);
				// The ad unit path is the configured ad unit id followed directly by the article's
				// ad key, with no separator added.
				String adUnitPath = adsConfig.getAdUnitId() + gadViewInfo.getAdKey();
				Map keyValueAdPairs = Collections.emptyMap();
				// Without a slot id for this size, no request is sent and the view stays empty.
				if (uuid != null) {
						A9AdUtil.sendA9DtbAdRequest(getContext(), AD_WIDTH, AD_HEIGHT, uuid, adUnitPath,
								keyValueAdPairs, gadViewInfo.getPageUrl(), this, false, R.drawable.default_ad_300x250, adsA9Config.getEnableSampleTestIds());
				}
		}

		@Override
		public View getView() {
				return this;
		}

		@Override
		public void unbind() {
				BannerAds.releaseChildViews(this);
		}

}
