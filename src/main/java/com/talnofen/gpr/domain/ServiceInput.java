/*
 * Serializable base class for service input objects; declares no fields.
 */
package com.talnofen.gpr.domain;

import java.io.Serializable;

public class ServiceInput implements Serializable{

	private static final long serialVersionUID = -1537742679732384213L;

}
