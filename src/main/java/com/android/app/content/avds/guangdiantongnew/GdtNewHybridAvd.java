/*
 * Loads a URL into the SDK's HybridAD and relays its page events (show, load finished, close,
 * error) to the WebCallback, each one tagged with the same tongjiData object. load has to run
 * first. It stores the context and callback through inherited setters and then creates the ad with
 * this object as its listener.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AbstractHybridAvd;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.WebCallback;
import com.qq.e.ads.hybrid.HybridAD;
import com.qq.e.ads.hybrid.HybridADListener;
import com.qq.e.ads.hybrid.HybridADSetting;
import com.qq.e.comm.util.AdError;

public class GdtNewHybridAvd extends AbstractHybridAvd implements HybridADListener {

	private Avds_TongjiData tongjiData = new Avds_TongjiData(7, 17);
	private HybridAD hybridAd;
	
	public GdtNewHybridAvd(AvdsFactory rootFactory) {
		super(rootFactory);
	}

	@Override
	public void load(Context context, String url, WebCallback callback, ViewGroup container) {
		Log.d("GdtnewHybridAd", "load: ");
		setContext(context);
		setCallback(callback);
		// A new HybridAD is built on every load call and replaces the previous reference.
		// Registering this object as the listener routes the SDK's events into the methods below.
		hybridAd = new HybridAD(context, new HybridADSetting(), this);
		hybridAd.loadUrl(url);
	}
	
	// 内部回调
	
	@Override
	public void onPageShow() {
		Log.d("GdtnewHybridAd", "onPageShow: ");
		if(callback != null){
			callback.onPageShow(tongjiData);
		}
	}
	@Override
	public void onLoadFinished() {
		Log.d("GdtnewHybridAd", "onLoadFinished: ");
		if(callback != null){
			callback.onLoadFinished(tongjiData);
		}
	}
	@Override
	public void onClose() {
		Log.d("GdtnewHybridAd", "onClose: ");
		if(callback != null){
			callback.onClose(tongjiData);
		}
	}
	@Override
	public void onError(AdError adError) {
		Log.d("GdtnewHybridAd", "onError: ");
		if(callback != null){
			// The callback receives only the numeric code and the message text from adError, not
			// the error object itself.
			callback.onError(tongjiData, adError.getErrorCode(), adError.getErrorMsg());
		}
	}
}
