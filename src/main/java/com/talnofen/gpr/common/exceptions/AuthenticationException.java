/*
 * Defines a checked exception for authentication failures, carrying an optional detail message.
 */
package com.talnofen.gpr.common.exceptions;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

    public AuthenticationException() {
    }

    public AuthenticationException(String detailMessage) {
        super(detailMessage);
    }
}
