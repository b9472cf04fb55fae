package com.dravidor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravidor.AubeApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's broadcasts and hands them to the application's push handler: a
 * registration id (what 0), or an opened notification whose data becomes PUSH_PARAM (what 1).
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
			AubeApplication.getHandler().obtainMessage(0, regId).sendToTarget();
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Bundle bundle = new Bundle();
			bundle.putString("PUSH_PARAM", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			AubeApplication.getHandler().obtainMessage(1, bundle).sendToTarget();
		}
	}
}
