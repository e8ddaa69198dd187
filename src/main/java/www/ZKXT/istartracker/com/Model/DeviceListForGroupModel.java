/*
 * Request for a user's devices sorted by group, filtered by Keyword.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 根据用户ID获取设备列表 信息(按组分类)
 */
public class DeviceListForGroupModel {

    public int UserId = -1;//登录成功后返回的 userID
    public String Keyword = "";
    public String Token = "";//登录成功后返回的 accessToken
    /**
     * Filled once at construction from ToolsClass.
     */
    public String Language = new ToolsClass().GetLanguage();
}
