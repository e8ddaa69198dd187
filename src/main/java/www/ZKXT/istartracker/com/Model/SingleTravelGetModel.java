/*
 * Request for one trip's track, by TravelId within Start and End.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 获取行程轨迹
 */
public class SingleTravelGetModel {
    public int DeviceId;//设备Id
    public String Start;//开始时间
    public String End;//结束时间
    public String MapType = Constant.MapType;//地图类型
    public int MaxCount = 50;//返回最大值 默认传 50
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
    /**
     * Token and TravelId have no defaults: null and 0 until set.
     */
    public String Token;
    public int TravelId;//行程ID
}
