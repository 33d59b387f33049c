/*
 * Reads CompanyInfo records from an XML file with SAX, one per element named elementStart. Each
 * record is filled from the child elements CompanyInformationID, TypeMS, SoleID, MSNumber,
 * ShortCode and FullName. Each record is built when its element opens, filled as text arrives, and
 * added to the list when it closes.
 */
package com.zenvidor.analysis;

import com.zenvidor.model.CompanyInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParserCompanyInfo {
	//CompanyInformationID 主键id  TypeMS  SoleID  MSNumber ShortCode  FullName

	//添加一个构造函数。为了返回数据中startFlag的值不同的用的
		String elementStart;
		public SaxParserCompanyInfo(String elementStart) {
			this.elementStart = elementStart;
		}

	/**
	 * Parser errors, IO errors and NumberFormatException from the numeric fields all propagate to
	 * the caller.
	 */
	public List<CompanyInfo> getCompanyInfo(File files) throws Throwable{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		CompanyInfoSaxParser  cisp=new CompanyInfoSaxParser();
		parser.parse(files, cisp);
		return cisp.getComInfo();
	}
	
	private final class CompanyInfoSaxParser extends DefaultHandler{
		private String tag;
		private List<CompanyInfo> comInfos;
		private CompanyInfo comInfo;
		public List<CompanyInfo> getComInfo(){
			return comInfos;
		}
		
		@Override
		public void startDocument() throws SAXException {
			// Created per document, so an input with no matching elements returns an empty list.
			comInfos=new ArrayList<CompanyInfo>();
			
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equals(elementStart)){
				comInfos.add(comInfo);
				comInfo=null;
			}
			// Cleared after every end tag, so whitespace between elements is never read as a
			// field.
			tag=null;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equals(elementStart)){
				comInfo=new CompanyInfo();
			}
			tag=localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String data=new String(ch,start,length);
			if (tag != null) {
				if (tag.equals("CompanyInformationID")) {
					// CompanyInformationID, TypeMS and MSNumber go through Integer.parseInt. Text
					// such as " 12" throws NumberFormatException and ends the parse.
					comInfo.setCompanyinformationID(Integer.parseInt(data));
				}
				if(tag.equals("TypeMS")) {
					comInfo.setTypeMS(Integer.parseInt(data));
				}
				if (tag.equals("SoleID")) {
					comInfo.setSoleID(data);
				}
				if(tag.equals("MSNumber")) {
					comInfo.setMsNumber(Integer.parseInt(data));
				}
				if (tag.equals("ShortCode")) {
					comInfo.setShortCode(data);
				}
				if (tag.equals("FullName")) {
					comInfo.setFullName(data);
				}
			
			}
		}
		
	}
	
	
}
