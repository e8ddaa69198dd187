/*
 * Request for a device's geofences; -1 and empty strings are unset defaults.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 获取围栏信息
 */
public class GeofenceListRequestModel {
    public int DeviceId = -1;
    public String MapType = "";
    public String Token = "";
}
