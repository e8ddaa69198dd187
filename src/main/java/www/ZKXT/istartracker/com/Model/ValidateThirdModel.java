/*
 * Request body for third-party login checks. Unset fields default to -1 or an empty string, AppId
 * to Constant.APPID.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class ValidateThirdModel {
	public String ThirdID = ""; // 第三方用户的唯一标识符
	public int ThirdType = -1; // 第三方类型标识
	public String ThirdName = ""; // 第三方用户名称
	public String ThirdImg = ""; // 第三方头像
	public int UserID = -1; // 用户ID
	public String LoginName = ""; // 登录名
	public String Password = ""; // 密码
	public String AppId = Constant.APPID; // 应用程序的 AppId
	/**
	 * Filled by a new ToolsClass call each time an instance is built.
	 */
	public String Language = new ToolsClass().GetLanguage();
}
