/*
 * Serializable holder of four public strings, comboid, comboname, comboimage and unitid, each set
 * from the same-named constructor argument.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class CompanyYouhuiNew implements Serializable{
	private static final long serialVersionUID=1L;
	public CompanyYouhuiNew(String comboid,String comboname,String comboimage,String unitid){
		this.comboid=comboid;
		this.comboname=comboname;
		this.comboimage=comboimage;
		this.unitid=unitid;
	}
	public String comboid;
	public String comboname;
	public String comboimage;
	public String unitid;

}
