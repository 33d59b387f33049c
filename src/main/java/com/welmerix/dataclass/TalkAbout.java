/*
 * Serializable holder bundling a userName, operData, content, picture, servicetype and unitID, all
 * Strings copied from the constructor arguments in the same order.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class TalkAbout implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form stable across recompiles, so instances
     * written earlier can still be read back.
     */
    private static final long serialVersionUID = 1L;
    public String userName;
    public String operData;
    public String content;
    public String picture;
    public String servicetype;
    public String unitID;

    public TalkAbout(String userName, String operData, String content, String picture, String servicetype, String unitID) {
        this.userName = userName;
        this.operData = operData;
        this.content = content;
        this.picture = picture;
        this.servicetype = servicetype;
        this.unitID = unitID;
    }

}
