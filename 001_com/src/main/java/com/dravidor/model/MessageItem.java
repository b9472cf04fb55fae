/*
 * Holds one chat message: sender nickname and head image, text, timestamp, praise count and a
 * videoTime value.
 */
package com.dravidor.model;

import java.io.Serializable;

public class MessageItem implements Serializable {

    public String msgId;

    public String nickname;

    public String headImg;

    public long timestamp;

    public String content;

    public int praiseCount;

    public int videoTime;
}
