/*
 * Gives each service object a random UUID request id when it is built, plus a token field that
 * subclasses fill in.
 */
package com.talnofen.gpr.service;

import java.util.UUID;

/**
 * Base of the services that send data to the backend with the bearer token. Each instance has its
 * own request id.
 */
public abstract class AbstractDataRESTService {

	/** Bearer token of the signed-in user, set by the subclass constructors. */
	protected String token;

	/** Request id of this service instance, made once when it is created. */
	protected String requestId;

	public AbstractDataRESTService() {
		// One id per instance, so every call made through the same object carries the same id.
		requestId = generateRandomReqId();
	}

	/** A new random request id. */
	public String generateRandomReqId() {
		return UUID.randomUUID().toString();
	}
}
