/*
 * Holds a message and two int status fields that differ only in letter case; getStatus and
 * getstatus each read a different one.
 */
package com.elvirel.Model.Common;

public class ResponseDefault {
    private String Message;
    private int Status;
    private int status;

    public String getMessage() {
        return Message;
    }

    public int getStatus() {
        return Status;
    }

    public int getstatus() {
        return status;
    }
}
