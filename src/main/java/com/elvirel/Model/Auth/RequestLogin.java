/*
 * Holds the values of a login request in private fields that are filled one at a time through
 * setters. No getters exist, so code outside the class cannot read the values back through
 * ordinary method calls.
 */
package com.elvirel.Model.Auth;

public class RequestLogin {
    private String ContactNumber;
    private String CountryCode;
    private String DeviceRegId;
    private int DeviceType;
    private String ImeiNumber;
    /**
     * Defaults to false until setIsSendOtp is called.
     */
    private boolean IsSendOtp;
    private String VerifyCode;

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public void setDeviceRegId(String deviceRegId) {
        DeviceRegId = deviceRegId;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public void setImeiNumber(String imeiNumber) {
        ImeiNumber = imeiNumber;
    }

    public void setIsSendOtp(boolean isSendOtp) {
        IsSendOtp = isSendOtp;
    }

    public void setVerifyCode(String verifyCode) {
        VerifyCode = verifyCode;
    }
}
