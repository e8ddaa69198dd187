/*
 * Device details that a device login reply carries in its Item field.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 设备信息
 */
public class DeviceInfoModel {
    public int DeviceId;//设备Id
    public String DeviceName;
    public String LoginName;
    public String Timezone;
}
