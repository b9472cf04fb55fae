/*
 * Login response wrapping a MemberModel in data.
 */
package com.telmetor.bnf.model;

public class WXLoginModel extends BaseModel {

    public MemberModel data;
}
