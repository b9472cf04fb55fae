/*
 * Wraps one TimeLineData as its data payload.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

public class TimeLineModel extends BaseModel{

    public TimeLineData data;

    /**
     * 若无数据，则为""
     */
    public String getVideoId(){
        return data == null ? "" : data.videoid;
    }
}
