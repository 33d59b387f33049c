/*
 * Serializable holder for a carid with its curStateApp and workEndDate strings.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class ShigongCar implements Serializable{
    private static final long serialVersionUID = 1L;
    public String carid;
    public String workEndDate;
    public String curStateApp;

    /**
     * Takes curStateApp before workEndDate, the reverse of the field order, and both are Strings,
     * so swapped arguments still compile.
     */
    public ShigongCar(String carid, String curStateApp , String workEndDate){
        this.carid =  carid;
        this.curStateApp = curStateApp;
        this.workEndDate = workEndDate;
    }
}
