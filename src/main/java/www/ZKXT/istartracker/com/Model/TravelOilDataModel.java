/*
 * Trip fuel totals kept as strings, plus a per-item detail list that starts empty, never null.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程油耗数据
 */
public class TravelOilDataModel {
	public String TotalOil;//总油耗
	
	public String AvgOil;//平均油耗
	
	public String AvgSpeed;//平均车速

	public List<SingleTravelFuelConsumptionModel> DetailItems = new ArrayList<SingleTravelFuelConsumptionModel>();//油耗列表
}
