package www.ZKXT.istartracker.com.Model;

/**
 * 保存推送设置
 */
public class SavePushSettingModel {
    public int Client;//1 推送到 APP 2推送到 EMAIL 0 暂时不使用
    public int Id;
    /**
     * All flags default to true.
     */
    public boolean IsPush = true;//是否推送
    public boolean Sound = true;//是否声音
    public boolean Shock = true;//是否震动
    public boolean AllDayPush = true;//是否全天接受推送
    /**
     * Times are 24-hour HH:mm strings. The default window is 08:00 to 22:00.
     */
    public String StartTime = "08:00";//推送开始时间
    public String EndTime = "22:00";//推送结束时间
    public int LoginType;//登录类型 默认传 0
    public String Token;//token
}
