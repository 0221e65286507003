/*
 * Fetches a splash ad without showing it, then displays it later into a container and reports each
 * stage as a code plus a map. Those reports go out only when the callback is an
 * AvdSplashCallBackImp. applySplashAd resolves adId from the request params, or otherwise by
 * placeId through AvdIdManager, and records it in tongjiData. It then calls loadSplashAd, which
 * only fetches, and afterwards emits 1000. The listener stores the ECPM when the ad loads and
 * sends 1001. showAd sends a win notification with a price scaled by winRatio, shows the ad and
 * sends 1004. Reuse of a fetched ad is decided by cacheCanUse from the SDK's validity alone.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.SplashAvd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GdtNewSplashAvd extends SplashAvd {


	/**
	 * This is the default statistics object. The constructor replaces it when the factory has a
	 * positive platform id.
	 */
	private Avds_TongjiData tongjiData = new Avds_TongjiData(4, 17);
	private SplashAD splashAd;
	private ViewGroup adContainer;			//! 广告控件
	private long splashTimeoutMs = 500;		//! 超时时间
	private boolean splashViewGone = false; //! 界面是否已经退出
	private String adId = null;
	private int useType = 1; 				// splash使用位置类型
	private int placeId;
	private int ecpm;

	public GdtNewSplashAvd(AvdsFactory rootFactory) {
		super(rootFactory);
		isSupportNewCallBack = true;
		supportPreRender = true;
		// For example, a platform id of 0 keeps the default (4, 17) object, while an id of 23
		// produces (4, 23).
		if (rootFactory != null && rootFactory.getAdPlatId() > 0) {
			Log.d("GdtnewSplashAd", "GdtnewSplashAvd: rootFactory.getAdPlatId() = " + rootFactory.getAdPlatId());
			tongjiData = new Avds_TongjiData(4, rootFactory.getAdPlatId());
		}
	}

	private void reportError(String data) {
		// instanceof is already false for null, so only AvdSplashCallBackImp callbacks receive the
		// 1002 error. The message gets a suffix: an SDK message "x" with code 5 becomes "onNoAD:
		// x_5_1_1001" only if the text was "x_5_1"; in general it reads "onNoAD:
		// <msg>_<code>_1001".
		if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
			Map<String, Object> map = new HashMap<>();
			map.put("adId", adId);
			map.put("adPlat", rootFactory.getAdPlatId());
			map.put("errorMsg", data + "_1001");
			((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
			Log.d("GdtnewSplashAd", "onErrorWithFailed: set callback null " + callBack);
		}
	}

	@Override
	public void setUseType(int type) {
		this.useType = type;
	}

	@Override
	public void applySplashAd(Context context, AvdSplashCallBack callback, ViewGroup container) {
		applySplashAd(context, callback, container, null);
	}

	@Override
	public void applySplashAd(Context context, AvdSplashCallBack callback, ViewGroup container, Map<String, Object> requestParams) {
		super.applySplashAd(context, callback, container, requestParams);
		Log.v("GdtnewSplashAd", "apply GdtnewSplashAd " + placeId + ", " + (rootFactory != null ? rootFactory.getAdPlatId() : "") + ", map = " + requestParams);
		setContext(context);
		setCallBack(callback);

		if (requestParams != null) {
			Object tmpAdId = requestParams.get("adId");
			if (tmpAdId != null) {
				adId = String.valueOf(tmpAdId);
			}
			Object winRatioP = requestParams.get("win_ratio");
			if (winRatioP != null) {
				// The cast throws ClassCastException if the win_ratio value is not an Integer. A
				// missing key leaves the inherited winRatio unchanged.
				winRatio = (Integer) winRatioP;
			}
		}
		// An adId that is still empty is chosen by placeId. 5 uses the "app" key, 6 uses
		// "shortcut", and any other value uses "main", each passing its own literal string as the
		// last argument to AvdIdManager.getSplashId.
		if (TextUtils.isEmpty(adId)) {
			switch (placeId) {
			case 5:
				adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "app", "2050834759629800");
				break;
			case 6:
				adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "shortcut", "3020633446214308");
				break;
			default:
				adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "main", "5060759819013429");
				break;
			}
		}
		tongjiData.splashId = adId;
		Log.d("GdtnewSplashAd", "gdtSplashId = " + adId);
		// The stored container is the fallback used by showAd when it is called with null.
		adContainer = container;
		loadSplashAd();

		if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
			Map<String, Object> map = new HashMap<>();
			map.put("adId", adId);
			map.put("adPlat", rootFactory.getAdPlatId());
			((AvdSplashCallBackImp) callBack).onAdHandle(1000, map);
		}
	}

	private void loadSplashAd() {
		try {
			Log.v("GdtnewSplashAd", "toServer");
			// With no callback or context, nothing is created and no error is reported, so the
			// caller hears nothing back for this request.
			if (callBack == null || context == null)
				return;
			splashAd = new SplashAD(context, adId, splashAdListener);
			// fetchAdOnly loads the ad without displaying it. Display happens separately in
			// showAd.
			splashAd.fetchAdOnly();
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("GdtnewSplashAd", "toServer: has exception = " + e.getMessage());
		}
	}

	SplashADListener splashAdListener = new SplashADListener() {
		// This holds the last value passed to onADTick and stays 0 if no tick arrived.
		private long lastTickMs;

		@Override
		public void onADDismissed() {
			resetRequestStartTime();
			Log.v("GdtnewSplashAd", "onADDismissed:" + lastTickMs);
			if (callBack != null) {
				// The dismissal code is 1 when the last tick exceeded 1000, otherwise 2. For
				// example, a last tick of 3000 gives 1, while 800 or no tick at all gives 2.
				int clscode = 2;
				if (lastTickMs > 1000) {
					clscode = 1;// 浏览过
				}
				callBack.onAdDismissed(clscode);
			}
		}

		@Override
		public void onNoAD(AdError adError) {
			resetRequestStartTime();
			String msg = "onNoAD: ";
			if (adError != null) {
				msg += adError.getErrorMsg() + "_" + adError.getErrorCode();
			}
			Log.e("GdtnewSplashAd", msg);
			reportError(msg);
		}

		@Override
		public void onADPresent() {
			Log.d("GdtnewSplashAd", "onADPresent: ");
		}

		@Override
		public void onADClicked() {
			Log.v("GdtnewSplashAd", "onADClicked");
			if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
				Map<String, Object> map = new HashMap<>();
				map.put("adId", adId);
				map.put("adPlat", rootFactory.getAdPlatId());
				((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
			}
		}

		@Override
		public void onADTick(long arg0) {
			Log.d("GdtnewSplashAd", "onADTick: " + arg0);
			lastTickMs = arg0;
		}

		@Override
		public void onADExposure() {
			Log.d("GdtnewSplashAd", "onADExposure: ");
			if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
				Map<String, Object> map = new HashMap<>();
				map.put("adId", adId);
				map.put("adPlat", rootFactory.getAdPlatId());
				map.put("adView", adContainer);
				((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
			}
		}

		@Override
		public void onADLoaded(long arg0) {
			Log.d("GdtnewSplashAd", "onADLoaded: " + arg0);
			if (splashAd != null) {
				String ecpmLevel = splashAd.getECPMLevel();
				// ecpm is kept in the field because showAd and the 1001 report both read it later.
				ecpm = splashAd.getECPM();
				Map extraInfo = splashAd.getExtraInfo();
				Log.d("GdtnewSplashAd", "onADLoaded: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm + ", size = " + (extraInfo != null ? extraInfo.size() : null));
				if (extraInfo != null) {
					Set<String> keySets = extraInfo.keySet();
					for (String key : keySets) {
						Log.d("GdtnewSplashAd", "onADLoaded: " + key + ", " + extraInfo.get(key));
					}
				}
			}
			setLoadSuccessTime();
			if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
				Map<String, Object> map = new HashMap<>();
				map.put("adId", adId);
				map.put("adPlat", rootFactory.getAdPlatId());
				map.put("adView", adContainer);
				// The price is attached only when positive, as with the win notification in
				// showAd.
				if (ecpm > 0) {
					map.put("price", ecpm);
				}
				((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
			}
		}
	};

	@Override
	public void showAd(ViewGroup container) {
		super.showAd(container);
		// A non-null argument overrides the stored container. If both are null, nothing is shown
		// and no code is sent.
		ViewGroup showContainer = container != null ? container : adContainer;
		Log.d("GdtnewSplashAd", "showAd " + container + ", " + showContainer + ", " + splashAd);
		if (splashAd != null && showContainer != null) {
			// A win notification is sent only for a positive ECPM.
			if (ecpm > 0) {
				Map<String, Object> map = new HashMap<>();
				int expectCostPrice = ecpm;
				if (winRatio > 0) {
					// The expected price is ecpm scaled by winRatio as a percentage and rounded.
					// For example, ecpm 333 with winRatio 50 gives 166.5, which rounds to 167. A
					// winRatio of 0 or less sends the raw ecpm.
					expectCostPrice = Math.round(ecpm * winRatio / 100f);
				}
				Log.d("GdtnewSplashAd", "biddingSuccess: sendWinNotification: real " + ecpm + ", " + expectCostPrice + ", " + adId);
				map.put("expectCostPrice", expectCostPrice);
				splashAd.sendWinNotification(map);
			}
			splashAd.showAd(showContainer);
			if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
				// The stored container is replaced by the one actually used only when the callback
				// is an AvdSplashCallBackImp.
				adContainer = showContainer;
				Map<String, Object> map = new HashMap<>();
				map.put("adId", adId);
				map.put("adPlat", rootFactory.getAdPlatId());
				map.put("adView", showContainer);
				((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
			}
		}
	}

	@Override
	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	@Override
	public void setSplashViewGone() {
		Log.v("GdtnewSplashAd", "setSplashViewGone");
		splashViewGone = true;
	}

	@Override
	public void destory() {
		super.destory();
		Log.d("GdtnewSplashAd", "destory: " + splashAd);
	}

	@Override
	public void sendLossNotification(int lossPrice, int lossReason, String win_adnId) {
		Log.d("GdtnewSplashAd", "sendLossNotification:  " + lossPrice + ", " + lossReason + ", " + win_adnId + ", " + adId + ", " + ecpm);
		// The loss report is handed to GdtManager with the current splashAd reference, which is
		// null if no fetch has happened.
		GdtManager.sendLossNotification(splashAd, lossPrice, lossReason, win_adnId);
	}

	@Override
	public boolean cacheCanUse() {
		// cacheDiffTime is computed only for the log line. Whether the cache can be used depends
		// solely on splashAd existing and the SDK reporting it valid.
		long cacheDiffTime = cacheDiffTime();
		boolean valid = splashAd != null && splashAd.isValid();
		Log.d("GdtnewSplashAd", "cacheCanUse: " + cacheDiffTime + ", " + splashAd + ", " + adId + ", " + valid);
		return valid;
	}
}
