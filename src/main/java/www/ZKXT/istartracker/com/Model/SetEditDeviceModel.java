/*
 * Request that edits a device's details; Language is preset at construction.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 修改设备信息
 */
public class SetEditDeviceModel {
    public String Language = new ToolsClass().GetLanguage();
    public int DeviceId;//设备Id
    public String DeviceName;
    public String Avatar;
    public String CarNum;
    public String Contact;
    public String ContactPhone;
    public String PhoneNum;
    /**
     * SpeedLimit travels as text, like the speed limit in the device detail reply.
     */
    public String SpeedLimit;
    public String Token;
}
