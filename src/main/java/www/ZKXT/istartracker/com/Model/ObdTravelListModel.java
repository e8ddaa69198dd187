package www.ZKXT.istartracker.com.Model;

/**
 * 获取OBD行程列表
 */
public class ObdTravelListModel {
    public int TravelId;//行程Id
    public String StartTime;//开始时间
    public String EndTime;//结束时间
    /**
     * Every coordinate is a string and must be parsed before use.
     */
    public String StartLat;//开始坐标Lat
    public String StartLng;//开始坐标Lng
    public String StartOLat;//开始坐标原 Lat
    public String StartOLng;//开始坐标原 Lng
    public String EndLat;//结束坐标 Lat
    public String EndLng;//结束坐标 Lng
    public String EndOLat;//结束坐标原 Lat
    public String EndOLng;//结束坐标原 Lng

    public String StartAddress;//开始地址
    public String EndAddress;//结束地址

    /**
     * Distance is a string, not a number.
     */
    public String Distance;//行驶距离
}
