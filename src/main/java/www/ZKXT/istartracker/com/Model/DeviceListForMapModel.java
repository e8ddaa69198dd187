package www.ZKXT.istartracker.com.Model;

/**
 * 地图信息
 */
public class DeviceListForMapModel {
    /**
     * Unset strings stay null, and Gson's default settings leave them out of the JSON.
     */
    public int UserId;//登录成功后返回的 userID
    public String MapType;//地图类型（google、baidu、google_cn）
    public String Keyword;//关键字
    public String Token;//登录成功后返回的 accessToken
    public String Language;//语言（zh，en）
}
