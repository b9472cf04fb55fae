package com.dravidor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmetor.bnf.utils.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity the WeChat app answers to. A granted sign-in becomes the AUTH_SUCCESS_FROM_WX
 * broadcast with its AUTH_CODE, which the home screen turns into the server login; every answer
 * closes it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String AUTH_SUCCESS_FROM_WX = "AUTH_SUCCESS_FROM_WX";
	public static final String AUTH_CODE = "AUTH_CODE";

	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false);
		if (!mApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent(AUTH_SUCCESS_FROM_WX);
			intent.putExtra(AUTH_CODE, ((SendAuth.Resp) resp).code);
			sendBroadcast(intent);
		}
		finish();
	}
}
