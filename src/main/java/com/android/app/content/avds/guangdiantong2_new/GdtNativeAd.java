/*
 * Adapts a native unified ad from the com.qq.e SDK to the NativeAvdChild contract used by the host
 * ad framework. applyNativeAd stores the context and callback, then calls loadAd. onADLoaded sorts
 * the results video-first, takes the first as nativeAd and keeps the rest in adList as fallbacks.
 * renderAd runs bindAdData, which inflates the layout, fills the text, may switch to a fallback,
 * binds listeners and then binds video or loads an image. showAd hands the view over once
 * mRenderSuccess is set, and every event reaches the callback as an integer code carrying
 * tongjiData and adId.
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 广点通2
 */
public class GdtNativeAd extends NativeAvdChild {
	private static final String TAG = "GdtNewNativeAd2";

	private ViewGroup containerView;
	private NativeUnifiedADData nativeAd;
	private View rootView;
	private NativeAdContainer adContainer;
	private ImageView imageView;
	private MediaView mediaView;

	private RelativeLayout bottomLayout;
	private TextView titleView;
	private TextView descView;
	private Button ctaButton;

	/**
	 * Number of ads requested per load; 0 means a single ad is requested, and setAdLoadCount never
	 * sets it back to 0.
	 */
	private int adLoadCount = 0;

	private Avds_TongjiData tongjiData = new Avds_TongjiData(1, 36);

	private String adId = "YOUR_GDT_NATIVE_AD_ID";
	/**
	 * eCPM of the current nativeAd, refreshed each time a new ad is selected; when positive it is
	 * added to the load report and drives the win notification in showAd.
	 */
	private int price;
	/**
	 * The SDK's loaded list after checkUseAd removed the chosen ad, so it holds only fallback
	 * candidates, consumed from the front by bindAdData.
	 */
	private List<NativeUnifiedADData> adList;
	private List<NativeUnifiedADData> pendingAds = new ArrayList<>();
	/**
	 * Counts reloads triggered by ads with neither title nor description; it is not reset, so at
	 * most three such reloads happen per instance.
	 */
	private int retryCount;

	public GdtNativeAd(AvdsFactory factory, Map<String, Object> param) {
		super(factory);
		isSupportNewCallBack = true;
		supportPreRender = true;
		// Falls back to the factory's application context when the parent constructor left none.
		if (context == null) {
			context = factory.getApplictionContext();
		}
		Log.d(TAG, "context: " + context);
	}

	@Override
	public void setPlaceId(int placeId) {

	}

