package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of com.dravidor.video.timeline.vr.list: the VR pieces of a video, in time order.
 */
public class VrDataModel extends BaseModel {

    public VrData data;

    public boolean notNull() {
        return data != null && data.timeline != null;
    }

    public static class VrData implements Serializable {
        public List<VrItem> timeline;
    }
}
