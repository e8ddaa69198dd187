package www.ZKXT.istartracker.com.Model;

/**
 * 服务商
 */
public class ServiceProviderModel {

    /**
     * Every field stays null until parsed.
     */
    public String Username;//用户名
    public String FirstName;
    public String Address;//地址
    public String CellPhone;//电话
}
