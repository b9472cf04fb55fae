/*
 * Holds a list of Category items; size counts zero when the list is null.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.model.Category;

import java.util.List;

public class HomeCategoryModel extends BaseModel {

    public List<Category> data;

    public int size(){
        return data == null ? 0 : data.size();
    }

}
