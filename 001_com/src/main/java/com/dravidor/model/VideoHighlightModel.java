/*
 * Groups highlight items under a show id and video id.
 */
package com.dravidor.model;

import java.io.Serializable;
import java.util.List;

//高光画面对象
public class VideoHighlightModel implements Serializable {

    public String showid;
    public String videoid;
    public List<VideoHighlightItem> highLightVoList ;
}
