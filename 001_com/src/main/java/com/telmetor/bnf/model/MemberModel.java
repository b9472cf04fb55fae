/*
 * Member response with id, nickname, avatar, sources, token and extras; string fields default to
 * empty except host.
 */
package com.telmetor.bnf.model;

public class MemberModel extends BaseModel {
    public String memberId = "";
    public String nickname ="";
    public String headPic="";
    public String host;//电视上多观点登录返回参数
    public String opensources="";
    public String memberToken= "";
    public MemberExtraMap extraMap;//接口返回数据需要包装
}
