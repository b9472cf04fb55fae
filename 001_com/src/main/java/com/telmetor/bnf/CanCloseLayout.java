/*
 * Declares one key-down hook taking the key code and event, returning a boolean.
 */
package com.telmetor.bnf;

import android.view.KeyEvent;

/**
 * 实现该接口的Layout可以监听软键盘的"回退事件"
 */
public interface CanCloseLayout {
	
	boolean onKeyDownEvent(int keyCode, KeyEvent event);
	
}
