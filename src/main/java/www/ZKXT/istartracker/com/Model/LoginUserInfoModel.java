package www.ZKXT.istartracker.com.Model;

/**
 * 登录信息
 */
public class LoginUserInfoModel {
    /**
     * If State is missing it stays -1, which is read as a failed login.
     */
    public int State = -1;//结果 1 登录成功 其他登录失败
    public int LoginType = -1;//登录类型
    public String AccessToken = "";//登录成功后返回的 accessToken
    public UserInfoModel Item;//用户信息
}
