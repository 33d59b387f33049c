package com.welmerix.dataclass;

public class TaocanMsg {

    // 套餐名称ItemName , 购买方式 BuyType , 服务次数 ServiceTimes,截止日期 stopDt
    //购买方式  1-全款 ,2-分期, 3-赠送
    public String itemName;
    /**
     * Kept as the raw code string, 1, 2 or 3 per the comment above. Other values are not rejected.
     */
    public String buyType;
    public String serviceTimes;
    public String stopDt;

    public TaocanMsg(String itemName, String buyType, String serviceTimes, String stopDt) {
        this.itemName = itemName;
        this.buyType = buyType;
        this.serviceTimes = serviceTimes;
        this.stopDt = stopDt;
    }
}
