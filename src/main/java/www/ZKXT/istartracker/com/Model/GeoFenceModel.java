/*
 * Holds one geo-fence as public fields with starting values: centre coordinates as strings, radius
 * in metres, alarm direction and an on/off flag.
 */
package www.ZKXT.istartracker.com.Model;

import java.io.Serializable;

/**
 * 电子围栏 (geo-fence). Passed between the fence screens as an intent extra, and sent as is by the
 * delete and switch requests, so it also carries DeviceId and Token.
 */
public class GeoFenceModel implements Serializable {
    /**
     * Fixed, so that a serialized extra still reads after the class gains fields.
     */
    private static final long serialVersionUID = 1L;

    public int GeofenceId = -1;//围栏Id, -1 for a fence not yet created
    public int DeviceId = -1;//设备Id
    public String Token = "";
    public String FenceName = "";//围栏名称
    public String Latitude = "";//中心纬度
    public String Longitude = "";//中心经度
    public double Radius;//半径(米)
    public int AlarmType;//1 进 2 出 3 进出
    public String Address = "";//地址
    public boolean InUse = true;//是否启用
}
