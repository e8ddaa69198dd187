/*
 * Request for one device's details; Language is set when the object is built.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 获取设备详细
 */
public class SetDeviceInfoModel {
    public int DeviceId;//设备Id
    public String Token;
    public String Language = new ToolsClass().GetLanguage();
}
