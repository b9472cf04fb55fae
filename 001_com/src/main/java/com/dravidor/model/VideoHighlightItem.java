/*
 * Holds one highlight's title, time, picture and bubble URL.
 */
package com.dravidor.model;

public class VideoHighlightItem {

    public String title;
    public String time;
    public String picurl;
    public String bubbleurl;

}
