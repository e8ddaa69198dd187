/*
 * User profile returned after login. Every field starts at -1 or an empty string, so those values
 * mean unset rather than null; ThirdID and ThirdType tie the account to a third-party login.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 用户信息实体类
 */
public class UserInfoModel {
	public int UserId = -1; // 用户Id
	public String Username = ""; // 名称
	public String LoginName = ""; // 登录名
	public String Timezone = ""; // 时区
	public int UserType = -1; // 用户类型
	public String Avatar = ""; // 头像
	public String Email = ""; // 电子邮件
	public String CellPhone = ""; // 移动电话
	public String Token = ""; // 令牌
	public String CodeUrl = ""; // CodeUrl
	public int DeviceCount = -1; // 设备数量
	public String ThirdID = ""; // 第三方用户的唯一标识符
	public int ThirdType = -1; // 第三方类型标识
}
