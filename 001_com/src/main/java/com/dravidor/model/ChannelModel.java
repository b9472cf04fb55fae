/*
 * Holds a list of ChannelItem entries. Call init before addItem, because only init creates the
 * list; success also requires the list to be non-empty.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelModel extends BaseModel {

    public List<ChannelItem> data;

    @Override
    public boolean success() {
        return super.success() && data != null && data.size() > 0;
    }

    public void init(int size) {
        data = new ArrayList<>(size);
    }

    public void addItem(ChannelItem item) {
        data.add(item);
    }
}
