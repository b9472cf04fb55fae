/*
 * Models one timeline card, such as a picture, multi-camera video, quiz, vote or versus card, with
 * start and end seconds and an optional detail. Timing methods combine startSeconds, endSeconds
 * and timePassed. Most accessors fall back to an empty value when detail is null.
 */
package com.dravidor.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeLinePiece implements Serializable {

    public static final String TYPE_PIC = "PIC";
    public static final String TYPE_VIDEO = "MULTICAMERA";                //视频消息
    public static final String TYPE_QA = "QA";
    public static final String TYPE_VOTE = "VOTE";
    public static final String TYPE_VS = "VS";

    public String type = "";            //包含PIC、MULTICAMERA、QA、VOTE、VS
    public String rid = "";
    public String thumbnailCard = "N";                //Y: 是     N:否
    public int preloadSeconds = 0;
    public int startSeconds = 0;
    public int endSeconds = 0;
    public String title = "";
    public String tlDesc = "";
    public TimeLineItemDetail detail;

    public long playTime = 0;
    public long timePassed = 0;
    public boolean isIllegal = true;
    public int preLoadVideo = -1;

    public void initVideoIndex() {
        if (detail != null) {
            detail.initIndex();
        }
    }

    /**
     * 传入视频播放时间，获得此时正在播放的视频id
     */
    public HashMap<String, String> getCurrentVideos(long playTime) {
        // detail must be set. Play time 50 with start 40 asks for the videos active at 10.
        return detail.getCurrentVideos(playTime - startSeconds);
    }

    /**
     * 考虑倒计时与video的实际开始时间，对startTime进行校正
     */
    public void updateStartTime() {
        int timeDown = getTimeDown();

        int videoDelay = detail != null ? detail.getCommonDelay() : 0;

        // Example: start 40, countdown 5 and smallest video delay 3 give 48. getCommonDelay also
        // shifts each video's delay.
        startSeconds += timeDown + videoDelay;
    }

    public void addToPicMap(HashMap<Integer, String> urlPicMap) {
        if (detail != null) {
            detail.addToPicMap(urlPicMap, startSeconds);
        }
    }

    public int getTimeDown() {
        return detail == null ? 0 : detail.timedown;
    }

    public boolean isBlank() {
        return StringUtils.isBlank(type);
    }

    public int getPeriod(){
        // With start 40, end 100 and 15 passed, the period is 45; once timePassed exceeds the
        // span, it is 0.
        int period = endSeconds - startSeconds;
        return period < timePassed ? 0 : (int)(period - timePassed);
    }

    public String getNote(){
        String note = detail == null ? "" : detail.cardnote;
        // A non-blank note gets a full-width comma appended; a blank or null note becomes empty.
        note = StringUtils.isBlank(note) ? "" : note + "，";

        return note;
    }

    public String getImgUrl() {
        return detail == null ? "" : detail.getImgUrl();
    }

    public String getImgTag() {
        return detail == null ? "" : detail.getImgTag();
    }

    public List<OptionItem> getOptions() {
        // A missing list yields a new empty list, so adding to it does not change detail.
        return detail != null && detail.optionList != null ? detail.optionList : new ArrayList<OptionItem>();
    }

    public int optionSize(){
        return getOptions().size();
    }

    public List<VideoItem> getVideos() {
        return detail != null && detail.multiCinemaList != null ? detail.multiCinemaList : new ArrayList<VideoItem>();
    }

    public int getCountDownTime() {
        // Only quiz cards count down, and detail must be set for them. Reveal 70, start 40 and 10
        // passed give 20; the result is 0 once the reveal moment is reached.
        if (TYPE_QA.equalsIgnoreCase(type) && detail.revealTheAnswer > startSeconds + timePassed) {
            return (int) ((detail.revealTheAnswer - startSeconds) - timePassed);
        }

        return 0;
    }

    public boolean isVideoCard() {
        return TYPE_VIDEO.equalsIgnoreCase(type);
    }

    public String getOptionId(int position) {
        return detail != null ? detail.getOptionId(position) : null;
    }

    public String getOptionValue(int position) {
        return detail != null ? detail.getOptionValue(position) : "";
    }

    public int getOptionIndex(String optionId) {
        return detail != null ? detail.getOptionIndex(optionId) : -1;
    }

    public boolean isCardFold(){
        return "Y".equalsIgnoreCase(this.thumbnailCard);
    }

}
