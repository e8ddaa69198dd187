/*
 * Reply holding the grouped device list; DeviceList starts null until filled.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.List;

/**
 * 根据用户ID获取设备列表 信息(按组分类)
 */
public class DeviceListForGroupReturnModel {

    public List<DeviceListForGroupReturnModelListModel> DeviceList;

}
