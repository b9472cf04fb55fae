/*
 * Holds one timeline card's detail: countdown, note, pictures, options with answer, and camera
 * videos with delay times. Its methods number and normalise the videos, choose the videos active
 * at a time, place pictures in a time-keyed map and look up options.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.PicItem;
import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class TimeLineItemDetail implements Serializable {

    public int timedown = 0;
    public String cardnote;
    public PicItem pic;
    public List<PicItem> picList;
    public List<OptionItem> optionList;
    public String answer = "";
    public int revealTheAnswer = 0;

    public List<VideoItem> multiCinemaList;

    public void initIndex() {
        // Numbers the videos 0, 1, 2 in list order, overwriting any earlier index.
        if (multiCinemaList != null) {
            int index = 0;
            for (VideoItem videoItem : multiCinemaList) {
                videoItem.index = index;

                index++;
            }
        }
    }

    public HashMap<String, String> getCurrentVideos(long currentTime) {
        HashMap<String, String> result = null;
        if (multiCinemaList != null && multiCinemaList.size() != 0) {
            result = new HashMap<>();
            for (VideoItem videoItem : multiCinemaList) {
                // The window is inclusive at both ends: delay 5 with duration 10 matches times 5
                // through 15. An empty list yields null, but no active video yields an empty map.
                if (currentTime >= videoItem.delayTime && currentTime <= videoItem.delayTime + videoItem.duration) {
                    result.put(videoItem.getVideoId(), videoItem.getVideoId());
                }
            }
        }

        return result;
    }

    public int getCommonDelay() {
        int delay = 0;
        if (multiCinemaList != null && multiCinemaList.size() != 0) {
            // The minimum starts at 10000, so delays 3000 and 5000 give 3000, while delays that
            // are all above 10000 still give 10000.
            delay = 10000;

            for (VideoItem videoItem : multiCinemaList) {
                delay = videoItem.delayTime < delay ? videoItem.delayTime : delay;
            }

            // Lowers each item's own delay by that minimum, turning 3000 and 5000 into 0 and 2000,
            // so results depend on earlier calls.
            for (VideoItem videoItem : multiCinemaList) {
                videoItem.updateDelay(delay);
            }
        }

        return delay;
    }

    public String getImgUrl() {
        return getImgUrl("main");
    }

    public String getImgTag() {
        return getImgUrl("tag");
    }

    /**
     * Returns the URL of the first picture whose type matches case-insensitively, or "" when none
     * matches or the list is null.
     */
    private String getImgUrl(String type) {
        if (picList != null) {
            for (PicItem picItem : picList) {
                if (type.equalsIgnoreCase(picItem.type)) {
                    return picItem.picurl;
                }
            }
        }
        return "";
    }

    public void addToPicMap(HashMap<Integer, String> hashMap, int startTime) {
        int index = startTime;

        if (pic != null) {
            // 主图放在开始时间前10秒的位置
            if (index <= 10) {
                // A start time of 10 or less adds nothing, not even picList.
                return;
            }
            index -= 10;
            // With start 30 the main picture lands at 20 and picList follows at 21, 22 and so on.
            // Without pic, picList begins at 30, and existing keys are overwritten.
            hashMap.put(index++, pic.picurl);
        }

        if (picList != null) {
            for (PicItem picItem : picList) {
                hashMap.put(index++, picItem.picurl);
            }
        }
    }

    public String getOptionId(int index) {
        // Returns null for a null list or an index outside 0 to size minus 1.
        return optionList != null && optionList.size() > index && index >= 0 ? optionList.get(index).optionId : null;
    }

    public String getOptionValue(int index) {
        // Returns an empty string for a null list or an index that is negative or past the end.
        return optionList != null && optionList.size() > index && index >= 0 ? optionList.get(index).optionValue : "";
    }

    public int getOptionIndex(String optionId) {
        // Returns -1 for a null list, a blank id or no match; otherwise returns the position of
        // the first case-insensitive match.
        if (optionList == null || StringUtils.isBlank(optionId)) {
            return -1;
        } else {
            int index = 0;
            for (OptionItem optionItem : optionList) {
                if (optionId.equalsIgnoreCase(optionItem.optionId)) {
                    return index;
                }
                index++;
            }

            return -1;
        }
    }
}
