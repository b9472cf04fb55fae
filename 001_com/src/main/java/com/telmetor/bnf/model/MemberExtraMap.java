/*
 * Extra member data holding a usedim string, empty by default.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

public class MemberExtraMap implements Serializable  {

	public String usedim = "";

}
