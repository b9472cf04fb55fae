/*
 * Plugin-supplied class that names a widget class and a list-item class, built reflectively
 * through its Context constructor.
 */
package com.telmetor.bnf.dl;

import android.content.Context;

public abstract class DLClassInflate{
	
	public DLClassInflate(Context context) {
		
	}

	public abstract String getListItemClass();

	public abstract String getWidgetClass();

}
