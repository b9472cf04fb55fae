/*
 * Category data without its detail list, with the same extras lookup.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class CategorySimple implements Serializable {
    public Object modelExtra;
    public String launchclass;
    public String modelCode;
    public String modelDesc;
    public String modelName;
    public String templateType;
    public String relatedId;
    public String subModelCode;

    public Object getStrFromExtra(String key) {
        Object res = null;
        try {
            // A non-LinkedHashMap extras object makes the cast fail, the exception is printed and
            // null returned; a missing key also gives null.
            res = modelExtra == null ? null : ((LinkedHashMap<?, ?>) modelExtra).get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
