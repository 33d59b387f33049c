/*
 * Carries one chat row as six unchecked public strings; the constructor's third parameter fills
 * picture and its fourth fills date.
 */
package cymetia.db;

public class TalkingData {
	public String username;
	public String content;
	public String picture;
	public String date;
	public String comfrom;
	public String issend;

	public TalkingData(String username, String content, String pictureone,
			String date, String comfrom, String issend) {
		super();
		this.username = username;
		this.content = content;
		this.picture = pictureone;
		this.date = date;
		this.comfrom = comfrom;
		this.issend = issend;
	}

}
