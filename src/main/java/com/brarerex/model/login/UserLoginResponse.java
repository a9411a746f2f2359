/*
 * Wraps the login result in AuthenticateResult; its getter returns that field, which is null when
 * never assigned.
 */
package com.brarerex.model.login;

public class UserLoginResponse {

	public LoginResponse AuthenticateResult;

	public LoginResponse getAuthenticateResult() {
		return AuthenticateResult;
	}
}
