/*
 * Pairs a username with a unitid, stored as unchecked public strings.
 */
package cymetia.db;

public class UserNametoData {
	public String username;
	public String unitid;

	public UserNametoData(String username, String unitid) {
		super();
		this.username = username;
		this.unitid = unitid;
	}

}
