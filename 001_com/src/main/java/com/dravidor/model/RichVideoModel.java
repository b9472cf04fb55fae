/*
 * Holds a video's quality levels and turns them into a description array, a quality-to-description
 * map, or the URL for one quality. Every lookup treats a null list as empty.
 */
package com.dravidor.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class RichVideoModel implements Serializable {

    public List<RichVideoItem> qualities;

    public int size(){
        return qualities == null ? 0 : qualities.size();
    }

    public String[] getResolution(){
        // Stays null rather than an empty array when there are no qualities.
        String[] result = null;
        if(size() > 0){
            result = new String[size()];
            int i = 0;
            for(RichVideoItem richVideoItem : qualities){
                result[i] = richVideoItem.desp;

                i++;
            }
        }

        return result;
    }

    /**
     *  获得清晰度与描述的映射
     */
    public HashMap<Integer, String> getResolutionMap(){
        HashMap<Integer, String> result = new HashMap<>();
        if(size() > 0){
            for(RichVideoItem richVideoItem : qualities){
                // A repeated quality value keeps the description of the last entry with it.
                result.put(richVideoItem.quality, richVideoItem.desp);
            }
        }

        return result;
    }

    /**
     * 通过currentResolution值获得相应的video
     */
    public String getOneUrl(int currentResolution){
        String url = null;
        if(size() > 0){
            for(RichVideoItem richVideoItem : qualities){
                // Takes the first entry with this exact quality; no match leaves url null.
                if(richVideoItem.quality == currentResolution){
                    url = richVideoItem.getCopy();
                    break;
                }
            }
        }

        return url;
    }



}
