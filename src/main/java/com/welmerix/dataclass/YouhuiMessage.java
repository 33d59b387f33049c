/*
 * Serializable holder for one entry: cardstockid, cardstockname, a limitdatebegin and limitdate
 * pair, detailcontent, picture and remark, all Strings set once in constructor order.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class YouhuiMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    public String cardstockid;
    public String cardstockname;
    /**
     * Both date bounds stay unparsed strings, so nothing here checks that limitdatebegin comes
     * before limitdate.
     */
    public String limitdatebegin;
    public String limitdate;
    public String detailcontent;
    public String picture;
    public String remark;

    public YouhuiMessage(String cardstockid, String cardstockname, String limitdatebegin, String limitdate, String detailcontent, String picture, String remark) {
        this.cardstockid = cardstockid;
        this.cardstockname = cardstockname;
        this.limitdatebegin = limitdatebegin;
        this.limitdate = limitdate;
        this.detailcontent = detailcontent;
        this.picture = picture;
        this.remark = remark;
    }
}
