/*
 * Wraps a list of MessageItem; getEndTime reads the videoTime of the last item, or 0 when the list
 * is null or empty.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class MessageModel extends BaseModel {

    public List<MessageItem> data;

    public int getEndTime(){
        return data != null && data.size() > 0 ? data.get(data.size() -1).videoTime : 0;
    }
}
