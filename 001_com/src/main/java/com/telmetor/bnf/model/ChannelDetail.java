/*
 * Channel video details: ids, VR camera type, playable definitions, share and weibo text, angles
 * and duration, and it can build a VideoPlayModel for playback.
 */
package com.telmetor.bnf.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;

public class ChannelDetail implements Serializable {

    public String videoid;
    public String videoTitle;
    public String videono;
    public String cameraType;//vr视频的类型
    public VideoWithDefinitionModel videoPlay;
    public String showid;
    public String videoDesc;
    public String shareTitle;
    public String shareUrl;
    public String sharePic;
    public String shareContent;
    public String playTimestamp;

    public String leftRightAngle;
    public String updownAngle;

    //weibo
    public String weiboContent;
    public String weiboPic;
    public int duration;

    public boolean isVr() {
        // VR only when cameraType equals "vr" ignoring case; null is not VR.
        return "vr".equalsIgnoreCase(cameraType);
    }

    public VideoPlayModel getVideo() {
        VideoPlayModel video = null;
        // Returns null unless there is a video number or parsed play data; the result shares
        // videoPlay rather than copying it.
        if(StringUtils.isNotBlank(videono) || videoPlay != null) {
            video = new VideoPlayModel();
            video.videoId = videoid;
            video.videoNo = videono;
            video.videoModel = videoPlay;
        }
        return video;
    }
}
