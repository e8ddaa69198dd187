/*
 * Paged request for alarm entries; paging starts at page 1 with 10 per page.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 异常列表
 */
public class ExcdeptionListWhitoutCodeModel {
    public int Id = -1;
    public int PageNo = 1;
    public int PageCount = 10;
    public int TypeID = -1;
    public String DataCode = "";
    public int UserID = -1;
    public String Exclude = "";
    public String Token = "";
    /**
     * Language and AppId are fixed when the object is built.
     */
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
