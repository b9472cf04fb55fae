/*
 * One floor of a category page: its detail items, template info and a loosely typed extras object,
 * with a copy lacking the detail list available as CategorySimple.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 分类模块，model
 * 表示分类页中，一个楼层的数据
 */
public class Category implements Serializable {

    public List<Object> dataDetail;
    public Object modelExtra;//扩展数据
    public String launchclass;//楼层模板class
    public String modelCode;
    public String modelDesc;
    public String modelName; //名称
    public String templateType;
    public String relatedId;
    public String subModelCode;//子模块码

    /**
     * Copies every field except dataDetail; modelExtra is shared by reference, not copied.
     */
    public CategorySimple getSimpleCategory() {
        CategorySimple cs = new CategorySimple();
        cs.launchclass = launchclass;
        cs.modelCode = modelCode;
        cs.modelDesc = modelDesc;
        cs.modelName = modelName;
        cs.templateType = templateType;
        cs.relatedId = relatedId;
        cs.subModelCode = subModelCode;
        cs.modelExtra = modelExtra;
        return cs;
    }

    public int size() {
        return dataDetail == null ? 0 : dataDetail.size();
    }

    public String getModelCode() {
        // Joins with an underscore, so a null part appears as "null", e.g. "A_null".
        return modelCode + "_" + subModelCode;
    }

    public Object getStrFromExtra(String key) {
        Object res = null;
        try {
            // Works only when the extras were deserialized as a LinkedHashMap; any other type
            // throws ClassCastException, which is printed and null returned.
            res = modelExtra == null ? null : ((LinkedHashMap<?, ?>) modelExtra).get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
