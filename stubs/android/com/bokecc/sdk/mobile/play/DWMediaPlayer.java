// Stand-in for the bokecc (CC) play SDK's DWMediaPlayer: a MediaPlayer that keeps the CC video
// id, account and definitions it is given. The CC service that would turn them into play URLs is
// not reached, so it lists no definitions and has no data source of its own.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DWMediaPlayer extends MediaPlayer {

    private final Map<String, Integer> definitions = new LinkedHashMap<String, Integer>();
    private Integer defaultDefinition;
    private Integer definition;
    private String videoId;
    private String userId;
    private String apiKey;

    /** Definition names to their codes. */
    public Map<String, Integer> getDefinitions() {
        return definitions;
    }

    public void setDefaultDefinition(Integer definition) {
        this.defaultDefinition = definition;
    }

    public void setDefinition(Context context, int definition) throws IOException {
        this.definition = definition;
    }

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        this.videoId = videoId;
        this.userId = userId;
        this.apiKey = apiKey;
    }
}
