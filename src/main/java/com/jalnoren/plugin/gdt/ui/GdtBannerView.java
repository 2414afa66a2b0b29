/*
 * Shows a single native ad as a banner with icon, title and description, built on BaseBanner's
 * load cycle. Construction creates the NativeAD, inflates the layout hidden, enables repeat and
 * reload-on-error, then starts the cycle. Each loadAd asks the SDK for one ad. The listener turns
 * the result into loadAdSuccess plus binding, or into loadAdFail, and the view only becomes
 * visible once data is bound. Each lifecycle step is reported to the IBannerCallback under the
 * same log tag.
 */
package com.jalnoren.plugin.gdt.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.base.BaseBanner;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.plugin.gdt.PluginGdt;
import com.jalnoren.plugin.gdt.R;
import com.jalnoren.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GdtBannerView extends BaseBanner {

	private final String logTag = "腾讯原生banner";
	private NativeAD nativeAd;
	private TextView titleText;
	private ImageView iconImage;
	private TextView descText;
	private IBannerCallback callback;
	private View rootView;
	private AdConfigItemBean adConfig;

	/**
	 * nativeAd and the views are created before startLogic, so any load it starts finds them
	 * ready.
	 */
	public GdtBannerView(@NotNull Context context, String appId, String posId, AdConfigItemBean config, IBannerCallback callback) {
		super(context);
		this.adConfig = config;
		this.callback = callback;
		initNativeAd(appId, posId);
		initViews();
		setRepeate(true);
		setReloadWhenError(true);
		startLogic();
	}

	@Override
	public void loadAd() {
		super.loadAd();
		// With a null nativeAd the SDK request is skipped, but onRequest is still reported.
		if (callback != null) {
			callback.onRequest(logTag);
		}
		if (nativeAd != null) {
			// Asks for exactly one ad; only the first element of the result is ever bound.
			nativeAd.loadAD(1);
		}
	}

	@Override
	public void loadAdFail(final String msg) {
		super.loadAdFail(msg);
		if (callback != null) {
			callback.onError(logTag, msg);
		}
	}

	private void initNativeAd(String appId, String posId) {
		nativeAd = new NativeAD(App.get(), appId, posId, new NativeAD.NativeAdListener() {
			@Override
			public void onADLoaded(List<NativeADDataRef> list) {
				LogUtil.e(logTag, "onADLoaded:" + (list == null ? 0 : list.size()));
				// A null or empty list is treated as a failure with message NoAd, so it takes the
				// same path as SDK errors.
				if (list != null && list.size() > 0) {
					loadAdSuccess();
					bindAdData(list.get(0));
				} else {
					loadAdFail("NoAd");
				}
			}

			@Override
			public void onNoAD(AdError adError) {
				LogUtil.e(logTag, "onNoAD:" + adError.getErrorMsg());
				loadAdFail(adError.getErrorMsg());
			}

			@Override
			public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
				LogUtil.e(logTag, "onADError:" + adError.getErrorMsg());
				loadAdFail(adError.getErrorMsg());
			}

			@Override
			public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

			}
		});
		// NOConfirm turns off the SDK's own download prompt; app-type ads go through
		// PluginGdt.showConfirm in the click handler instead.
		nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);//应用下载确认弹窗
	}


	private void initViews() {
		rootView = View.inflate(App.get(), R.layout.gdt_layout_gdt_banner, this);
		iconImage = rootView.findViewById(R.id.iv_icon);
		titleText = rootView.findViewById(R.id.tv_title);
		descText = rootView.findViewById(R.id.tv_des);
		// Hidden until bindAdData shows it, so nothing is drawn before the first ad is bound.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on every successful load and replaces the previous ad's text, icon and click listener.
	 */
	private void bindAdData(final NativeADDataRef data) {
		Glide.with(App.get())
				.load(data.getIconUrl())
				.asBitmap()
				.listener(new RequestListener<String, Bitmap>() {
					@Override
					public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
						return onIconLoadFailed(e, model, target, isFirstResource);
					}

					@Override
					public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return loadIconBitmap(bitmap, model, target, isFromMemoryCache, isFirstResource);
					}

					// Sets the bitmap directly and returns true, so Glide treats the result as
					// handled and does not also set it on the target.
					public boolean loadIconBitmap(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						iconImage.setImageBitmap(bitmap);
						return true;
					}

					// Returning false lets Glide run its normal failure handling on the target.
					public boolean onIconLoadFailed(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
						return false;
					}

				}).into(iconImage);
		titleText.setText(data.getTitle());
		descText.setText(data.getDesc());
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike loadAd and loadAdFail, this path and the end of bindAdData assume
				// callback is non-null.
				callback.onClick(logTag);
				// App ads go to the confirm dialog with 1 and this banner's config, while the open
				// screen passes 0. Other ads report the click to the SDK and then report leaving
				// the app.
				if (data.isAPP()) {
					PluginGdt.showConfirm(data, 1, adConfig);
				} else {
					data.onClicked(v);
					callback.onLeaveApp(logTag);
				}
			}
		});
		setVisibility(View.VISIBLE);
		// Exposure is reported only after the view is made visible, with rootView as the exposed
		// view.
		data.onExposured(rootView);
		callback.onCreate(logTag);
	}
}
