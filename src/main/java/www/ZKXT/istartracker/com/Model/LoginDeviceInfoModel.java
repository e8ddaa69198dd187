package www.ZKXT.istartracker.com.Model;

/**
 * 登录信息
 */
public class LoginDeviceInfoModel {
    /**
     * If the response lacks State it stays -1, which counts as failure because only 1 is success.
     */
    public int State = -1;//结果 1 登录成功 其他登录失败
    public int LoginType = -1;//登录类型
    public String AccessToken = "";//登录成功后返回的 accessToken
    public DeviceInfoModel Item;//设备信息
}
