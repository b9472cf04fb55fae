/*
 * Wraps a single string in the data field of a BaseModel subclass.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

public class AddFavorResult extends BaseModel {

    public String data;

}
