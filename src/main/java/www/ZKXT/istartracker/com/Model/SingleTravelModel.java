/*
 * Bundle of one trip's driving events, fuel data, track and summary; each part starts null.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 行程数据综合
 */
public class SingleTravelModel {
    public SingleTravelBadActionModel DabAction;
    public TravelOilDataModel TravelOilData;
    public SingleTravelTrackModel TravelTrack;
    public SingleTravelTravelInfoModel TravelInfo;
}
