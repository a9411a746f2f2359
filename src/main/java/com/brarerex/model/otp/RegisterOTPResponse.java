/*
 * Wraps the OTP check result in IsOtpValidResult; its getter returns null when the field was never
 * assigned.
 */
package com.brarerex.model.otp;

public class RegisterOTPResponse {

	public OTPResponse IsOtpValidResult;

	public OTPResponse getIsOtpValidResult() {
		return IsOtpValidResult;
	}
}
