/*
 * Outer wrapper for a member profile reply; its single private result field is read only through
 * the getter.
 */
package com.brarerex.model.profile;

public class CTMProfileResponse {

    private ProfileResponse GetMemberProfileResult;

    public ProfileResponse getGetMemberProfileResult() {
        return GetMemberProfileResult;
    }
}
