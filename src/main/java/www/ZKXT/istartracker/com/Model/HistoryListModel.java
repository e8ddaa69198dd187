package www.ZKXT.istartracker.com.Model;

/**
 * 历史数据返回列表
 */
public class HistoryListModel {

    public String Lat;//纬度
    public String Lng;//经度
    public String Speed;//速度
    /**
     * Course is a double, while Speed and the coordinates are strings.
     */
    public double Course;//航向
    public String Time;//时间
    public String Icon;//当前车辆状态图标
    public String StopTime;//停车时间
    /**
     * Only 1 and 2 are expected.
     */
    public int IsStop;//1 stop 2 move
    public int LocationId;//历史Id，主要判断是否有更多数据
    public String DataType;//是否为 Lbs 数据 ->dataType 字典
}
