/*
 * Parses an XML file of car and card records into UserInfo objects with a SAX handler. getCars
 * runs the inner handler over the file. The handler starts a new UserInfo at each element named
 * elementStart and copies the text of known child elements into it by name. It adds the record to
 * the list when that element closes. Because the record element name is passed in, one parser fits
 * replies that wrap records in different tags.
 */
package com.zenvidor.analysis;

import com.zenvidor.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//这个类是填入网关地址返回利用车牌号登陆的数据的解析
public class SaxCarNumLogin {

	//添加一个构造函数。为了返回数据中startFlag的值不同的用的
	String elementStart;
	public SaxCarNumLogin(String elementStart) {
		this.elementStart = elementStart;
	}

	/**
	 * External general and parameter entities and external DTD loading are turned off before the
	 * parser is built, so only the given file's content is read. Parser and IO failures propagate
	 * to the caller.
	 */
	public List<UserInfo> getCars(File path) throws Throwable {
	
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser paser = factory.newSAXParser();
		// A fresh handler is made per call, so lists from separate parses never mix.
		SaxCarInfo sc = new SaxCarInfo();
		paser.parse(path, sc);
		return sc.getCars();
	}


	class SaxCarInfo extends DefaultHandler {
		/**
		 * Name of the element whose text is being read; it is null after any end tag.
		 */
		private String tag;
		private List<UserInfo> cars;
		private UserInfo car;

		public List<UserInfo> getCars() {
			return cars;
		}

		@Override
		public void startDocument() throws SAXException {
			// The list is created at document start, so a file with no record elements yields an
			// empty list.
			cars = new ArrayList<UserInfo>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (localName.equals(elementStart)) {
				car = new UserInfo();
			}
			// Set for every element, records included, so characters() knows which field the
			// following text belongs to.
			tag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String data = new String(ch, start, length);
			// Whitespace after an end tag is skipped because endElement clears tag. For example,
			// in a record holding <CarNum>A1</CarNum> followed by a newline, only "A1" is stored.
			// Text directly under the record element matches no field name and is ignored.
			if (tag != null) {
				if (tag.equals("CarInfoID")) {
					car.setCarinfoId(data);
				}
				if (tag.equals("UnitID")) {
					car.setUnitId(data);
				}
				if (tag.equals("CarOwnID")) {
					car.setCarownId(data);
				}
				if (tag.equals("CardInfID")) {
					car.setCardInfoId(data);
				}
				if (tag.equals("CarNum")) {
					car.setCarNum(data);
				}
				if (tag.equals("CarID")) {
					car.setCarId(data);
				}
				if (tag.equals("CarFramNum")) {
					car.setCarFramnum(data);
				}
				if (tag.equals("BuyDT")) {
					car.setBuyDT(data);
				}
				if (tag.equals("Driver")) {
					car.setDriver(data);
				}
				if (tag.equals("DriverPhone")) {
					car.setDriverPhone(data);
				}
				if (tag.equals("CarType")) {
					car.setCarType(data);
				}
				if (tag.equals("CustomerNo")) {
					car.setCustomerNo(data);
				}
				if (tag.equals("CustomerName")) {
					car.setCustomerName(data);
				}
				if (tag.equals("CustomerType")) {
					car.setCustomerType(data);
				}
				if (tag.equals("CustomerNamePY")) {
					car.setCustomerNamePy(data);
				}
				if (tag.equals("DebtMoney")) {
					car.setDabtMoney(data);
				}
				if (tag.equals("Address")) {
					car.setAddress(data);
				}
				if (tag.equals("Birthday")) {
					car.setBirthday(data);
				}
				if (tag.equals("Mobile")) {
					car.setMobile(data);
				}
				if (tag.equals("Telephone")) {
					car.setTelephone(data);
				}
				if (tag.equals("WorkAddress")) {
					car.setWorkAddress(data);
				}
				if (tag.equals("WorkTelephone")) {
					car.setWorkTelephone(data);
				}
				if (tag.equals("Agreement")) {
					car.setAgreement(data);
				}
				if (tag.equals("Fax")) {
					car.setFax(data);
				}
				if (tag.equals("Zip")) {
					car.setZip(data);
				}
				if (tag.equals("CheckType")) {
					car.setChechType(data);
				}
				if (tag.equals("Expr2")) {
					car.setExpr2(data);
				}
				if (tag.equals("CardNum")) {
					car.setCardNum(data);
				}
				if (tag.equals("CardName")) {
					car.setCardName(data);
				}
				if (tag.equals("SumScore")) {
					car.setSumScore(data);
				}
				if (tag.equals("CurScore")) {
					car.setCurScore(data);
				}
				if (tag.equals("SumAmount")) {
					car.setSumAmount(data);
				}
				if (tag.equals("CardCost")) {
					car.setCardCost(data);
				}
				if (tag.equals("Position")) {
					car.setPositon(data);
				}
				// Some names map to setters spelled differently: GetCardType goes to setCardType,
				// CardValue to setCardCalue and DebtMoney to setDabtMoney.
				if (tag.equals("GetCardType")) {
					car.setCardType(data);
				}
				if (tag.equals("CardValue")) {
					car.setCardCalue(data);
				}
				if (tag.equals("BeginDT")) {
					car.setBeginDT(data);
				}
				if (tag.equals("EndDT")) {
					car.setEndDT(data);
				}
				if (tag.equals("CardInNum")) {
					car.setCardInNum(data);
				}
				if (tag.equals("CardPWD")) {
					car.setCardPWD(data);
				}
				if (tag.equals("PreCardInfID")) {
					car.setPreCardInfoId(data);
				}
				if (tag.equals("Expr3")) {
					car.setExpr3(data);
				}
				if (tag.equals("CardState")) {
					car.setCardState(data);
				}
				if (tag.equals("AccessMoney")) {
					car.setAccessMoney(data);
				}
				if (tag.equals("RealMoney")) {
					car.setRealMoney(data);
				}
				if (tag.equals("FullName")) {
					car.setFullName(data);
				}
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			//以节点名做判断
			if(localName.equals(elementStart)){
				// A record is added only when its own element closes; car is then cleared until
				// the next record starts.
				cars.add(car);
				car=null;
			}
			tag=null;
		}

	}

}
