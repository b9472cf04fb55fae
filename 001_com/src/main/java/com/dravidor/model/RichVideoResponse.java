/*
 * Wraps a RichVideoModel held in response and forwards each call, returning 0 or null when
 * response is null.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.HashMap;

public class RichVideoResponse extends BaseModel {

    public RichVideoModel response ;

    public int size() {
        return response == null ? 0 : response.size();
    }

    public String[] getResolution() {
        return response == null ? null : response.getResolution();
    }

    public String getOneUrl(int currentResolution) {
        return response == null ? null : response.getOneUrl(currentResolution);
    }

    public HashMap<Integer, String> getResolutionMap() {
        // Returns null, not an empty map, when response is null or holds no qualities.
        return size() > 0 ? response.getResolutionMap() : null;
    }
}
