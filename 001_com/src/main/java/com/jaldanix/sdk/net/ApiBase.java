/*
 * Abstract base type whose only member is a private token string.
 */
package com.jaldanix.sdk.net;

public abstract class ApiBase {
	/**
	 * Token
	 */
	private String token;
}
