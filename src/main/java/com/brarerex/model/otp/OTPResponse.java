/*
 * Holds a single OTP check success flag; Status reads as false when never set.
 */
package com.brarerex.model.otp;

public class OTPResponse {

	public boolean Status;

	public boolean getStatus() {
		return Status;
	}

}
