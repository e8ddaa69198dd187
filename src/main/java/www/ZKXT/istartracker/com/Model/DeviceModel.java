/*
 * Device request that fills time zone and language when built.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 构造设备模型
 */
public class DeviceModel {

    public String SN;//设备号SN
    /**
     * Read once per object; a later zone change needs a new one.
     */
    public double TimeZone = new ToolsClass().GetTimeZone();//本地时区 ->所在时区
    public int UserID;
    public int DeviceID;//设备Id
    public int DeviceModel;//设备型号
    public String Language = new ToolsClass().GetLanguage();

}
