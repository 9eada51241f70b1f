/*
 * A lookup entry pairing an id with name, code and isd values; the name has no getter and is read
 * only through toString.
 */
package com.talnofen.gpr.domain;

/**
 * A country of the lookup list, with its code and international dialling code.
 * Spinners show it through toString(), which is the name.
 */
public class Country extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String code;
	private String isd;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsd() {
		return isd;
	}

	public void setIsd(String isd) {
		this.isd = isd;
	}

	@Override
	public String toString() {
		// Returns null until setName is called.
		return name;
	}
}
