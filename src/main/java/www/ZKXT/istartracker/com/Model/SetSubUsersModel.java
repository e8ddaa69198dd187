/*
 * Request for a user's sub-accounts, with Language and AppId preset.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 用户与子账户
 */
public class SetSubUsersModel {
    /**
     * UserId has no default, so an unset one goes out as 0.
     */
    public int UserId;
    public String Token;//token
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
