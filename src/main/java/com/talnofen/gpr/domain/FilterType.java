/*
 * Three filter kinds; renaming a constant changes the filter name that is sent.
 */
package com.talnofen.gpr.domain;

/**
 * The filters the backend offers; the constant name is sent as the filter name.
 */
public enum FilterType {
	SPECIALITY,
	SUPER_SPECIALITY,
	COUNTRY
}
