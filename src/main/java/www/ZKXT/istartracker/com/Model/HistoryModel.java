package www.ZKXT.istartracker.com.Model;

/**
 * 历史数据
 */
public class HistoryModel {
    public int DeviceId;//设备Id
    public String Token;
    public String StartTime;//开始时间
    public String EndTime;//结束时间
    /**
     * -1 until the caller sets a count.
     */
    public int SelectCount = -1;//一次请求的数量
    public String MapType;//地图类型（google、baidu、google_cn）
    public int ShowLbs;//是否返回 LBS 数据，ShowLbs=1 返回
}
