package www.ZKXT.istartracker.com.Model;

/**
 * 行程油耗
 */
public class SingleTravelFuelConsumptionModel {

    public String Time;//时间
    /**
     * Oil and Speed are floats here, unlike the string Speed in HistoryListModel.
     */
    public float Oil;//油耗
    public float Speed;//速度
}
