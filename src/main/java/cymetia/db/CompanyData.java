/*
 * A record of one shop's latest message as stored in the companys table, with every field kept as
 * the raw column text.
 */
package cymetia.db;

/**
 * The latest message of one answering shop; all fields are strings as stored.
 */
public class CompanyData {
	public String unitid;
	public String content;
	public String date;
	public String haspic;
	public String hasnewmsg;
	public String companyname;
	public String needid;

	public CompanyData(String unitid, String content, String date, String haspic, String hasnewmsg,
			String companyname, String needid) {
		this.unitid = unitid;
		this.content = content;
		this.date = date;
		this.haspic = haspic;
		this.hasnewmsg = hasnewmsg;
		this.companyname = companyname;
		this.needid = needid;
	}

}
