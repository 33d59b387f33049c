/*
 * Pairs a picture string with a content string, both set by the constructor.
 */
package com.welmerix.dataclass;

public class RecordDataTalk {
	public RecordDataTalk(String picture,String content){
		this.picture=picture;
		this.content=content;
	}
	public String picture;
	public String content;

}
