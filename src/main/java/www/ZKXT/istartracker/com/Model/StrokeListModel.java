package www.ZKXT.istartracker.com.Model;

import java.util.List;

/**
 * 行程单列表
 * Tracking 追踪页
 */
public class StrokeListModel {
	/**
	 * 发生时间
	 */
	public String date;

	/**
	 * 行程单列表
	 */
	public List<StrokeModel> list;
}