	@Override
	public void onResume() {
		if (nativeAd != null) {
			nativeAd.resume();
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void setAdLoadCount(int count) {
		super.setAdLoadCount(count);
		// A zero count is ignored, so an earlier non-zero count is kept.
		if (count != 0) {
			adLoadCount = count;
		}
	}

	@Override
	public void setAwardType(boolean aw) {
		isAward = aw;
	}

	@Override
	public void applyNativeAd(Context context, AvdCallBack back) {
		// Without a parameter map no adId override can arrive, so this path is marked
		// non-parallel; the three-argument overload turns parallel on only when an adId is
		// supplied.
		supportParallel = false;
		applyNativeAd(context, back, null);
	}


	@Override
	public void applyNativeAd(final Context context, final AvdCallBack back, Map<String, Object> param) {
		if (param != null) {
			// An adId entry replaces the default placement id and marks the request as
			// parallel-capable.
			Object idControl = param.get("adId");
			if (idControl != null) {
				adId = String.valueOf(idControl);
				supportParallel = true;
			}

			Object ratioControl = param.get("win_ratio");
			if (ratioControl != null) {
				// win_ratio is a percentage later applied to price in showAd; the cast requires
				// the map value to be an Integer.
				winRatio = (int) ratioControl;
			}
		}
		Log.v(TAG, "apply GdtnewNativeAd " + adId);
		setContext(context);
		setCallback(back);
		// Two start events, 100 then 106, are sent with the same tongjiData and adId before the
		// request goes out; callbacks that are not AvdCallBackImp receive neither.
		if (back != null && back instanceof AvdCallBackImp) {
			AvdCallBackImp callBackImp = (AvdCallBackImp) back;
			Map<String, Object> map = new HashMap<>();
			map.put("tongji_data", tongjiData);
			map.put("ad_id", adId);
			callBackImp.onHandle(100, map);
		}
		if (back != null && back instanceof AvdCallBackImp) {
			AvdCallBackImp callBackImp = (AvdCallBackImp) back;
			Map<String, Object> map = new HashMap<>();
			map.put("tongji_data", tongjiData);
			map.put("ad_id", adId);
			callBackImp.onHandle(106, map);
		}
		loadAd();
	}

	/**
	 * Builds a NativeUnifiedAD request for adId; results arrive asynchronously in the listener
	 * from createAdListener.
	 */
	private void loadAd() {
		try {
			Log.d(TAG, callback + ", " + context);
			// Stops with an error report when GdtManager.checkContext returns true or no placement
			// id is set.
			if (GdtManager.checkContext(context) || TextUtils.isEmpty(adId)) {
				reportError("context is null or gdtNativeId is empty " + (context == null));
				return;
			}
			if (callback != null && context != null) {
				NativeUnifiedAD ad = new NativeUnifiedAD(context, adId, createAdListener());
				Log.d(TAG, "toServer: adLoadCount = " + adLoadCount);
				// A non-positive adLoadCount requests exactly one ad.
				if (adLoadCount > 0) {
					ad.loadData(adLoadCount);
				} else {
					ad.loadData(1);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "toServer: has exception = " + e.getMessage());
		}
	}

	/**
	 * A no-fill result or an empty list becomes an error report; a non-empty list selects the ad,
	 * records the load time and reports event 101.
	 */
	private NativeADUnifiedListener createAdListener() {
		return new NativeADUnifiedListener() {
			@Override
			public void onNoAD(AdError adError) {
				reportErrorWithCode(adError.getErrorMsg(), adError.getErrorCode());
			}

			@Override
			public void onADLoaded(List<NativeUnifiedADData> list) {
				if (list == null || list.size() == 0) {
					reportError("list is null or empty");
				} else {
					// checkUseAd removes the chosen ad from this same list, so adList ends up
					// holding only the remaining candidates.
					adList = list;
					checkUseAd(adList);
					setLoadSuccessTime();
					if (callback != null && callback instanceof AvdCallBackImp) {
						AvdCallBackImp callbackImp = ((AvdCallBackImp) callback);
						Map<String, Object> params = new HashMap<>();
						params.put("tongji_data", tongjiData);
						params.put("ad_id", adId);
						// price was set by checkUseAd; a zero or negative eCPM is left out of the
						// load report.
						if (price > 0) {
							params.put("price", price);
						}
						callbackImp.onHandle(101, params);
					}
				}
			}
		};
	}

	@Override
	public void renderAd(Activity activity) {
		Log.d(TAG, "renderAd: " + adList + ", " + activity);
		// The activity replaces the stored context, so inflation and bindAdToView use it rather
		// than the application context.
		setContext(activity);
		bindAdData(adList);
	}


	@Override
	public void showAd() {
		super.showAd();
		Log.d(TAG, "showAd: " + mRenderSuccess + ", " + price);
		// Nothing happens until rendering succeeded; ImageLoadCallback calls this again after the
		// image arrives if a show was requested earlier.
		if (mRenderSuccess && callback != null) {
			if (containerView != null) {
				if (nativeAd != null && price > 0) {
					Map<String, Object> param = new HashMap<>();
					int expectCostPrice = price;
					int winRatio = this.winRatio;
					if (winRatio > 0) {
						// Scales the bid by win_ratio percent, rounded: price 333 with ratio 85
						// gives 28305 / 100 = 283.05, sent as 283. Without a positive ratio the
						// full price is sent.
						expectCostPrice = Math.round(price * winRatio / 100f);
					}
					Log.d(TAG, "biddingSuccess: sendWinNotification: real " + price + ", " + expectCostPrice + ", " + adId);
					param.put("expectCostPrice", expectCostPrice);
					nativeAd.sendWinNotification(param);
				}
				// Framework callbacks receive the view through event 102; other callbacks get it
				// through onAdLoaded.
				if (callback instanceof AvdCallBackImp) {
					AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
					Map<String, Object> params = new HashMap<>();
					params.put("ad_view", containerView);
					params.put("tongji_data", tongjiData);
					params.put("ad_id", adId);
					callbackImp.onHandle(102, params);
				} else {
					callback.onAdLoaded(containerView, tongjiData);
				}
			}
		}
	}

	private void bindAdData(List<NativeUnifiedADData> adList) {
		// Without a chosen ad there is nothing to render, and no error is reported.
		if (nativeAd == null) {
			return;
		}
		// A fresh view tree is inflated on every call, including each recursive retry with a
		// fallback ad, so the view fields always point at the latest views.
		inflateAdView();

		String imgUrl = nativeAd.getImgUrl();
		int type = nativeAd.getAdPatternType();
		String title = nativeAd.getTitle();
		String desc = nativeAd.getDesc();
		String iconUrl = nativeAd.getIconUrl();
		List<String> imgList = nativeAd.getImgList();
		isApp = nativeAd.isAppAd();
		int appStatus = nativeAd.getAppStatus();
		int progress = nativeAd.getProgress();
		long downCount = nativeAd.getDownloadCount();
		int appScore = nativeAd.getAppScore();
		double appPrice = nativeAd.getAppPrice();
		Log.d(TAG, "onADLoaded: imgUrl = " + imgUrl + ",\n iconUrl = " + iconUrl
				+ ",\n title = " + title + ",\n desc = " + desc + ",\n imgList = " + imgList
				+ ",\n type = " + type + ",\n isApp = " + isApp + ",\n appStatus = " + appStatus
				+ ",\n progress = " + progress + ",\n downCount = " + downCount + ",\n appScore = "
				+ appScore + ",\n appPrice = " + appPrice);
		// ad_title is always replaced, but ad_body keeps its earlier value when this ad has no
		// description.
		ad_title = title;
		if (!TextUtils.isEmpty(desc)) {
			ad_body = desc;
		}
		// An ad with neither title nor description is rejected. Up to three times a new request is
		// sent, whose onADLoaded selects a new nativeAd that renders on the next renderAd call.
		// After that the next fallback from adList is bound, or an error is reported when none
		// remain.
		if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)) {
			Log.d(TAG, "desc is empty " + retryCount);
			if (retryCount < 3) {
				++retryCount;
				loadAd();
				return;
			}
			if (adList == null || adList.size() == 0) {
				reportError("imgUrl is empty");
			} else {
				nativeAd = adList.remove(0);
				price = nativeAd.getECPM();
				bindAdData(adList);
			}
			return;
		}
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		if (titleView != null) {
			titleView.setText(ad_title);
		}
		if (descView != null) {
			descView.setText(ad_body);
		}
		if (ctaButton != null) {
			// The button label comes from string resources looked up by name; app ads get the
			// download label instead of the view label.
			String ad_click_see = context.getString(
					ObtainData.idOfString("ad_click_see", context));
			String butText = ad_click_see;
			if (isApp) {
				butText = context.getString(
						ObtainData.idOfString("ad_click_download", context));
			}
			ctaButton.setText(butText);
		}
		if (isApp) {
			// For app ads, the SDK's app disclosure details (name, version, developer, privacy,
			// permission and description links) are copied into a PrivacyInfo and rendered into
			// the container.
			NativeUnifiedADAppMiitInfo miitInfo = nativeAd.getAppMiitInfo();
			if (miitInfo != null) {
				PrivacyInfo privacyInfo = new PrivacyInfo();
				privacyInfo.setAppName(miitInfo.getAppName());
				privacyInfo.setVersion(miitInfo.getVersionName());
				privacyInfo.setPrivacy(miitInfo.getPrivacyAgreement());
				privacyInfo.setDeveloper(miitInfo.getAuthorName());
				privacyInfo.setPermission(miitInfo.getPermissionsUrl());
				privacyInfo.setFunction(miitInfo.getDescriptionUrl());
				renderPrivacyInfo(containerView, privacyInfo);
			}
		}
		if (!TextUtils.isEmpty(ad_title) || !TextUtils.isEmpty(ad_body)) {
			// When the filter manager matches the combined title and body, this ad is dropped and
			// the next fallback is bound recursively with its own price; with no fallback left, an
			// error is reported.
			boolean contain = AvdImageFilterManager.getInstance().containForBanner(ad_title + ad_body);
			if (contain) {
				Log.d(TAG, "loadSuccess: contains desc");
				if (adList != null && adList.size() > 0) {
					nativeAd = adList.remove(0);
					price = nativeAd.getECPM();
					bindAdData(adList);
				} else {
					reportError("has repeat desc");
				}
				return;
			}
		}
		// The root, the bottom text area and the button are registered as click targets for the
		// SDK.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(rootView);
		if (bottomLayout != null) {
			clickableViews.add(bottomLayout);
		}
		if (ctaButton != null) {
			clickableViews.add(ctaButton);
		}
		// Checked again because renderAd may have replaced the context with an activity.
		if (GdtManager.checkContext(context)) {
			reportError("renderAd context is null " + (context == null));
			return;
		}
		// Binds interaction tracking to adContainer; the SDK's exposure, click and error
		// notifications arrive in the listener set next.
		nativeAd.bindAdToView(context, adContainer, null, clickableViews);
		nativeAd.setNativeAdEventListener(new NativeADEventListener() {
			@Override
			public void onADExposed() {
				Log.d(TAG, "onADExposed: 曝光 ");
				// Exposure reaches only framework callbacks, as event 107.
				if (callback != null && callback instanceof AvdCallBackImp) {
					Log.d(TAG, "onADExposure: ");
					AvdCallBackImp callbackImp = ((AvdCallBackImp) callback);
					Map<String, Object> params = new HashMap<>();
					params.put("tongji_data", tongjiData);
					params.put("ad_id", adId);
					callbackImp.onHandle(107, params);
				}
			}

			@Override
			public void onADClicked() {
				Log.d(TAG, "onADClicked: 点击 ");
				// Framework callbacks get event 103; other callbacks receive onAdclick.
				if (callback != null) {
					if (callback instanceof AvdCallBackImp) {
						AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
						Map<String, Object> params = new HashMap<>();
						params.put("tongji_data", tongjiData);
						params.put("ad_id", adId);
						callbackImp.onHandle(103, params);
					} else {
						callback.onAdclick(tongjiData);
					}
				}
			}

			@Override
			public void onADError(AdError adError) {
				Log.d(TAG, "onADError: adError " + adError.getErrorMsg() + ": " + adError.getErrorCode());
				// A render error goes through reportErrorWithCode, which also clears the callback,
				// so later clicks or exposures are not reported.
				reportErrorWithCode("render error:" + adError.getErrorMsg(), adError.getErrorCode());
			}

			@Override
			public void onADStatusChanged() {
				Log.d(TAG, "onADStatusChanged: 广告状态变化");
			}
		});
		// Event 109 follows binding and comes before the media is handled.
		if (GdtNativeAd.this.callback != null && GdtNativeAd.this.callback instanceof AvdCallBackImp) {
			AvdCallBackImp callBackImp = (AvdCallBackImp) GdtNativeAd.this.callback;
			Map<String, Object> map = new HashMap<>();
			map.put("tongji_data", tongjiData);
			map.put("ad_id", adId);
			callBackImp.onHandle(109, map);
		}
		///////////////////////////////// 视频播放逻辑////////////////////////////
		if (type == 2) {//视频
			// Pattern type 2 is the video branch, the same test sortVideoFirst uses; video success
			// is set inside handleVideoAd, while image ads wait for ImageLoadCallback.
			Log.d(TAG, "loadSuccess: 视频类型");
			reportAdType(2);
			handleVideoAd(nativeAd);
		} else {
			Log.d(TAG, "loadSuccess: 图文类型");
			reportAdType(1);
			loadImage(imgUrl, imgList);
		}
	}

	/**
	 * 检测所用广告是否合法
	 */
	private boolean checkUseAd(List<NativeUnifiedADData> list) {
		// Sorts the list video-first, makes its head the current ad with its eCPM as price, and
		// removes it so the list keeps only fallbacks; the extra-info loop only logs.
		if (context == null || list == null || list.size() == 0) {
			reportError("context == null || list == null || list.size == 0");
			return false;
		}
		Log.d(TAG, "checkUseAd: list size = " + list.size());
		sortVideoFirst(list);
		if (list.size() == 0) {
			reportError("list size is 0");
			return true;
		}
		nativeAd = list.get(0);
		String ecpmLevel = nativeAd.getECPMLevel();
		final int ecpm = price = nativeAd.getECPM();
		Map extraInfo = nativeAd.getExtraInfo();
		Integer size = extraInfo == null ? null : extraInfo.size();
		Log.d(TAG, "checkUseAd: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm
				+ ", size = " + size);
		if (extraInfo != null) {
			Set<String> keys = (Set<String>) extraInfo.keySet();
			for (String key : keys) {
				Log.d(TAG, "checkUseAd: " + key + ", " + extraInfo.get(key));
			}
		}
		list.remove(0);
		return true;
	}

	/**
	 * Reports event 104 with 1 for image and 2 for video, as passed by bindAdData.
	 */
	private void reportAdType(int type) {
		if (callback != null && callback instanceof AvdCallBackImp) {
			AvdCallBackImp callBackImp = (AvdCallBackImp) callback;
			Map<String, Object> map = new HashMap<>();
			map.put("tongji_data", tongjiData);
			map.put("ad_id", adId);
			map.put("ad_type", type);
			callBackImp.onHandle(104, map);
		}
	}

	/**
	 * Stable partition: videos keep their relative order ahead of the others, so [image A, video
	 * B, image C, video D] becomes [B, D, A, C]. With no video the list is left untouched.
	 */
	private void sortVideoFirst(List<NativeUnifiedADData> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		List<NativeUnifiedADData> videoList = new ArrayList<>();
		List<NativeUnifiedADData> otherList = new ArrayList<>();
		for (int i = 0; i < list.size(); ++i) {
			if (list.get(i).getAdPatternType() == 2) {
				videoList.add(list.get(i));
			} else {
				otherList.add(list.get(i));
			}
		}
		Log.d(TAG, "sortListForVideo: " + videoList.size() + ", " + otherList.size());
		if (videoList.size() == 0) {
			return;
		}
		// Reorders in place because the caller keeps using the same list object.
		list.clear();
		list.addAll(videoList);
		list.addAll(otherList);
		Log.d(TAG, "sortListForVideo: list = " + list);
	}

	private void loadImage(final String imgUrl, List<String> imgList) {
		// Falls back to the first entry of imgList when the main image URL is empty; with neither,
		// an error is reported and mRenderSuccess stays false.
		String url = imgUrl;
		if (TextUtils.isEmpty(url) && imgList != null && imgList.size() > 0) {
			url = imgList.get(0);
		}
		if (TextUtils.isEmpty(url)) {
			reportError("imgUrl is empty");
			return;
		}
		// Loading goes through GlideReflectingUtil; ImageLoadCallback completes rendering or
		// reports the failure.
		GlideReflectingUtil.setImageDrawable(context, url, imageView,
				new ImageLoadCallback(containerView));
	}

	/**
	 * 视频类型
	 */
	private void handleVideoAd(NativeUnifiedADData nativeUnifiedADData) {
		// utype is fixed at "1", so the autoplay policy resolves to ALWAYS; playback starts muted.
		String utype = "1";
		Log.d(TAG, "handleVideoAd: auto = " + utype);
		VideoOption.Builder builder = new VideoOption.Builder()
				.setAutoPlayMuted(true)
				.setAutoPlayPolicy(TextUtils.equals(utype, "1") ? VideoOption.AutoPlayPolicy.ALWAYS : VideoOption.AutoPlayPolicy.WIFI);
		// Any Throwable from disabling the detail page is caught, so the video still gets bound.
		try {
			builder.setEnableDetailPage(false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		VideoOption videoOption = builder.build();
		/*
		 * VideoOption 设置视频播放相关的控件，包括自动播放策略，是否需要自带控制条，是否静音等
		 * MediaListener 关注视频播放的状态回调
		 */
		nativeUnifiedADData.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
			@Override
			public void onVideoInit() {
				Log.d(TAG, "onVideoInit: ");
			}

			@Override
			public void onVideoLoading() {
				Log.d(TAG, "onVideoLoading: ");
			}

			@Override
			public void onVideoReady() {
				Log.d(TAG, "onVideoReady: ");
			}

			@Override
			public void onVideoLoaded(int duration) {
				Log.d(TAG, "onVideoLoaded: " + duration);
			}

			@Override
			public void onVideoStart() {
				Log.d(TAG, "onVideoStart: ");
			}

			@Override
			public void onVideoPause() {
				Log.d(TAG, "onVideoPause: ");
			}

			@Override
			public void onVideoResume() {
				Log.d(TAG, "onVideoResume: ");
			}

			@Override
			public void onVideoCompleted() {
				Log.d(TAG, "onVideoCompleted: ");
			}

			@Override
			public void onVideoError(AdError adError) {
				Log.d(TAG, "onVideoError: " + adError.getErrorMsg());
			}

			@Override
			public void onVideoStop() {
				Log.d(TAG, "onVideoStop: ");
			}

			@Override
			public void onVideoClicked() {
				Log.d(TAG, "onVideoClicked: ");
			}
		});
		// The video plays in mediaView, so the static image view is hidden.
		if (imageView != null) {
			imageView.setVisibility(View.GONE);

		}
		// Video ads count as rendered right after binding, without waiting for playback events,
		// which lets showAd proceed.
		mRenderSuccess = true;
	}

	private boolean inflateAdView() {
		// Layout and view ids are resolved by name through ObtainData at runtime; adContainer is
		// looked up directly with getIdentifier.
		String ad_layout = "bd_nativead2";
		int layoutId = ObtainData.idOfLayout(ad_layout, context);
		String id_gdt_media_view = "native_ad_media";
		int gdtMediaId = ObtainData.idOfId(id_gdt_media_view, context);
		// Inflated without a parent; the host attaches containerView when showAd hands it over.
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
		containerView = viewGroup;
		if (containerView == null) {
			reportError("viewGroup == null");
			// Returns true on failure after reporting; false means the view fields were filled.
			return true;
		}
		adContainer = containerView.findViewById(context.getResources().getIdentifier(
				"container_root", "id", context.getPackageName()));
		rootView = containerView.findViewById(ObtainData.idOfId("fl_root", context));
		imageView = containerView.findViewById(gdtMediaId);
		mediaView = containerView.findViewById(ObtainData.idOfId("gdt_media_view", context));

		bottomLayout = containerView.findViewById(ObtainData.idOfId("rl_bottom_content", context));
		titleView = containerView.findViewById(ObtainData.idOfId("adv_title_bottom", context));
		descView = containerView.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
		ctaButton = containerView.findViewById(ObtainData.idOfId("adv_but_bottom", context));
		return false;
	}

	View interactionView;

	@Override
	public void registerForViewInteraction(View view, List<View> clickableViews) {
		// Only stored; click targets are registered in bindAdData instead.
		interactionView = view;
	}

	@Override
	public void unRegisterForViewInteraction(View view, List<View> clickableViews) {
	}

	@Override
	public void destroy() {
		Log.d(TAG, "destroy: ecpm = " + price);
		// Releases the current SDK ad object.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}

	@Override
	public void whenShow() {
		Log.d(TAG, "whenShow: ");
	}

	public class ImageLoadCallback implements ImageLoadingListener {
		private final ViewGroup container;

		public ImageLoadCallback(ViewGroup c) {
			container = c;
		}

		@Override
		public void onLoadingFailed() {
			reportError("image loading failed");
		}

		@Override
		public void onLoadingComplete(Bitmap bitmap) {
			// Marks rendering done and, if a show was requested before the image finished,
			// completes it now.
			mRenderSuccess = true;
			if (mNeedShowAd) {
				showAd();
			}
		}
	}

	private void reportError(String msg) {
		reportErrorWithCode(msg, -1);
	}

	private void reportErrorWithCode(String msg, int code) {
		// An empty message is replaced, so the report always carries text.
		if (TextUtils.isEmpty(msg)) {
			msg = "empty error info";
			Log.d(TAG, "error info is empty");
		}
		Log.d(TAG, "onError: " + msg + ", " + code);
		if (callback != null) {
			if (callback instanceof AvdCallBackImp) {
				AvdCallBackImp callbackImp = ((AvdCallBackImp) callback);
				Map<String, Object> params = new HashMap<>();
				params.put("tongji_data", tongjiData);
				params.put("ad_id", adId);
				params.put("ERROR_MSG", msg);
				params.put("ERROR_CODE", code);
				callbackImp.onHandle(105, params);
			} else {
				// Callbacks outside AvdCallBackImp get -1 rather than the SDK code.
				callback.onError(msg, -1);
			}
		}
		// Cleared after every error, so this instance sends nothing further to the host, including
		// a later showAd.
		callback = null;
	}

	/**
	 * 提交竞败通知
	 */
	@Override
	public void sendLossNotification(int adNetWorkWin, int winEcpm, String adNetWorkLoss) {
		Log.d(TAG, "sendLossNotification:  " + adNetWorkWin + ",  " + winEcpm + ", " + adNetWorkLoss + ", " + adId + ", " + price);
		// Delegates with the current nativeAd; price is only logged here.
		GdtManager.sendLossNotification(nativeAd, adNetWorkWin, winEcpm, adNetWorkLoss);
	}

	@Override
	public boolean isValidOfNative() {
		// Always reports valid; cache freshness is decided in cacheCanUse.
		return true;
	}

	@Override
	public boolean cacheCanUse() {
		// Reuse depends only on the SDK's own validity check of nativeAd; the elapsed time is only
		// logged.
		long diff = cacheDiffTime();
		boolean canUse = nativeAd != null && nativeAd.isValid();
		Log.d(TAG, "cacheCanUse: " + diff + ", " + nativeAd + ", " + adId + ", " + canUse);
		return canUse;
	}
}
