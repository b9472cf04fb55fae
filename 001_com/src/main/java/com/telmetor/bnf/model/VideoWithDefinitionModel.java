/*
 * Holds every definition returned for one play id and picks entries by position, by definition
 * value, or by the default definition, giving null when none fits.
 */
package com.telmetor.bnf.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 一个播放id返回的播放地址,可能有多个分辨率
 */

public class VideoWithDefinitionModel implements Serializable{

    public List<VideoDefinition> definitions;

    public int defaultdefinition;

    /**
     * 每个分辨率的额额外描述
     */
    public List<String> definitionDescription;

    public VideoDefinition getByIndex(int definitionIndex) {
        // Bounds-checked, so a negative or too large index yields null instead of an exception.
        if(definitions != null && definitionIndex >= 0 && definitionIndex < definitions.size()) {
            return definitions.get(definitionIndex);
        }
        return null;
    }


    public VideoDefinition getByDefinition(int definition) {
        if(definitions != null) {
            for (VideoDefinition videoDefinition : definitions) {
                // Entries with a blank URL are skipped, so with definitions {1, ""} then {1, "u"}
                // asking for 1 returns the second; the first usable match wins.
                if(videoDefinition.definition == definition && StringUtils.isNotBlank(videoDefinition.playurl)) {
                    return videoDefinition;
                }
            }
        }
        return null;
    }

    public VideoDefinition getDefaultDefinition() {
        if(definitions != null) {
            for (VideoDefinition videoDefinition : definitions) {
                // Same rule as getByDefinition, applied to defaultdefinition.
                if(videoDefinition.definition == defaultdefinition && StringUtils.isNotBlank(videoDefinition.playurl)) {
                    return videoDefinition;
                }
            }
        }
        return null;
    }

    public HashMap<Integer, String> getDefinitions() {
        HashMap<Integer, String> description = new HashMap<>();
        if(definitions != null) {
            for (VideoDefinition videoDefinition : definitions) {
                // A repeated definition value keeps the last entry's description, since put
                // overwrites.
                description.put(videoDefinition.definition, videoDefinition.desp);
            }
        }
        return description;
    }
}
