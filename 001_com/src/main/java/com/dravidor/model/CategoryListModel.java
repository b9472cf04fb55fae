/*
 * Holds a list of CategoryImp entries as a BaseModel payload.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class CategoryListModel extends BaseModel {

    public List<CategoryImp> data;
}
