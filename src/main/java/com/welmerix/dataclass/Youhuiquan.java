/*
 * Serializable holder for one card stock. Alongside the stock's own strings it carries a fullName,
 * unitid, sumamount, a picture path, a remark and map coordinates, all assigned in constructor
 * order.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class Youhuiquan implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String fullName;
	public String cardStockId;
	public String cardStockName;
	public String stockType;
	public String stockClass;
	public String limitDate;
	public String stockCate;
	public String unitid;
	public String isHPro;
	/**
	 * Held as a String, so it needs parsing before any numeric use.
	 */
	public String sumamount;
    public String picUrl;//图片路径
    public String remark;
    /**
     * Coordinates are stored as text and must be converted to numbers before calculations.
     */
    public String mapLng; //经度

    public String mapLat; //纬度

	/**
	 * Fourteen String parameters are taken by position, with mapLng before mapLat. Swapping those
	 * two still compiles but stores each coordinate in the wrong field.
	 */
	public Youhuiquan(String fullName, String cardStockId, String cardStockName, String stockType, String stockClass, String limitDate, String stockCate, String unitid, String isHPro, String sumamount, String picUrl,  String remark, String mapLng, String mapLat) {
		this.fullName = fullName;
		this.cardStockId = cardStockId;
		this.cardStockName = cardStockName;
		this.stockType = stockType;
		this.stockClass = stockClass;
		this.limitDate = limitDate;
		this.stockCate = stockCate;
		this.unitid = unitid;
		this.isHPro = isHPro;
		this.sumamount = sumamount;
		this.picUrl = picUrl;
		this.remark = remark;
		this.mapLng = mapLng;
		this.mapLat = mapLat;
	}
}
