package www.ZKXT.istartracker.com.Model;

/**
 * 获取行程的不良驾驶习惯
 */
public class SingleTravelBadActionModel {

    /**
     * Counts are held as floats, so a whole count of 3 parses as 3.0.
     */
    public float FastAccelerate;//急加速 次数
    public float FastLaneChanging;//急变道  次数
    public float UrgentRefueling;//急刹车 次数
    public float TotalBadAction;//不良驾驶次数
}
