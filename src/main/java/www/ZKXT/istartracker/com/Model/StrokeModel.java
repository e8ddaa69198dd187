package www.ZKXT.istartracker.com.Model;

/**
 * 行程单
 * Tracking 追踪页
 */
public class StrokeModel {
	/**
	 * 开始行驶时间
	 */
	public String strTime;
	
	/**
	 * 总里程
	 */
	public String totalKm;
	
	/**
	 * 结束行驶时间
	 */
	public String endTime;

	/**
	 * 开始地址
	 */
	public String strAddress;
	
	/**
	 * 结束地址
	 */
	public String endAddress;
}
