/*
 * Save or delete request for one geofence; Item and map type are preset.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;

/**
 * 保存、删除围栏
 */
public class GeofenceRequestModel {
    public String MapType = Constant.MapType;
    public String Token = "";
    public GeoFenceModel Item = new GeoFenceModel();
}
