/*
 * Carries one ChannelDetail as the data payload of a BaseModel.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.model.ChannelDetail;

public class ChannelDetailModel extends BaseModel {

    public ChannelDetail data ;

}
