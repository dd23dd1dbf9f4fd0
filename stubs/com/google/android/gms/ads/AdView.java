// Stand-in for the ad service's AdView: a blank banner-sized view that fetches nothing.
// loadAd reports a loaded ad to its listener on the main thread, as a served ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context){
		super(context);
	}

	public void setAdSize(AdSize adSize){
		this.adSize=adSize;
	}

	/**
	 * This stub ignores the id, while the library's AdView keeps it and uses it to request ads.
	 */
	public void setAdUnitId(String adUnitId){}

	public void setAdListener(AdListener adListener){
		this.adListener=adListener;
	}

	public void loadAd(AdRequest request){
		// The stub fetches nothing and never fails: every loadAd reports a loaded ad once the main
		// looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				if(adListener!=null){
					adListener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		float density=getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(adSize.widthDp*density),(int)(adSize.heightDp*density));
	}
}
