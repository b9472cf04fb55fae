/*
 * Sharing data: title, link, picture and text, plus separate weibo picture and video text.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

public class AppShare implements Serializable{
	
	public String title ;
	public String url ;
	public String picurl;
	public String content;
	public String weiboPicContent;
	public String weiboVideoContent;
}
