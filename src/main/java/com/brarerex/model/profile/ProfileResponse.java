/*
 * Holds a member's profile: name, present and permanent addresses, member id, mobile number,
 * joining date and numeric id, each with a getter, and each except JoiningDate with a setter.
 */
package com.brarerex.model.profile;

public class ProfileResponse {

    public String Name;
    public String PresentAddress;
    public String PermanentAddress;
    public String CtmId;
    public String MobileNumber;
    /**
     * JoiningDate has a getter but no setter, so it is filled only by direct assignment to the
     * public field.
     */
    public String JoiningDate;
    /**
     * Id is a primitive int, so a profile whose id was never set reads as 0 rather than null.
     */
    public int Id;

    public void setName(String name) {
        Name = name;
    }

    public void setPresentAddress(String presentAddress) {
        PresentAddress = presentAddress;
    }

    public void setPermanentAddress(String permanentAddress) {
        PermanentAddress = permanentAddress;
    }

    public void setCtmId(String ctmId) {
        CtmId = ctmId;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public String getPresentAddress() {
        return PresentAddress;
    }

    public String getPermanentAddress() {
        return PermanentAddress;
    }

    public String getCtmId() {
        return CtmId;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public int getId() {
        return Id;
    }

    public String getJoiningDate() {
        return JoiningDate;
    }
}
