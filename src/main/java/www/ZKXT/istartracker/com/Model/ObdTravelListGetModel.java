/*
 * Request for a device's OBD trips between Start and End.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 获取OBD行程列表
 */
public class ObdTravelListGetModel {
    public int DeviceId;
    public String Start;//开始时间
    public String End;//结束时间
    /**
     * MapType, Language and AppId come preset; callers fill device, times and token.
     */
    public String MapType = Constant.MapType;
    public String Token;//登录成功后返回的 accessToken
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
