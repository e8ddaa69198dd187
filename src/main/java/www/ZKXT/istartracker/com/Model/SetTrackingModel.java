/*
 * Request polled to track one device; map type and language are preset.
 */
package www.ZKXT.istartracker.com.Model;

import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 跟踪设备详细信息（一直调用历史）
 */
public class SetTrackingModel {
    public String Token;//(登录后返回的accessToken)
    public String MapType = Constant.MapType;//地图类型（google、baidu、google_cn）
    /**
     * DeviceId has no default, so an unset one goes out as 0.
     */
    public int DeviceId;//设备Id
    public String Language = new ToolsClass().GetLanguage();
}
