/*
 * Describes one camera video in a multi-camera card: ids, title, sound and VR switches, angles and
 * playback model. Its delay, duration and index are adjusted by the owning detail. getVideo packs
 * the ids and playback model into a new VideoPlayModel.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.VideoPlayModel;
import com.telmetor.bnf.model.VideoWithDefinitionModel;

import java.io.Serializable;

public class VideoItem implements Serializable {

    public String videoid;
    public String videoType = "";            //video类型
    public String videoTitle = "";
    public String videoDesc = "";
    public String videono = "";
    public String soundSwitch = "";             //有声音：Y
    public String cameraType = "";              //VR模式：vr
    public String updownAngle = "";
    public String leftRightAngle = "";
    public VideoWithDefinitionModel videoPlay;
    public int delayTime;
    public int duration;
    public int index;

    public boolean isVr = false;

    public VideoItem(String title){
        this.videoTitle = title;
    }

    public boolean isVr(){
        // Compares cameraType case-insensitively with "vr"; the isVr field is not read here.
        return "vr".equalsIgnoreCase(cameraType);
    }

    public boolean enableSound(){
        return "Y".equalsIgnoreCase(soundSwitch);
    }

    public void updateDelay(int delay){
        // Subtracts, so delay 5000 with a common delay of 3000 leaves 2000.
        this.delayTime -= delay;
    }

    public VideoPlayModel getVideo() {
        VideoPlayModel videoPlayModel = new VideoPlayModel();
        videoPlayModel.videoId = videoid;
        videoPlayModel.videoNo = videono;
        videoPlayModel.videoModel = videoPlay;

        return videoPlayModel;
    }

    public String getVideoId() {
        return videoid;
    }

}
