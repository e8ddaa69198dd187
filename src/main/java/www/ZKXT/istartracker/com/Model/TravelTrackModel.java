/*
 * One track point, with shown and original coordinates kept as strings.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 单条行程单轨迹点
 */
public class TravelTrackModel {
	public String Lat;//纬度
	
	public String Lng;//经度
	
	public String OLat;//原始纬度
	
	public String OLng;//原始经度
}
