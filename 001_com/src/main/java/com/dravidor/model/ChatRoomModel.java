/*
 * Wraps a RoomId; getRoom returns its chatroomid, or "" when data is null.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

public class ChatRoomModel extends BaseModel {

    public RoomId data;

    public String getRoom(){
        return data != null ? data.chatroomid : "";
    }
}
