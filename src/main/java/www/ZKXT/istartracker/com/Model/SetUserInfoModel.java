/*
 * Request that updates user info by UserId; -1 and empty strings are defaults until set.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 修改用户信息
 */
public class SetUserInfoModel {
    public int UserId = -1;//用户Id
    public String ThirdID = "";
    public int ThirdType = -1;
    public String Token = "";
    /**
     * Language and AppId are fixed at construction.
     */
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
