/*
 * Holds a list of ModuleItem entries; size is zero for a null list.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class ModuleData extends BaseModel {

    public List<ModuleItem> data ;

    public int size(){
        return data == null ? 0 : data.size();
    }
}
