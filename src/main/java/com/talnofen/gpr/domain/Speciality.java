/*
 * A lookup entry of id and name; the name has no getter and is reached only through toString,
 * which returns null until setName is called.
 */
package com.talnofen.gpr.domain;

/**
 * A medical speciality of the lookup list.
 * Spinners show it through toString(), which is the name.
 */
public class Speciality extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
