package com.talnofen.gpr.service;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.domain.ServiceReturn;

import java.util.List;

/**
 * Base of the services that call one backend path with the bearer token and turn the JSON answer
 * into domain objects.
 */
public abstract class AbstractRESTService {

	/** Bearer token of the signed-in user, set by the subclass constructors. */
	protected String token;

	/**
	 * Calls the backend with args and parses its answer. AuthenticationException is declared so
	 * that overrides may report a rejected token.
	 */
	protected abstract List<? extends ServiceReturn> getParseJson(String... args)
			throws GPRException, AuthenticationException;
}
