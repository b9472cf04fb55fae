/*
 * Shows a channel list built by a ChannelPresenter on the activity_aube_list layout, and reloads
 * it whenever an ACTION_RELOAD broadcast reaches the receiver registered in onCreate and
 * unregistered in onDestroy. A back press arms an exit flag and shows a toast, and a delayed
 * runnable clears the flag after one second, so only a second press inside that window exits the
 * app. The menu key opens the server switch dialog.
 */
package com.dravidor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.channel.ChannelPresenter;
import com.dravidor.utils.ServerSwitchUtil;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.Utils;

public class AubeActivity extends BaseActivity {

	private static final String TAG = AubeActivity.class.getSimpleName();

	private Handler mHandler = new Handler();

	private boolean canExit = false;
	private BroadcastReceiver brr;

	/**
	 * Clears the flag so that a back press after the one-second window counts as a first press
	 * again.
	 */
	private Runnable mExitRunnable = new Runnable() {

		@Override
		public void run() {
			canExit = false;
		}
	};

	private ChannelPresenter presenter;
	public static final String ACTION_RELOAD = "ACTION_RELOAD";

	@Override
	protected boolean enableSwipeAction() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.keepScreenOn(this);

		Utils.keepScreenOn(this);
		presenter = new ChannelPresenter(AubeActivity.this,
				R.layout.activity_aube_list);

		brr = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is compared case-insensitively, so an action that differs only in
				// letter case still triggers a reload.
				if (intent != null && ACTION_RELOAD.equalsIgnoreCase(intent.getAction())) {
					presenter.reload();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RELOAD);
		Utils.registerAppReceiver(this, brr, filter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doubleTouchToExit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			ServerSwitchUtil.getmInstance(this).showSingleBtnDialog();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back and menu presses are consumed here and never reach the base class.
		return true;

	}

	public void doubleTouchToExit() {
		// Cancels any pending reset first, so an older runnable cannot clear the flag set by a
		// newer first press.
		mHandler.removeCallbacks(mExitRunnable);
		if (canExit) {
			AppUtil.exitApp(this, true);
		} else {
			canExit = true;
			Utils.showToast(this, "再按一次退出客户端");
			mHandler.postDelayed(mExitRunnable, 1 * 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (brr != null) {
			unregisterReceiver(brr);
		}
	}

}
