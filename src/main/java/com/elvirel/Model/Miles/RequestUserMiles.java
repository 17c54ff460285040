/*
 * Request carrying a single UpdateStatus string, set through its only method and never read back
 * here.
 */
package com.elvirel.Model.Miles;

public class RequestUserMiles{
   private String UpdateStatus;

    public void setUpdateStatus(String UpdateStatus){
        this.UpdateStatus = UpdateStatus;
    }
}
