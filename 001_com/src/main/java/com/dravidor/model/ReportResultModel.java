/*
 * Wraps a ReportResult. Each getter returns null when data is null; otherwise it passes through
 * the matching field, which may itself be null.
 */
package com.dravidor.model;

import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class ReportResultModel extends BaseModel {

    public ReportResult data;

    public List<OptionItem> getOptions(){
        return data == null ? null : data.optionCountRespVoList;
    }

    public String getMessage(){
        return data == null ? null : data.message;
    }

    public List<GoodsItem> getGoodsList(){
        return data == null ? null : data.goodsList;
    }

}
