/*
 * Describes one video's timeline: ids, times, title, colour, background picture, playback model
 * and the ordered pieces. init shifts every piece's start time. A second call adds each piece's
 * countdown again, so it should run once after loading.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.PicItem;
import com.telmetor.bnf.model.VideoWithDefinitionModel;

import java.io.Serializable;
import java.util.List;

public class TimeLineData implements Serializable {

    public String videoid = "";
    public String videono = "";
    public String starttime = "";
    public String endtime = "";
    public String title = "";
    public String themeColor = "";
    public PicItem bgpic;
    public List<TimeLinePiece> timeline;
    public VideoWithDefinitionModel videoPlay;

    public String getBgUrl(){
        return bgpic == null ? "" : bgpic.picurl;
    }

    public int size(){
        return timeline == null ? 0 : timeline.size();
    }

    public TimeLinePiece getItem(int position){
        // Returns null for a negative position or one past the end, including when timeline is
        // null.
        return position < 0 || position >= size() ? null : timeline.get(position);
    }

    /**
     * 获得其中一个video item的videos
     */
    public List<VideoItem> getVideos(){
        // Only the first video-card piece supplies the list, and that list may be empty; null
        // means no such piece.
        if(timeline != null){
            for(TimeLinePiece timeLinePiece : timeline){
                if(timeLinePiece.isVideoCard()){
                    return timeLinePiece.getVideos();
                }
            }
        }

        return null;
    }

    /**
     * 初始化数据
     */
    public TimeLineData init(){
        if(timeline != null){
            for(TimeLinePiece timeLinePiece : timeline){
                timeLinePiece.updateStartTime();
            }
        }

        return this;
    }

}
