/*
 * Tells whether a referral is incoming or outgoing.
 */
package com.talnofen.gpr.domain;

import java.io.Serializable;

public enum ReferralType implements Serializable {
	INCOMING,
	OUTGOING
}
