/*
 * Pairs a carinfoid with a carid, both stored as given without checks.
 */
package com.welmerix.dataclass;

public class UserCarList {

    public String carinfoid;
    public String carid;

    public UserCarList(String carinfoid, String carid) {
        this.carinfoid = carinfoid;
        this.carid = carid;
    }
}
