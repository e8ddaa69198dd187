/*
 * One group in the grouped device reply: its id, name and member devices.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.List;

public class DeviceListForGroupReturnModelListModel {
    public int GroupId;//组ID
    public String GroupName;//组名称
    public List<DeviceListForGroupListModel> Items;//当前设备所在组的成员
}
