/*
 * Lists play copies for one quality with its description.
 */
package com.dravidor.model;

import java.io.Serializable;
import java.util.List;

public class RichVideoItem implements Serializable {

    public int quality;
    public String desp;
    public List<RichVideoCopy> copies;

    /**
     * Takes the first copy's URL regardless of priority; returns null for an empty list.
     */
    public String getCopy(){
        return copies.size() == 0 ? null : copies.get(0).playurl ;
    }
}
