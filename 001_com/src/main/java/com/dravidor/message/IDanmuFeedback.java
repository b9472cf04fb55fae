/*
 * Callback that takes a content string through addDanmu; IMHelper keeps one for its subclasses.
 */
package com.dravidor.message;

public interface IDanmuFeedback {
	public void addDanmu(String content);
}
