/*
 * Mutable holder for one userid string, used through getter and setter.
 */
package com.welmerix.dataclass;

public class UseridFromMap {
    String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
