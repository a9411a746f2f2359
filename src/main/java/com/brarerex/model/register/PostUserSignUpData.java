/*
 * Sign-up request body holding email, password, phone number and user type; the fields can be set
 * but have no getters here.
 */
package com.brarerex.model.register;

public class PostUserSignUpData {

	private String Email;
	private String Password;
	private String PhoneNo;
	private String UserType;

	public void setEmail(String email) {
		Email = email;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}
}
