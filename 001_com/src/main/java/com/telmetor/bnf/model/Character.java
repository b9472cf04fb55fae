/*
 * A character entry with actor details, praise counts and flags, plus string constants naming its
 * fields.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

public class Character implements Serializable{
	public static final String ACTOR_NAME = "actorName";
	public static final String ACTOR_PIC = "actorPic";
	public static final String PRAISE_COUNT = "praiseCount";
	public static final String RELATED_ID = "relatedId";
	public String actorPic;//角色头像
	public String actorName;// 演员名
	public int praiseCount;//总点赞数
	public String period; //期数描述
	public String relatedId;
	public int weekPraiseCount;//一周点赞数
	public String weekDesc; //周日描述
	public String praised;//是否点过赞
	public String actorDesc;
	public String isNotClick;//是否可点

	public boolean canClick() {
		// Clickable unless isNotClick is "Y" in any case; null or any other value means clickable.
		return !"Y".equalsIgnoreCase(isNotClick);
	}
}
