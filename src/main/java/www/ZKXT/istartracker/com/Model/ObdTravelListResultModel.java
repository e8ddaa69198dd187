/*
 * Reply listing OBD trips; Items starts as an empty list.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取OBD行程列表
 */
public class ObdTravelListResultModel {
    public List<ObdTravelListModel> Items = new ArrayList<>();
}
