/*
 * Single callback receiving an int identifying the chosen share option.
 */
package com.telmetor.bnf;

public interface OnShareChannelSelected {
	
	/* item: 对应SharePopLayout里的item的id */
	void onSelected(int item);
}
