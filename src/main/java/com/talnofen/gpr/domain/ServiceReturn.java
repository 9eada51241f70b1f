/*
 * Serializable base class for service results; declares no fields.
 */
package com.talnofen.gpr.domain;

import java.io.Serializable;

public class ServiceReturn implements Serializable{

	private static final long serialVersionUID = 2394243219721070777L;

}
