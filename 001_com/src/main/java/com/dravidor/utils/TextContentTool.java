/*
 * Converts plain text with newlines into a SpannableString. Each newline is replaced with <br>
 * before Html.fromHtml runs, because HTML parsing treats a raw newline as plain whitespace.
 */
package com.dravidor.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextContentTool {

	/**
	 * Appends the text before each match followed by <br>. For example, "a\nb\n" gives
	 * "a<br>b<br>", and any remaining tail is added after the loop.
	 */
	private static String replaceToBr(String str, Pattern pattern){
		Matcher m = pattern.matcher(str);
		StringBuffer result = new StringBuffer();
		int end = 0;
		while (m.find()){
			String s = m.group();
			int length = s.length();
			int start = m.start();
			String segment = str.substring(end, start) + "<br>";
			end = start + length;
			result.append(segment);
			if(end >= str.length()){
				break;
			}
		}
		if(end < str.length()){
			result.append(str.substring(end));
		}
		return result.toString();
	}

	public static SpannableString getSpanContent(String content){
		return htmlFormWala(content);
	}

	public static SpannableString htmlFormWala(String content) {
		content = content == null ? "" : content;
		String temp = replaceToBr(content, Pattern.compile("\n",Pattern.CASE_INSENSITIVE));
		Spanned spanned = Html.fromHtml(temp);
	return new SpannableString(spanned);
}

}
