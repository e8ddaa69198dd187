package www.ZKXT.istartracker.com.Model;

/**
 * 根据用户ID获取设备列表 信息
 */
public class DeviceListModel {
    public int Id;//设备id
    public String SerialNumber;//SN设备号
    public String Name;//设备名称
    public String CarNo;//车牌号码
    public String Sim;//sim 卡
    public int Model;//设备型号 ->model 字典
    public int Status;//设备状态(在线，离线) -->status 字典
    /**
     * Coordinates come as strings and must be parsed before use.
     */
    public String Latitude;//纬度
    public String Longitude;//经度
    public String OLat;
    public String OLng;
    public String Speed;//速度
    public String Course;//方向
    /**
     * Times are kept as the server's strings and are not parsed here.
     */
    public String LastCommunication;//更新时间
    public String OfflineTime;//离线时间
    public int Acc;//ACC 状态
    public boolean IsOffSet;
    public int TypeValue;
    public int IsStop;//1 停车 2行驶
    public int stopTimeMinute;
    public String Type;//当前设备数据类型 ->type 字典
    public String Icon;//车辆状态图标
    public int IsShowAcc;//Acc状态
    public int DataType;//当前设备数据类型 ->dataType 字典
    public String Logo;//图标
    public int ShowStopTime;//停车时长(0:不显示 1:显示)
    public String DeviceUtcTime;//设备的本地时间
    /**
     * A JSON null for an int field leaves 0 under Gson, so an ungrouped device arrives as GroupId
     * 0.
     */
    public int GroupId;//GroupId 为空的时候为未分组设备
    public int IsCarDevice;//0 普通设备 1纯车机设备
}
