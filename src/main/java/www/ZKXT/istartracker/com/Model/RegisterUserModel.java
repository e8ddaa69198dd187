/*
 * Registration reply that RegisterDAL parses from the stored response.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 注册返回模型
 */
public class RegisterUserModel {
    public UserInfoModel User;
}
