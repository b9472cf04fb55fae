/*
 * One playable URL with its numeric definition level and description.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

/**
 * 解析播放地址，返回这个类
 */
public class VideoDefinition implements Serializable{
	
	public String playurl;//播放url
	public int definition;//标清，高清...
	public String desp;//中文描述
}
