/*
 * Pairs video ids with parsed play data and answers playback questions by delegating to
 * VideoWithDefinitionModel, giving null, 0 or an empty map when there is none.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 返回的vcid, 以及解析后的可播放地址
 */
public class VideoPlayModel implements Serializable{

    public String videoId;

    public String videoNo;

    public VideoWithDefinitionModel videoModel;

    /**
     * 是否是有效解析过的播放数据可以调用播放地址
     */
    public boolean isUrlPlayValid() {
        // Valid only when some entry matches the default definition and has a non-blank URL.
        return videoModel != null && videoModel.getDefaultDefinition() != null;
    }

    public HashMap<Integer, String> getDefinitions() {
        return videoModel != null ? videoModel.getDefinitions() : new HashMap<Integer, String>();
    }

    public int getDefaultDefinition() {
        return videoModel != null ? videoModel.defaultdefinition : 0;
    }

    public String getPlayUrl() {
        if(videoModel != null) {
            VideoDefinition videoDefinition = videoModel.getDefaultDefinition();
            if(videoDefinition != null) {
                return videoDefinition.playurl;
            }
        }
        return null;
    }

    public String getPlayUrl(int selectedDefinitionIndex) {
        if(videoModel != null) {
            // Looks up by definition value, not by list position; getByIndex is the positional
            // lookup.
            VideoDefinition videoDefinition = videoModel.getByDefinition(selectedDefinitionIndex);
            if(videoDefinition != null) {
                return videoDefinition.playurl;
            }
        }
        return null;
    }
}
