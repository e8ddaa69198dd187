package www.ZKXT.istartracker.com.Model;

/**
 * 异常类型
 */
public class ExceptionTypeModel {
    public int Type;//类型ID
    public String Name;//	异常中文
    public String EN_Name;//异常英文
    /**
     * Starts false for every parsed item unless the JSON carries IsCheck.
     */
    public boolean IsCheck=false;//是否被勾选
}
