/*
 * Reply listing geofences; Items starts as an empty list.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取围栏返回
 */
public class GeofenceListReturnModel {
    public List<GeoFenceModel> Items = new ArrayList<>();
}
