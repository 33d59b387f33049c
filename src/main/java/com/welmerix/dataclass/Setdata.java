/*
 * Builds a fixed list of eight range labels in ascending order, for callers to show as choices.
 */
package com.welmerix.dataclass;

import java.util.ArrayList;

public class Setdata {

	private ArrayList<String> list = new ArrayList<String>();

	 /**
	  * Appends to the same instance list on every call, so a second call returns sixteen entries
	  * with each label twice.
	  */
	 public ArrayList<String> Setdates() {
		list.add("5万以下");
		list.add("5-8万");
		list.add("8-12万");
		list.add("12-18万");
		list.add("18-25万");
		list.add("25-40万");
		list.add("40-80万");
		list.add("80万以上");
		return list;
	}

}
