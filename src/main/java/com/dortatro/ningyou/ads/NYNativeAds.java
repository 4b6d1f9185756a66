/*
 * Loads one MAX native ad and places its view in a full-screen overlay on the current activity, at
 * a position and size taken from JSON. The load listener keeps only the newest ad, destroying the
 * one before it, and that ad's view is what showNative adds. hideNative hides the overlay and
 * clears the view, so the ad stops counting as ready, and requests a new load. Revenue events are
 * forwarded like in the other wrappers, tagged with nativeFrom, which this class never changes
 * from "0".
 */
package com.dortatro.ningyou.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.dortatro.ningyou.callback.NYADCallback;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;

import org.json.JSONObject;

public class NYNativeAds {

	public MaxNativeAdLoader nativeAdLoader = null;
	public MaxAd nativeAd = null;
	public MaxNativeAdView nativeAdView = null;
	public ViewGroup mNativeRoot;
	public String nativeFrom = "0";

	public NYNativeAds(String unitID) {

		nativeAdLoader = new MaxNativeAdLoader(unitID, NYAppConfig.getContext());
		nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
			@Override
			public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd maxAd) {
				NYLogHelper.printI("Native广告预加载成功!!!");
				// The previous ad is destroyed before its reference is overwritten, so the loader
				// holds at most one loaded native ad.
				if (nativeAd != null) {
					nativeAdLoader.destroy(nativeAd);
				}
				nativeAd = maxAd;
				// Storing the view is what makes isNativeAdReady true and lets showNative display
				// it.
				nativeAdView = maxNativeAdView;
			}


			@Override
			public void onNativeAdLoadFailed(final String s, final MaxError error) {
				// This class starts another load only from hideNative, not from this failure.
				NYLogHelper.printI("onNativeAdLoadFailed:[" + error.getCode() + "]," + error.getMessage());
			}

			@Override
			public void onNativeAdClicked(final MaxAd maxAd) {
				NYLogHelper.printI("onNativeAdClicked");
			}
		});

		// Set the revenue listener to receive revenue events.
		nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(final MaxAd ad) {
				NYAdRevenue.doNYAdRevenue("Native", nativeFrom, ad);
				NYMintegralManager.getInstance().onAdRevenuePaid(ad);
				NYPangleManager.getInstance().onAdRevenuePaid(ad);

			}
		});
		nativeAdLoader.loadAd();
	}

	/**
	 * Answers "3" when there is no loader and "1" when no view is loaded; on success the ad is
	 * only placed on screen, and cb receives no result.
	 */
	public void showNative(String from, String adInfo, NYADCallback cb) {

		// Native
		if (nativeAdLoader == null) {
			cb.OnResult("3", null);
			return;
		}
		if (nativeAdView == null) {
			cb.OnResult("1", null);
			return;
		}
		addNative(nativeAdView, adInfo);
	}

	public void hideNative() {
		if (mNativeRoot == null) {
			return;
		}
		nativeAdLoader.loadAd();
		mNativeRoot.setVisibility(View.INVISIBLE);
		// Clearing the view makes isNativeAdReady false, and showNative returns "1", until the
		// next onNativeAdLoaded.
		nativeAdView = null;
		nativeAdLoader.loadAd();
	}

	public boolean isNativeAdReady() {
		return nativeAdView != null;
	}

	/**
	 * Reads width, height, x and y from adInfo in that order and falls back to 500x500 at (0,0). A
	 * parse error keeps the values read so far: {"width":300,"height":200} gives 300x200 at (0,0),
	 * because the lookup of "x" throws.
	 */
	public final void addNative(View adView, String adInfo) {

		ViewGroup container = getNativeContainer();
		// The overlay is emptied first, so it holds only one ad view at a time.
		container.removeAllViews();

		int x = 0;
		int y = 0;
		int width = 500;
		int height = 500;
		try {
			JSONObject json = new JSONObject(adInfo);
			width = json.getInt("width");
			height = json.getInt("height");
			x = json.getInt("x");
			y = json.getInt("y");

		} catch (Exception e) {
			NYLogHelper.printE("Native Ads resetLayout " + e.getMessage());
		}
		NYLogHelper.printI(String.format("Native Ads x:%s,y:%s,width:%s,height:%s", x, y, width, height));

		// Size comes from layout params anchored top-left, and the offset comes from translation,
		// so x and y move the view without changing its measured size.
		RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(width, height);
		parentLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		parentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		adView.setTranslationX(x);
		adView.setTranslationY(y);
		adView.setLayoutParams(parentLp);
		container.addView(adView);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * The overlay is created once, sized to match its parent, and added to the activity's content
	 * over the views already there; later calls return the same instance.
	 */
	public final ViewGroup getNativeContainer() {
		// 获取layout
		if (mNativeRoot == null) {
			Activity act = (Activity) NYAppConfig.getContext();
			mNativeRoot = new RelativeLayout(act);
			ViewGroup.LayoutParams viewlayout =
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
			act.addContentView(mNativeRoot, viewlayout);
		}
		return mNativeRoot;
	}
}
