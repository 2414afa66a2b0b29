/*
 * Full-screen open-screen ad view showing the ad held in PluginGdt.openScreenItem, in a portrait
 * or landscape layout chosen from App's orientation flag. It reports creation, click and leaving
 * to an IShowOpenScreenCallback and finishes by reporting onDismissed once. Auto-dismiss needs two
 * flags: tick, set 3.5 s after construction, and visible, which pause clears and show sets. A
 * countdown that ends while paused therefore waits for the next show.
 */
package com.jalnoren.plugin.gdt.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.gdt.PluginGdt;
import com.jalnoren.plugin.gdt.R;
import com.jalnoren.utils.UIUtil;
import com.bumptech.glide.Glide;
import com.superdo.magina.autolayout.util.LayoutUtil;

public class OpenScreenView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Set to null by dismiss, after which later dismiss calls do nothing and callback reports are
	 * skipped.
	 */
	public IShowOpenScreenCallback callback;
	private boolean tick = false;//标记定时器是否走完
	private boolean visible = true;
	private AppCompatImageView bgImage;
	private AppCompatImageView experienceImage;
	private AppCompatImageView adImage;
	private TextView titleText;
	private TextView descText;
	private View rootView;

	/**
	 * PluginGdt.openScreenItem must already hold an ad, since initViews reads it unchecked. The
	 * countdown starts before layout and binding, and rootView is inflated first because initViews
	 * looks children up through it.
	 */
	public OpenScreenView(Context context, final IShowOpenScreenCallback callback) {
		super(context);
		if (App.get().isScreenVertical) {
			rootView = View.inflate(context, R.layout.activity_gdt_open_screen_por, this);
		} else {
			rootView = View.inflate(context, R.layout.activity_gdt_open_screen_lan, this);
		}
		this.callback = callback;
		//开始计时
		startCountdown();
		//画面初始化
		initViews();
		//事件绑定
		bindListeners();
	}

	/**
	 * If the countdown has already ended, resuming dismisses immediately.
	 */
	public void show() {
		visible = true;
		checkAutoDismiss();
	}

	public void pause() {
		visible = false;
	}

	/**
	 * Both the timer and show call this, so dismissal comes from whichever of the two events
	 * happens last.
	 */
	private void checkAutoDismiss() {
		if (tick && visible) {
			dismiss();
		}
	}


	//开始倒计时
	private void startCountdown() {

		// If the view was dismissed earlier, the later dismiss finds callback null and does
		// nothing.
		UIUtil.postTaskDelay(new Runnable() {
			@Override
			public void run() {
				tick = true;
				checkAutoDismiss();
			}
		}, 3500);

	}

	private void initViews() {
		bgImage = findChild(R.id.iv_bg);
		experienceImage = findChild(R.id.iv_experience);
		adImage = findChild(R.id.iv_ad);
		titleText = findChild(R.id.tv_title);
		descText = findChild(R.id.tv_des);
		if (App.get().isScreenVertical) {
			adaptPortrait();
		} else {
			adaptLandscape();
		}
		titleText.setText(PluginGdt.openScreenItem.getTitle());
		descText.setText(PluginGdt.openScreenItem.getDesc());
		Glide.with(App.get()).load(PluginGdt.openScreenItem.getImgUrl()).into(adImage);
		// Exposure is reported against bgImage, the same view that takes clicks.
		PluginGdt.openScreenItem.onExposured(bgImage);
		if (callback != null) {
			callback.onCreate("腾讯原生开屏");
		}
	}

	private void bindListeners() {
		bgImage.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		if (v == bgImage) {
			if (callback != null) {
				callback.onClick("腾讯原生开屏");
			}
			// App ads open the confirm dialog with 0 and no config, and the view stays up. Other
			// ads are clicked through the SDK, reported as leaving, and dismissed at once.
			if (PluginGdt.openScreenItem.isAPP()) {
				PluginGdt.showConfirm(PluginGdt.openScreenItem, 0, null);
			} else {
				PluginGdt.openScreenItem.onClicked(v);
				if (callback != null) {
					callback.onLeaveApp("腾讯原生开屏");
				}
				dismiss();
			}
		}
	}

	private void adaptLandscape() {
		int bgWidth = App.getPhoneConf().getHeightUnit();
		// Background height is scaled from the 900:1920 ratio, e.g. width 1080 gives height 506.
		int bgHeight = 900 * bgWidth / 1920;
		LayoutUtil.adapterView4RL(bgImage, bgWidth, bgHeight, 0, 0, 0, 0);
		// scale is the height unit over 1920; e.g. 1080 gives 0.5625, so the ad image is sized 499
		// x 279 with 131 and 120 for its offsets.
		float scale = App.getPhoneConf().getHeightUnit() * 1f / 1920;
		LayoutUtil.adapterView4RL(adImage, (int) (888 * scale), (int) (496 * scale), (int) (234 * scale), (int) (214 * scale), 0, 0);
		float textSize = 20f * scale;
		TextView recommendText = findChild(R.id.tv_recommend);
		// Text size is the scaled size truncated to int and then tripled, e.g. 20 * 0.5625 = 11.25
		// gives 11 * 3 = 33.
		LayoutUtil.adapterTextSize(recommendText, (int) textSize * 3);
		LayoutUtil.adapterView4LL(recommendText, 0, 0, 88, 222 * scale, 0, 0);
		LayoutUtil.adapterTextSize(titleText, (int) (17 * scale) * 3);
		LayoutUtil.adapterView4LL(titleText, 0, 0, 88, 40 * scale, 0, 0);
		descText.setLineSpacing(0f, 1.3f);
		LayoutUtil.adapterTextSize(descText, (int) (10 * scale) * 3);
		// descText passes 475 and 100 unscaled and reuses textSize where the other views pass
		// scaled values.
		LayoutUtil.adapterView4LL(descText, 475, 100, 88, textSize, 0, 0);
		LayoutUtil.adapterView4LL(experienceImage, (int) (328f * scale), (int) (148f * scale), 72, 40f * scale, 0, 0);
	}

	private void adaptPortrait() {
		float width = App.getPhoneConf().getWidthUnit();//物理宽度
		float ratio = App.getPhoneConf().getHeightUnit() * 1f / 1920;//缩放比例
		// The background is 1520 * ratio wide and centred by equal negative side offsets; e.g.
		// height unit 1920 and width 1080 give width 1520 and -220 on each side.
		LayoutUtil.adapterView4RL(bgImage, 1520 * ratio, 1800 * ratio, -(1520 * ratio - width) / 2, 0, -(1520 * ratio - width) / 2, 0);
		LayoutUtil.adapterView4RL(findChild(R.id.iv_adtip), 120 * ratio, 44 * ratio, 0, 1734 * ratio, 22 * ratio, 0);
		LayoutUtil.adapterView4RL(adImage, 875 * ratio, 491 * ratio, 0, 690 * ratio, 0, 0);
		LayoutUtil.adapterView4RL(findChild(R.id.rl_des), width, 400 * ratio, 0, 250 * ratio, 0, 0);
		TextView recommendText = findChild(R.id.tv_recommend);
		// Same truncate-then-triple sizing as in landscape, e.g. ratio 1 gives 72 for the
		// recommend text.
		LayoutUtil.adapterTextSize(recommendText, (int) (24 * ratio) * 3);
		LayoutUtil.adapterView4RL(recommendText, width, 90 * ratio);
		LayoutUtil.adapterTextSize(titleText, (int) (20 * ratio) * 3);
		LayoutUtil.adapterView4RL(titleText, width, 70 * ratio, 0, 154 * ratio, 0, 0);

		descText.setLineSpacing(0f, 1.3f);
		LayoutUtil.adapterTextSize(descText, (int) (10 * ratio) * 3);
		LayoutUtil.adapterView4RL(descText, 494f * ratio, 100f * ratio, 0, 252f * ratio, 0, 0);
		LayoutUtil.adapterView4RL(experienceImage, 482 * ratio, 172 * ratio, 0, 1310 * ratio, 0, 0);
	}


	/**
	 * Reports onDismissed once with an empty string; it does not remove or hide the view itself.
	 */
	public void dismiss() {
		if (callback != null) {
			callback.onDismissed("");
			callback = null;
		}
	}

	private <T extends View> T findChild(int id) {
		return rootView.findViewById(id);
	}

}
