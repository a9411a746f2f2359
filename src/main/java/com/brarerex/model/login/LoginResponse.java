/*
 * Holds a login result: a success flag, the mobile number and the name, read back through getters.
 */
package com.brarerex.model.login;

public class LoginResponse {

	public boolean Status;
	public String Mobile;
	public String Name;


	public String getMobile() { return Mobile; }
	public String getName() { return Name; }
	public boolean isResult() { return Status; }
}
