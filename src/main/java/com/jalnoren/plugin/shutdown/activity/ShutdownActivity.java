/*
 * Shows a shutdown exit dialog chosen by the launching intent, and finishes the activity when that
 * dialog closes. onCreate reads the "kind" and JSON "data" extras and picks a builder: "2" gives
 * the app-link dialog, "3" the super-app view, and any other value the default view. Both
 * data-driven builders parse the data with Gson, and fall back to the default view when the data
 * is empty or parses to null. onCreate must assign view before showView posts the task that reads
 * it.
 */
package com.jalnoren.plugin.shutdown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.ShutdownBean;
import com.jalnoren.plugin.shutdown.callback.ShutdownCallback;
import com.jalnoren.plugin.shutdown.exitmedia.BaseExitDialog;
import com.jalnoren.plugin.shutdown.exitmedia.DefaultViewFactory;
import com.jalnoren.plugin.shutdown.exitmedia.ExitMediaDialog;
import com.jalnoren.plugin.shutdown.exitmedia.SuperAppViewFactory;
import com.jalnoren.utils.UIUtil;
import com.google.gson.Gson;

public class ShutdownActivity extends BaseActivity {
	/**
	 * Assigned once in onCreate and only read inside the task that showView posts.
	 */
	BaseExitDialog view;
	private String shutdownData;

	@Override
	public View initContentView() {
		// The activity's own content is an empty RelativeLayout; the visible UI is the
		// BaseExitDialog built in onCreate.
		return new RelativeLayout(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String kind = intent.getStringExtra("kind");
		shutdownData = intent.getStringExtra("data");
		// TextUtils.equals accepts null, so a missing "kind" extra falls through to the default
		// view.
		if (TextUtils.equals(kind, "2")) {
			view = createAppLinkView();
		} else if (TextUtils.equals(kind, "3")) {
			view = createSuperAppView();
		} else {
			view = createDefaultView();
		}
		showView();
	}

	private BaseExitDialog createSuperAppView() {
		ADMediaBean adMediaBean = new ADMediaBean();
		if (TextUtils.isEmpty(shutdownData)) {
			return createDefaultView();
		}
		ShutdownBean bean = new Gson().fromJson(shutdownData, ShutdownBean.class);
		// Gson returns null for input such as the JSON literal null, which this check routes to
		// the default view.
		if (bean == null) {
			return createDefaultView();
		}
		adMediaBean.setLocalImagePath(bean.getImage());
		adMediaBean.setAppKey(bean.getAppKey());
		adMediaBean.setJumpParams(bean.getParams());
		adMediaBean.setSuperApp(true);
		return new SuperAppViewFactory.SuperAppView(this).build(adMediaBean);
	}

	private BaseExitDialog createAppLinkView() {
		ADMediaBean adMediaBean = new ADMediaBean();
		if (TextUtils.isEmpty(shutdownData)) {
			return createDefaultView();
		}
		ShutdownBean bean = new Gson().fromJson(shutdownData, ShutdownBean.class);
		if (bean == null) {
			return createDefaultView();
		}
		// Unlike the super-app view, this copies the open URL, name, ident, update time and show
		// count as well.
		adMediaBean.setAppLink(bean.getOpenUrl());
		adMediaBean.setLocalImagePath(bean.getImage());
		adMediaBean.setAppKey(bean.getAppKey());
		adMediaBean.setAppName(bean.getAppName());
		adMediaBean.setJumpParams(bean.getParams());
		adMediaBean.setIdent(bean.getIdent());
		adMediaBean.setUpdateTime(bean.getUpdateTime());
		adMediaBean.setShowNum(bean.getShowNum());
		adMediaBean.setSuperApp(true);
		return new ExitMediaDialog.Builder(this).build(adMediaBean);
	}

	private BaseExitDialog createDefaultView() {
		ADMediaBean adMediaBean = new ADMediaBean();
		adMediaBean.setSuperApp(true);
		return new DefaultViewFactory.DefaultView(this).build(adMediaBean);
	}

	private void showView() {
		UIUtil.postTaskSafely(new Runnable() {
			@Override
			public void run() {
				// The close callback is attached before show, so closing the dialog always
				// finishes this activity.
				view.setCallback(new ShutdownCallback() {
					@Override
					public void onClose() {
						finish();
					}
				});
				view.show();
			}
		});

	}

}
