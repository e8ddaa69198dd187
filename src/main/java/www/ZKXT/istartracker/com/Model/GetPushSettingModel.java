/*
 * Request to read push settings, identified by login type, id and token.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 获取推送设置
 */
public class GetPushSettingModel {
    public int LoginType;
    public int Id;
    public String Token;
}
