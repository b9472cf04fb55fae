/*
 * Picture entry with type, URL, size, H5 link and description, all defaulting to empty or zero.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

public class PicItem implements Serializable{
	public static final String IMG_URL = "main";
	public static final String IMG_TAG = "tag";
	public String type = "";
	public String picurl = "";
	public int width = 0;
	public int height = 0;
	public String h5url = "";
	public String desc = "";
}
