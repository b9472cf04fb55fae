/*
 * Base response carrying an error message and code.
 */
package com.telmetor.bnf.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;

public class BaseModel implements Serializable{

	public String errormsg;
	public String code;
	
	public boolean success() {
		// Success when code is "0000" in any case, or when code is blank.
		return "0000".equalsIgnoreCase(code) || StringUtils.isBlank(code);
	}
}
