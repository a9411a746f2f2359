/*
 * Holds the registration result as an int code, which reads as 0 when never set.
 */
package com.brarerex.model.register;

public class RegistrationResponse {

	public int code;

	public int getCode() {
		return code;
	}
}
