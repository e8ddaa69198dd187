package www.ZKXT.istartracker.com.Model;

/**
 * 单条行程详情 行驶信息
 */
public class SingleTravelTravelInfoModel {
    /**
     * 总时长
     */
    public String TotalTime;

    /**
	 * 总行驶里程
	 */
    public String TotalDistance;

    /**
     * 怠速时长
     */
    public String IdlingTime;
	
	/**
	 * 怠速行驶距离
	 */
    public String IdlingDistance;
	
	/**
	 * 超速时长
	 */
	public String SpeedingTime;
	
	/**
	 * 超速行驶距离
	 */
	public String SpeedingDistance;
	
	/**
	 * 低速时长
	 */
	public String LowTime;
	
	/**
	 * 低速行驶距离
	 */
	public String LowDistance;
	
	/**
	 * 中速时长
	 */
	public String MiddleTime;
	
	/**
	 * 中速行驶距离
	 */
	public String MiddleDistance;
	
	/**
	 * 高速时长
	 */
	public String HighTime;
	
	/**
	 * 高速行驶距离
	 */
	public String HighDistance;
}
