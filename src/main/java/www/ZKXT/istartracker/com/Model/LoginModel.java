/*
 * Login request body; AppId and Language are fixed when the object is built.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 登录模型
 */
public class LoginModel {
    public String Name = "";
    public String Pass = "";
    public String AppId = Constant.APPID;
    public String Language = new ToolsClass().GetLanguage();
}
