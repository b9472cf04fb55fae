/*
 * Carries a result message with per-option counts and a goods list.
 */
package com.dravidor.model;

import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class ReportResult extends BaseModel {

    public String message;
    public List<OptionItem> optionCountRespVoList;
    public List<GoodsItem> goodsList;
}
