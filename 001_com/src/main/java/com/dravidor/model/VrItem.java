package com.dravidor.model;

import com.telmetor.bnf.model.VideoPlayModel;
import com.telmetor.bnf.model.VideoWithDefinitionModel;
import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;

/**
 * 平面视频中插入的一段VR视频，时间单位为秒
 */
public class VrItem implements Serializable {

    public String rid = "";
    public String type = "";
    public int preloadSeconds = 0;
    public int startSeconds = 0;
    public int endSeconds = 0;

    public String videoid;
    public String videono = "";
    public VideoWithDefinitionModel videoPlay;
    public String leftRightAngle = "";              //初始水平视角（度）
    public String updownAngle = "";                 //初始垂直视角（度）

    /**
     * A piece is played only with an id, something a player can play (a play url of the default
     * definition, or a video number) and a positive length.
     */
    public boolean isLegal() {
        return StringUtils.isNotBlank(rid) && (getVideo().isUrlPlayValid() || StringUtils.isNotBlank(videono))
                && endSeconds > startSeconds;
    }

    /**
     * Builds a new VideoPlayModel on each call, as VideoItem does.
     */
    public VideoPlayModel getVideo() {
        VideoPlayModel videoPlayModel = new VideoPlayModel();
        videoPlayModel.videoId = videoid;
        videoPlayModel.videoNo = videono;
        videoPlayModel.videoModel = videoPlay;

        return videoPlayModel;
    }

    /**
     * 初始视角 {水平, 垂直}
     */
    public float[] getAngleXY() {
        return angleXY(leftRightAngle, updownAngle);
    }

    /**
     * Angles arrive as strings of degrees; a blank one means 0.
     */
    public static float[] angleXY(String leftRightAngle, String updownAngle) {
        return new float[]{toDegrees(leftRightAngle), toDegrees(updownAngle)};
    }

    private static float toDegrees(String angle) {
        return StringUtils.isBlank(angle) ? 0 : Float.parseFloat(angle.trim());
    }
}
