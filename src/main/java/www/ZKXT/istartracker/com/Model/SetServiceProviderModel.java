/*
 * Request that changes service-provider data for a user id and login type.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 修改服务商信息
 */
public class SetServiceProviderModel {
    public String Language = new ToolsClass().GetLanguage();
    public int Id;//用户ID
    public int LoginType;//登录类型
    public String Token;
    /**
     * AppId comes from Constant and is fixed per object.
     */
    public String AppId = Constant.APPID;
}
