package www.ZKXT.istartracker.com.Model;

import java.io.Serializable;

/**
 * 当前设备所在组的成员
 */
public class DeviceListForGroupListModel implements Serializable {

    /**
     * Serializable so instances can be passed in an Intent or Bundle.
     */
    public int Id;//设备ID
    public String DeviceName;//设备名称
    public String Serialnumber;//序列号
    public int Model;//车辆类型:0:轿车  1:SUV  2:面包车  3: 公交车  4:中巴车  5:大巴车  6:电动车  7:摩托车  8:三轮车
    //10:临时车  11:货车  12:危险品车  13:挂车  14:半挂车  15:牵引车  16:吊车
    public String LicensePlateNo;//车牌号
    /**
     * Only the codes 0 to 3 from the comment are expected.
     */
    public int Status;//在线状态 0:未知 1:在线 2:离线      3:超时
}
