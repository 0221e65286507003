/*
 * Singleton factory that initializes the SDK and creates native, interstitial and splash ad
 * objects by integer code.
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;

import java.util.Map;

public class GdtnewFactory extends AvdsFactory {
	public static final int ver = 134;
	private static final String TAG = "GdtnewFactory";

	private static GdtnewFactory factory;
	protected String version = "0";

	private GdtnewFactory(Context context) {
		super(context);
		version = ver + "";
	}

	@Override
	public void initSdk(Context context) {
		// Reads the app id stored under key 17, falling back to the placeholder, and passes it to
		// GdtManager.
		String appID = AvdIdManager.getAppId(context, 17, "YOUR_GDT_APP_ID");
		Log.d(TAG, "GdtnewFactory: appId = " + appID);
		GdtManager.initSdk(context, appID);
	}

	public static GdtnewFactory getInstance(Context context) {
		Log.v(TAG, "GdtnewFactory  getInstance");
		// Double-checked locking; the context from the first call is kept and later contexts are
		// ignored.
		if (factory == null) {
			synchronized (GdtnewFactory.class) {
				if (factory == null) {
					factory = new GdtnewFactory(context);
				}
			}
		}
		return factory;
	}

	@Override
	public String getJarVersion() {
		return version;
	}

	@Override
	public <T> T getAD(int code) {
		Log.v(TAG, "getAD  type>>>" + code);
		T t = getAD(code, null);
		return t;
	}

	@Override
	public <T> T getAD(int code, Map<String, Object> param) {
		Log.v(TAG, "getAD  type>>>" + code + ", " + param);
		// Codes 1, 2 and 4 select native, interstitial and splash; any other code returns null.
		// param reaches only the native ad.
		switch (code) {
			case 1:
				return (T) new GdtNativeAd(this, param);
			case 2:
				return (T) new GdtNewRenderInterstitialAvd(this);
			case 4:
				return (T) new GdtRenderSplash(this);
		}
		return null;
	}

	@Override
	public boolean setPersonalStatus(boolean open) {
		super.setPersonalStatus(open);
		//这是个广点通的开关
		GdtManager.setPersonalStatus(open);
		return true;
	}

	@Override
	public void destory() {
		super.destory();
	}
}
