/*
 * Read-only response with an int app version, contact email and number, a message, a key string
 * and an int status; it has no setters, so unset ints read 0 and unset strings null.
 */
package com.elvirel.Model.Main;

public class ResponseUpdate {
    private int AppVersion;
    private String ContactEmail;
    private String ContactNumber;
    private String Message;
    private String RazorKey;
    private int status;

    public int getAppVersion() {
        return AppVersion;
    }
    public String getContactEmail() {
        return ContactEmail;
    }
    public String getContactNumber() {
        return ContactNumber;
    }
    public String getMessage() {
        return Message;
    }
    public String getRazorKey() {
        return RazorKey;
    }
    public int getStatus() {
        return status;
    }
}
