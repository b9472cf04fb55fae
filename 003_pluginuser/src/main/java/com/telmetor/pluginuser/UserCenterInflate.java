package com.telmetor.pluginuser;

import android.content.Context;

import com.telmetor.bnf.dl.DLClassInflate;

/**
 * Entry class of the ucenter plug-in: the host loads it by name and asks it which widget to build.
 * The plug-in has a widget and no list item.
 */
public class UserCenterInflate extends DLClassInflate {

	public UserCenterInflate(Context context) {
		super(context);
	}

	@Override
	public String getListItemClass() {
		return null;
	}

	@Override
	public String getWidgetClass() {
		return "com.telmetor.pluginuser.WidgetUserCenter";
	}
}
