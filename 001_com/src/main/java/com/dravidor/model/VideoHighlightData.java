/*
 * Wraps a VideoHighlightModel; getData returns its highlight list, or null when data is null.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

//高光画面对象
public class VideoHighlightData extends BaseModel {

    public VideoHighlightModel data ;

    public List<VideoHighlightItem> getData(){
        return data != null ? data.highLightVoList : null;
    }


}
