/*
 * Holds the single code string that is sent for checking.
 */
package com.talnofen.gpr.domain;

/**
 * An invitation code to check.
 */
public class CodeRequest {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
