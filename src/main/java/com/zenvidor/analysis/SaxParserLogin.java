/*
 * Parses a login reply file into User objects, starting one at each element named by the
 * constructor argument. UserID is parsed as an int, CardNum becomes the user name and CardPWD the
 * password, and the User is added when its element closes. Element names and text are also written
 * to standard output.
 */
package com.zenvidor.analysis;

import com.zenvidor.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//这个类是在利用地址进行登陆的时候网关返回的数据的解析 
public class SaxParserLogin {

	//添加一个构造函数。为了返回数据中startFlag的值不同的用的
		String elementStart;
		public SaxParserLogin(String startElement){
			this.elementStart=startElement;
		}

		public List<User>getUsers(File path)throws Throwable{
			SAXParserFactory factory=SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser=factory.newSAXParser();
			UserParser personParser=new UserParser();
			parser.parse(path, personParser);
			return personParser.getUser();
		}
		//内部类
		private final class UserParser extends DefaultHandler{
			private List<User>users=null;
			private User user=null;
			private String tag=null;
			public List<User>getUser(){
				return users;
			}
			
			@Override
			public void startDocument() throws SAXException {
				users=new ArrayList<User>();
			}
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				// Logs every element name, records and fields alike.
				System.out.println("localName:" + localName);
				if (localName.equals(elementStart)) {
					user=new User();
				}
				tag=localName;
			}
			
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				String data = new String(ch, start, length);
				//密码内容不输出
				if(!"CardPWD".equals(tag)){
					System.out.println("characters(data):"+ data);
				}
				if(tag!=null){
					if(tag.equals("UserID")){
						// Integer.parseInt throws NumberFormatException on non-numeric UserID
						// text, which aborts the whole parse.
						user.setUserId(Integer.parseInt(data));
					}
					if(tag.equals("CardNum")){
						user.setUserName(data);
					}
					if(tag.equals("CardPWD")){
						user.setPassWord(data);
					}
				}
				

			}
			
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				
				//以节点名做判断
				if(localName.equals(elementStart)){
					// A user is added only when its record element closes, then cleared until the
					// next record starts.
					users.add(user);
					user=null;
				}
				tag=null;
				
			}
			
		}
	
	
}
