/*
 * Wrapper whose Item starts pre-built, so it is non-null unless reassigned.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * Tracking
 */
public class TrackingReturnModel {
	public TrackingModel Item = new TrackingModel(); // 数据项
}
