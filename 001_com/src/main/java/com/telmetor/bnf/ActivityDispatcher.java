/*
 * Starts an activity in this app's own package by class name, using an explicit intent carrying
 * the given extras.
 */
package com.telmetor.bnf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityDispatcher {
	public static void startHostActivity(Context context , String targetClass , Bundle extras){
		// The package always comes from the context, so targetClass must be a fully qualified
		// class inside this app.
		ComponentName cn = new ComponentName(context.getPackageName(), targetClass);
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtras(extras);
        context.startActivity(intent);
	}
}
