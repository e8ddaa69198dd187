/*
 * Trip track reply; Items starts as an empty list.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取行程轨迹
 */
public class SingleTravelTrackModel {
    public List<TravelTrackModel> Items = new ArrayList<>();
}
