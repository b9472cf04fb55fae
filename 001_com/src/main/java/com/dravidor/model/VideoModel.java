/*
 * Holds a list of video file paths and picks one by resolution or takes the first. Call init
 * before add, because only init creates the list.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class VideoModel extends BaseModel {

    public List<String> videoPath ;

    public void init(){
        videoPath = new ArrayList<>();
    }

    public void add(String path){
        videoPath.add(path);
    }

    public int size(){
        return videoPath == null ? 0 : videoPath.size();
    }

    public String getOneUrl(){
        return (size() > 0 ) ? videoPath.get(0) : null;
    }

    /**
     * 通过currentResolution值获得相应的video，找不到时返回第一个
     */
    public String getOneUrl(int currentResolution){
        String url = null;

        if(size() > 0){
            for(String path : videoPath){
                // Matches a dash, the number and a dot, so 720 finds ".../clip-720.mp4". The first
                // match wins, and no match falls back to the first path.
                if(path.contains("-" + currentResolution + ".")){
                    url = path;
                    break;
                }
            }

            if(url == null){
                url = videoPath.get(0);
            }
        }

        return url;
    }



}
