/*
 * Loads one splash ad through the ad SDK, keeps the rendered ad, and later attaches its view to a
 * container. Each stage is reported to the callback as a numbered onAdHandle event. applySplashAd
 * reads the ad id and options from the map, then calls loadSplashAd; if the SDK manager is not
 * ready yet, the main-thread handler retries every 200 ms until it is. Only the render-success
 * callback stores splashAd and the bid price, so showAd, sendLossNotification and cacheCanUse act
 * only after a render. destory stops pending retries and empties the shown container.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.SplashAvd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashMap;
import java.util.Map;

public class JrttNewSplashAd extends SplashAvd{

	private String logTag = "JrttNewSplashAd";
	private TTAdNative adNative;
	private CSJSplashAd splashAd;
	private ViewGroup adContainer;
	private ViewGroup showContainer;
	private int placeId;
	/**
	 * Statistics record whose second argument defaults to 31; the map constructor replaces it with
	 * the factory's platform id when that id is positive.
	 */
	private Avds_TongjiData tongjiData = new Avds_TongjiData(4, 31);
	private long timeoutMs = 500L;
	private boolean splashViewGone = false;
	private int useType = 1;
	private String adId = null;
	/**
	 * Price read from the rendered ad's extra info. 0 means no price, and only a positive value is
	 * reported in event 1001 and sent as a win in showAd.
	 */
	private int biddingPrice;
	/**
	 * Set from the show_jump option; false hides the SDK skip button once the ad has rendered.
	 */
	private boolean showJump = true;

	/**
	 * Runs on the main thread, where message 3 is the retry posted by loadSplashAd while the SDK
	 * manager is still null. It re-posts itself every 200 ms until the manager appears, then
	 * loads, or reports error code 1001 if the SDK says init did not succeed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 3: 等待sdk初始化完成
			if (msg.what == 3) {
				TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
				Log.d(logTag, "handleMessage: ttAdManager=" + ttAdManager);
				if(ttAdManager == null) {
					// Clearing first keeps at most one retry queued.
					removeMessages(3);
					sendEmptyMessageDelayed(3, 200);
				} else {
					boolean success = TTAdSdk.isInitSuccess();
					Log.d(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + success);
					if(success) {
						loadSplashAd();
					} else {
						onLoadError("init failed", 1001);
					}
				}
			}
		}
	};

	public JrttNewSplashAd(AvdsFactory rootFactory){
		this(rootFactory, null);
		// Only this one-argument constructor enables pre-rendering; the map constructor leaves the
		// inherited default.
		supportPreRender = true;
	}

	public JrttNewSplashAd(AvdsFactory rootFactory, Map<String, Object> map){
		super(rootFactory);
		isSupportNewCallBack = true;
		// With a positive platform id, for example 12, the statistics record uses 12 and the log
		// tag becomes "JrttNewSplashAd-12".
		if(rootFactory != null && rootFactory.getAdPlatId() > 0) {
			Log.d(logTag, "JrttNewSplashAd: rootFactory.getAdPlatId() = " + rootFactory.getAdPlatId());
			tongjiData = new Avds_TongjiData(4,
					rootFactory.getAdPlatId());
			logTag += "-" + rootFactory.getAdPlatId();
		}
	}

	@Override
	public void setUseType(int useType) {
		this.useType = useType;
	}

	@Override
	public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
		applySplashAd(context, callBack, container, null);
	}

	@Override
	public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container,
			Map<String, Object> map) {
		super.applySplashAd(context, callBack, container, map);
		Log.v(logTag, "apply JrttNewSplashAd " + placeId + ", " + map);
		setContext(context);
		setCallBack(callBack);
		// show_jump must be a Boolean and win_ratio an Integer, because both are cast directly. A
		// missing key keeps the current value.
		if (map != null) {
			Object jrttSplashId = map.get("adId");
			Object showJump = map.get("show_jump");
			if(jrttSplashId != null) {
				adId = String.valueOf(jrttSplashId);
			}
			if(showJump != null) {
				this.showJump = (boolean) showJump;
			}

			Object winRatio = map.get("win_ratio");
			if(winRatio != null) {
				this.winRatio = (int) winRatio;
			}
 		}
		Log.d(logTag, "applySplashAd: jrttNewSplashId = " + adId + ", " + winRatio);
		tongjiData.splashId = adId;
		adContainer = container;
		// An exception from the load request is only printed, so the callback gets no error event
		// for it.
		try {
			loadSplashAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a splash ad sized to the screen and wires the listeners that store the rendered ad
	 * and forward SDK events to the callback.
	 */
	public void loadSplashAd() {
		//创建广告请求参数AdSlot
		TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
		// The manager stays null until the SDK start callback has fired, so the request is
		// deferred to the handler instead of failing.
		if(ttAdManager == null) {
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 200);
			return;
		}
		// Event 1000 is sent just before the request, and only to callbacks that implement
		// AvdSplashCallBackImp.
		if(callBack != null && callBack instanceof AvdSplashCallBackImp) {
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("adId", adId);
			resultMap.put("adPlat", rootFactory.getAdPlatId());
			((AvdSplashCallBackImp) callBack).onAdHandle(1000, resultMap);
		}
		adNative = ttAdManager.createAdNative(context.getApplicationContext());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Uses the real height, which includes system bars. Example at density 3 with 1080 x 2400
		// real pixels: image size 1080 x (2400 - 240) = 1080 x 2160, express size 360 x (800 - 80)
		// = 360 x 720, leaving 80 dp at the bottom.
		int height = getScreenHeight(context);

		Log.d(logTag, "toServer: " + dm.widthPixels + ", " + dm.heightPixels + ", "+ height);

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(adId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(dm.widthPixels, height - dpToPx(context, 80))
				.setExpressViewAcceptedSize(pxToDp(context, dm.widthPixels), pxToDp(context, height) - 80)
				.build();
		// The last argument passed to the SDK is the load timeout, 5000.
		adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

			@Override
			public void onSplashLoadSuccess(CSJSplashAd ad) {
				// A load on its own is not used; the ad is kept only once it has rendered.
				Log.d(logTag, "onSplashLoadSuccess: " + ad);
			}

			@Override
			public void onSplashLoadFail(CSJAdError error) {
				Log.d(logTag, "onSplashLoadFail: " + error);
				onLoadError(error.getMsg(), error.getCode());
			}

			@Override
			public void onSplashRenderSuccess(CSJSplashAd ad) {
				Log.d(logTag, "onSplashRenderSuccess: " + ad);
				if(ad == null){
					return;
				}
				splashAd = ad;
				if(!showJump) {
					splashAd.hideSkipButton();
				}
				//设置SplashView的交互监听器
				splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
					@Override
					public void onSplashAdShow(CSJSplashAd ad) {
						Log.d(logTag, "onSplashAdShow: ");
						//广告出现的回调
						if(callBack != null && callBack instanceof AvdSplashCallBackImp) {
							Map<String, Object> resultMap = new HashMap<>();
							resultMap.put("adId", adId);
							resultMap.put("adPlat", rootFactory.getAdPlatId());
							resultMap.put("adView", adContainer);
							((AvdSplashCallBackImp) callBack).onAdHandle(1006, resultMap);
						}
					}
					@Override
					public void onSplashAdClick(CSJSplashAd ad) {
						Log.d(logTag, "onSplashAdClick：" + ad);
						//广告点击的回调
						if(callBack != null && callBack instanceof AvdSplashCallBackImp) {
							Map<String, Object> resultMap = new HashMap<>();
							resultMap.put("adId", adId);
							resultMap.put("adPlat", rootFactory.getAdPlatId());
							((AvdSplashCallBackImp) callBack).onAdHandle(1005, resultMap);
						}

					}

					@Override
					public void onSplashAdClose(CSJSplashAd ad, int closeType) {
						Log.d(logTag, "onSplashAdClose: " + ad + ", " + closeType);
						if(callBack != null){
							// Close type 1 maps to dismissal reason 1, and every other type maps
							// to 2.
							if (closeType == 1) {
								callBack.onAdDismissed(1);
							} else {
								callBack.onAdDismissed(2);
							}
						}
					}
				});

				Map<String, Object> mediaExtraInfo = splashAd.getMediaExtraInfo();
				Log.d(logTag, "setSplashInteractionListener: mediaExtraInfo = " + mediaExtraInfo);
				// Reset so a previous ad's price never carries over. The price value must be
				// integer text for parseInt.
				biddingPrice = 0;
				if(mediaExtraInfo != null && mediaExtraInfo.containsKey("price")) {
					biddingPrice = Integer.parseInt(String.valueOf(mediaExtraInfo.get("price")));
				}
				Log.d(logTag, "setSplashInteractionListener: biddingPrice = " + biddingPrice);

				// Records the load-success time in the base class before event 1001 reports the
				// ready ad with its container and, when positive, its price.
				setLoadSuccessTime();
				if(callBack != null && callBack instanceof AvdSplashCallBackImp) {
					Map<String, Object> resultMap = new HashMap<>();
					resultMap.put("adId", adId);
					resultMap.put("adPlat", rootFactory.getAdPlatId());
					if(biddingPrice > 0) {
						resultMap.put("price", biddingPrice);
					}
					resultMap.put("adView", adContainer);
					((AvdSplashCallBackImp) callBack).onAdHandle(1001, resultMap);
				}
			}

			@Override
			public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
				Log.d(logTag, "onSplashRenderFail: " + error);
				onLoadError(error.getMsg(), error.getCode());
			}

		},5000);
	}

	@Override
	public void showAd(ViewGroup container) {
		super.showAd(container);
		// A null container falls back to the one given in applySplashAd.
		showContainer = container != null ? container : adContainer;
		Log.d(logTag, "showAd " + container + ", " + showContainer + ", " + splashAd);
		if(splashAd != null && showContainer != null) {
			// A positive bid price is set on the ad and a win is reported before the view is
			// attached.
			if(biddingPrice > 0) {
				Log.d(logTag, "showAd: biddingPrice = " + biddingPrice);
				splashAd.setPrice((double)biddingPrice);
				splashAd.win(null);
			}
			showContainer.removeAllViews();
			View splashView = splashAd.getSplashView();
			// A view can have only one parent, so it is detached from any earlier container before
			// addView, which would otherwise throw.
			ViewGroup vg = (ViewGroup)splashView.getParent();
			if(vg != null && vg.getChildCount() > 0) {
				vg.removeView(splashView);
			}
			showContainer.addView(splashView);

			String imageUrl = null;
			String creativeId = null;
			if (splashAd != null) {
				Map<String, Object> mediaExtraInfo = splashAd.getMediaExtraInfo();
				Log.d(logTag, "showAd: mediaExtraInfo = " + mediaExtraInfo);
				if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty()) {
					// Image URL and creative id are passed only when both keys exist; otherwise
					// both stay null in event 1004.
					if (mediaExtraInfo.containsKey("creative_id") &&
							mediaExtraInfo.containsKey("image_url")
					) {
						imageUrl = String.valueOf(mediaExtraInfo.get("image_url"));
						creativeId = String.valueOf(mediaExtraInfo.get("creative_id"));
					}
				}
			}
			if(callBack != null && callBack instanceof AvdSplashCallBackImp) {
				// The show event 1006 reports adContainer, so it is pointed at the container
				// actually used.
				adContainer = showContainer;
				Map<String, Object> resultMap = new HashMap<>();
				resultMap.put("adId", adId);
				resultMap.put("adPlat", rootFactory.getAdPlatId());
				resultMap.put("adView", showContainer);
				resultMap.put("show_jump", showJump);
				resultMap.put("ad_image_url", imageUrl);
				resultMap.put("ad_creative_id", creativeId);
				((AvdSplashCallBackImp) callBack).onAdHandle(1004, resultMap);
			}
		}
	}

	@Override
	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}
	@Override
	public void setSplashViewGone() {
		Log.v(logTag, "setSplashViewGone");
		splashViewGone = true;
	}
	@Override
	public void destory(){
		super.destory();
		Log.v(logTag, tongjiData.supplier + " destory called " + callBack + ", " + showContainer);
		// Drops any pending retry message so the handler cannot start a load after destroy.
		handler.removeCallbacksAndMessages(null);
		if (showContainer != null) {
			showContainer.removeAllViews();
		}
	}
	private void onLoadError(String errorMsg, int errorCode){
		Log.d(logTag, "onErrorWithFailed:  " + errorMsg + "_" + errorCode);
		if(callBack != null && callBack instanceof AvdSplashCallBackImp) {
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("adId", adId);
			resultMap.put("adPlat", rootFactory.getAdPlatId());
			resultMap.put("errorMsg", errorMsg + "_" + errorCode);
			((AvdSplashCallBackImp) callBack).onAdHandle(1002, resultMap);
		}
	}

	//px单位转化为dp
	public int pxToDp(Context context, float px) {
		//获取屏幕的像素密度
		float scale = context.getResources().getDisplayMetrics().density;
		// A non-positive density is treated as 1 to avoid dividing by zero, and adding 0.5 rounds
		// to nearest. For example, 1080 px at density 3 gives 360.5, cast to 360.
		return (int) (px / (scale <= 0 ? 1 : scale) + 0.5f);
	}

	//dp单位转化为px
	public int dpToPx(Context context, float dp){
		//获取屏幕的像素密度
		float scale = context.getResources().getDisplayMetrics().density;
		// Example: 80 dp at density 2.75 gives 220.5, truncated to 220.
		return (int)(dp * scale + 0.5f);
	}


	/**
	 * 获取屏幕的高
	 */
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics exists from API 17 and reports the full display including system bars;
		// older releases fall back to getMetrics.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(dm);
		} else {
			display.getMetrics(dm);
		}
		return dm.heightPixels;
	}

	@Override
	public void sendLossNotification(int winPrice, int lossReason, String adnId) {
		super.sendLossNotification(winPrice, lossReason, adnId);
		Log.d(logTag, "sendLossNotification: " + splashAd + ", " + winPrice + ", " + lossReason + ", " + adnId);
		if(splashAd != null) {
			Double bidEcpm = null;
			// A non-positive winning price is sent as null rather than 0, and the loss reason is
			// sent as its decimal text.
			if(winPrice > 0) {
				bidEcpm = Double.valueOf(winPrice);
			}
			splashAd.loss(bidEcpm, String.valueOf(lossReason), adnId);
		}
	}

	@Override
	public boolean cacheCanUse() {
		long diffTime = cacheDiffTime();
		// The ad is usable only after a render and while cacheDiffTime is below 3,600,000, which
		// is an hour when counted in milliseconds.
		boolean canUse = splashAd != null && diffTime < 1000 * 60 * 60;
		Log.d(logTag, "cacheCanUse: cacheDiffTime = " + diffTime + ", " + splashAd + ", " + adId + ", canUse = " + canUse);
		return canUse;
	}
}
