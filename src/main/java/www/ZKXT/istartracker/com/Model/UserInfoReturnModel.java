/*
 * Wrapper whose UserInfo starts pre-built with unset defaults, never null.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * User
 */
public class UserInfoReturnModel {
	public UserInfoModel UserInfo = new UserInfoModel(); // 用户信息
}
