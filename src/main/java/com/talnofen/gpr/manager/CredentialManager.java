/*
 * Keeps one process-wide token cache behind a lazily created singleton, with every access
 * synchronized on the instance. The token is loaded on demand from GPRContext's current user and
 * cleared only in memory.
 */
package com.talnofen.gpr.manager;

import android.content.Context;
import android.text.TextUtils;

import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.User;

/**
 * Holds the signed-in user's token in memory. It is read once from the current user that
 * GPRContext keeps, and forgotten by remove().
 */
public class CredentialManager {

	private static CredentialManager instance;

	private String token;

	private CredentialManager() {
	}

	public static synchronized CredentialManager getInstance() {
		// Created on first use; getInstance is synchronized on the class, so two threads cannot
		// each make one.
		if (instance == null) {
			instance = new CredentialManager();
		}
		return instance;
	}

	/**
	 * Returns the token in memory. When there is none it is taken from the current user, which
	 * needs a context: with a null context only the value in memory (possibly null) is returned.
	 */
	public synchronized String get(Context context) {
		// An empty string counts as no token, so it is looked up again on each call that has a
		// context.
		if (TextUtils.isEmpty(token) && context != null) {
			User user = GPRContext.getInstance().getCurrentUser(context);
			if (user != null) {
				token = user.getToken();
			}
		}
		return token;
	}

	public synchronized void remove() {
		// Only memory is cleared: the next get with a context reloads the token while GPRContext
		// still holds a current user.
		token = null;
	}
}
