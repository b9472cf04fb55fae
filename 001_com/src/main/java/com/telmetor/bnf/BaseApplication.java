/*
 * Abstract Application base whose subclasses must supply an integer through getDefaultRes.
 */
package com.telmetor.bnf;

import android.app.Application;

public abstract class BaseApplication extends Application{

	public abstract int getDefaultRes();
	
}
