/*
 * Plain holder for a sign-up request's fleet id and user name, both kept as strings with no
 * annotations or checks.
 */
package com.renrador.android.model;

public class SignUpBody {
    private String fleetID;
    private String userName;

    public String getFleetID() {
        return fleetID;
    }

    public void setFleetID(String fleetID) {
        this.fleetID = fleetID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
