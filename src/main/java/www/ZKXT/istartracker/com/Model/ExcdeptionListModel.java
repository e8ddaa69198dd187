package www.ZKXT.istartracker.com.Model;

public class ExcdeptionListModel {

    /**
     * Field names must match the JSON keys exactly, including case.
     */
    public int ExceptionID;//异常ID
    public int DeviceID;//设备ID
    public int NotificationType;//类型
    public String ExceptionName;//异常名称
    public String DeviceDate;//发生时间
    public String Avatar;//图标
    public String ModelName;//车辆型号
    public String Message;//信息
    public String UserName;//用户名
    /**
     * Kept as an int flag, not a boolean.
     */
    public int Deleted;//是否删除
    public String GeoName;//围栏名称
    public String Address;//地址
    /**
     * Both coordinate pairs are strings and must be parsed before drawing.
     */
    public String OLat;//原Lat
    public String OLng;//原Lng
    public String CreateDate;//创建时间
    public int GeoFenceID;//围栏ID
    public int FenceNo;//围栏编号
    public String Lat;//当前纬度
    public String Lng;//当前经度
    public String Nickname;//用户昵称
    public String SerialNumber;//Sn号
    public String DeviceName;//设备名称
}
