package com.dravidor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.cache.ACache;
import com.dravidor.R;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.control.MultiVideoBalanceAdapter;
import com.dravidor.net.OpenApi;
import com.dravidor.utils.ServerSwitchUtil;
import com.telmetor.bnf.utils.Utils;

/**
 * The debug settings (DEBUG builds, from the home screen's proxy view): clear the cache, switch the
 * server, and the player's switches (CC player, ExoPlayer, local proxy, video balance), which hold
 * for the players created afterwards.
 */
public class PreferenceActivity extends Activity implements View.OnClickListener {

	private CompoundButton mCcToggle, mExoToggle, mProxyToggle, mBalanceToggle;
	private TextView mServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		mCcToggle = (CompoundButton) findViewById(R.id.menu_toggle_cc_toggle);
		mExoToggle = (CompoundButton) findViewById(R.id.menu_toggle_exo_toggle);
		mProxyToggle = (CompoundButton) findViewById(R.id.menu_toggle_proxy_toggle);
		mBalanceToggle = (CompoundButton) findViewById(R.id.menu_toggle_video_balance_toggle);
		mServer = (TextView) findViewById(R.id.menu_switch_server_toggle);
		int[] items = {R.id.menu_clear_cache, R.id.menu_switch_server, R.id.menu_toggle_cc,
				R.id.menu_toggle_exo, R.id.menu_toggle_proxy, R.id.menu_toggle_video_balance};
		for (int id : items) {
			findViewById(id).setOnClickListener(this);
		}
		refresh();
	}

	/**
	 * The server and proxy dialogs change their settings after this screen lost the focus, so the
	 * states are shown again when it gets it back.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.menu_clear_cache) {
			ServerSwitchUtil.clearPluginFiles(this);
			ACache.get(this).clear();
			Utils.showToast(this, "缓存已清除");
		} else if (id == R.id.menu_switch_server) {
			ServerSwitchUtil.getmInstance(this).showSingleBtnDialog();
		} else if (id == R.id.menu_toggle_proxy) {
			ServerSwitchUtil.getmInstance(this).showProxyToggle();
		} else if (id == R.id.menu_toggle_cc) {
			IMajorVideoHelper.DO_NOT_USE_CC = !IMajorVideoHelper.DO_NOT_USE_CC;
		} else if (id == R.id.menu_toggle_exo) {
			IMajorVideoHelper.ENABLE_EXOPLAYER_MODE = !IMajorVideoHelper.ENABLE_EXOPLAYER_MODE;
		} else if (id == R.id.menu_toggle_video_balance) {
			IMajorVideoHelper.ENABLE_VIDEO_BALANCE = !IMajorVideoHelper.ENABLE_VIDEO_BALANCE;
			MultiVideoBalanceAdapter.getInstance().recount();
		}
		refresh();
	}

	private void refresh() {
		mCcToggle.setChecked(!IMajorVideoHelper.DO_NOT_USE_CC);
		mExoToggle.setChecked(IMajorVideoHelper.ENABLE_EXOPLAYER_MODE);
		mProxyToggle.setChecked(IMajorVideoHelper.ENABLE_SOCKET_PROXY);
		mBalanceToggle.setChecked(IMajorVideoHelper.ENABLE_VIDEO_BALANCE);
		mServer.setText(OpenApi.getRouter());
	}
}
