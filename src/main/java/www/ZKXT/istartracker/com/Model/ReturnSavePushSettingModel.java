/*
 * Reply wrapping one saved push setting; Item is null until filled.
 */
package www.ZKXT.istartracker.com.Model;

public class ReturnSavePushSettingModel {
    public SavePushSettingModel Item;
}
