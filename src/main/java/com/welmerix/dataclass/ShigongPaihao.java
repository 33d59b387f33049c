/*
 * Serializable holder for one row: rowNumber, carid, the isyuyue and iscarowner values, and
 * timeout, all as strings assigned in the constructor's argument order.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class ShigongPaihao implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or transmitted instances readable after recompiling
     * the class.
     */
    private static final long  serialVersionUID = 1L;
    public  String  rowNumber;
    public String carid;
    public String isyuyue;
    public String iscarowner;
    public String timeout;
    public ShigongPaihao(String rowNumber, String carid, String isyuyue, String iscarowner , String timeout ){
        this.rowNumber = rowNumber;
        this.carid = carid;
        this.isyuyue = isyuyue;
        this.iscarowner = iscarowner;
        this.timeout =timeout;
    }
}
