/*
 * Wraps one Upgrade as its data payload.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

public class UpgradeModel extends BaseModel {

    public Upgrade data;
}
