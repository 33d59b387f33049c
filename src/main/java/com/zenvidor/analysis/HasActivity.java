/*
 * Keeps one shared, process-wide holder for values passed between screens: an Activity class, a
 * first-time flag, the current Activity, a Youhuiquan, a company information id and a
 * CompanyForjson. Every caller reads and writes the same object through getInstance. The fields
 * are plain and unsynchronized, so each value stays until something overwrites it.
 */
package com.zenvidor.analysis;

import android.app.Activity;

import com.welmerix.dataclass.CompanyForjson;
import com.welmerix.dataclass.Youhuiquan;

public class HasActivity {
	Class activity;
	boolean isfirst = false;
	Activity theactivity;
	Youhuiquan youhuiquan;
	String companyinformationid;
	CompanyForjson mapcompanyjson;

	private HasActivity() {

	};
	public Activity getTheactivity() {
		return theactivity;
	}
	public void setTheactivity(Activity theactivity) {
		this.theactivity = theactivity;
	}
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static HasActivity instance = new HasActivity();

	public static HasActivity getInstance() {
		return instance;
	}

	public Youhuiquan getYouhuiquan() {
		return youhuiquan;
	}

	public void setYouhuiquan(Youhuiquan youhuiquan) {
		this.youhuiquan = youhuiquan;
	}

	public boolean getIsfirst() {
		return isfirst;
	}

	public void setIsfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}

	public Class getActivity() {
		return activity;
	}

	public void setActivity(Class instanceActivity) {
		this.activity = instanceActivity;
	}

	public String getCompanyinformationid() {
		return companyinformationid;
	}

	public void setCompanyinformationid(String companyinformationid) {
		this.companyinformationid = companyinformationid;
	}

	public CompanyForjson getMapcompanyjson() {
		return mapcompanyjson;
	}

	public void setMapcompanyjson(CompanyForjson mapcompanyjson) {
		this.mapcompanyjson = mapcompanyjson;
	}

}
