/*
 * Reply holding the flat device list; DeviceList is null until filled.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.List;

/**
 * 根据用户ID获取设备列表 信息
 */
public class DeviceListReturnModel {

    public List<DeviceListModel> DeviceList;

}
