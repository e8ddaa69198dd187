package www.ZKXT.istartracker.com.Model;

/**
 * 获取设备详细
 */
public class GetDeviceInfoModel {
    public int DeviceId;//设备Id
    public String Name;
    public String Sn;
    public String ModelName;
    /**
     * Model, SpeedLimit and ExpireTime are strings here, not numbers. Unset fields are null.
     */
    public String Model;
    public String ExpireTime;//到期时间
    public String SpeedLimit;//限速
    public String CreateTime;
    public String Address;//当前位置地址
    public String Avatar;//图标
    public String CarNum;//车牌
    public String DataContext;//附加信息
    public String CarUsername;//车主
    public String PhoneNum;//车主电话
    public String CellPhone;//服务商电话
}
