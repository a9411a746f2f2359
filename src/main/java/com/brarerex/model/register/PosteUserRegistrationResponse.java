/*
 * Wraps the registration result in RegisterResult, which is null when never assigned.
 */
package com.brarerex.model.register;

public class PosteUserRegistrationResponse {

	public RegistrationResponse RegisterResult;

	public RegistrationResponse getRegisterResult() {
		return RegisterResult;
	}
}
