/*
 * App-wide constants: login user types, server reply codes, service endpoints, the AppId and
 * broadcast action names. Connection_URL and Geocode_URL are read once, when the class is first
 * loaded, from the system properties tracker.url and geocode.url, and keep the built-in default
 * when the property is absent; changing the property later has no effect. MapType and DeviceType
 * are not final, so they are shared mutable state that any code can reassign.
 */
package www.ZKXT.istartracker.com.Utils;

public class Constant {
    // 登录用户类型
    public static final Integer LoginType_User = 0;// 普通用户
    public static final Integer LoginType_Device = 1;// 设备用户

    // Http返回状态码
    public static final Integer State_0 = 0;
    /**
     * These codes are boxed Integers, so compare them with equals: == holds only by the Integer
     * cache for -128 to 127 and fails for codes such as 1000.
     */
    public static final Integer State_10 = 10;
    public static final Integer State_100 = 100;
    public static final Integer State_1000 = 1000;
    public static final Integer State_1001 = 1001;
    public static final Integer State_1002 = 1002;
    public static final Integer State_1003 = 1003;
    public static final Integer State_1004 = 1004;
    public static final Integer State_1005 = 1005;
    public static final Integer State_1100 = 1100;
    public static final Integer State_1101 = 1101;
    public static final Integer State_1102 = 1102;
    public static final Integer State_1103 = 1103;
    public static final Integer State_1105 = 1105;
    public static final Integer State_1106 = 1106;
    public static final Integer State_1107 = 1107;
    public static final Integer State_1108 = 1108;
    public static final Integer State_1500 = 1500;
    public static final Integer State_1501 = 1501;
    public static final Integer State_1300 = 1300;
    public static final Integer State_1700 = 1700;
    public static final Integer State_1702 = 1702;
    public static final Integer State_1800 = 1800;
    public static final Integer State_1801 = 1801;
    public static final Integer State_1802 = 1802;
    public static final Integer State_2001 = 2001;
    public static final Integer State_2002 = 2002;
    public static final Integer State_2200 = 2200;
    public static final Integer State_3800 = 3800;
    public static final Integer State_3900 = 3900;
    public static final Integer State_4000 = 4000;

    // 请求服务器根域名 (the system property tracker.url points it elsewhere)
    public static final String Connection_URL = System.getProperty("tracker.url", "http://api.tracker.example/api/");
    // 地址解析服务 (the system property geocode.url points it elsewhere)
    public static final String Geocode_URL = System.getProperty("geocode.url", "https://maps.googleapis.com/maps/api/geocode/json");
    // 请求命令码服务器根域名
    public static final String Command_URL = "http://cmd.tracker.example/Command_";
    // 应用程序的 AppId
    public static final String APPID = "50";

    // 地图类型与设备类型
    public static String MapType = "google", DeviceType = "OBD";

    /**
     * Senders and receivers must use the same string exactly, or the broadcast is never delivered.
     */
    public static final String TrackingService_Action = "TrackingService_Action"; // Tracking后台刷新定时广播的Action
    public static final String TimeIntervalService_Action = "TimeIntervalService_Action"; // 定时广播的Action
}
