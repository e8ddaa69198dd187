/*
 * Device detail reply; Item starts as an empty object, not null.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 获取设备详细 返回
 */
public class GetDeviceInfoReturnModel {
    public GetDeviceInfoModel Item = new GetDeviceInfoModel();
}
