/*
 * Registration body that RegisterDAL serializes and posts to User/Register.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 注册模型
 */
public class RegisterModel {
    public String Username = "";
    public String LoginName = "";
    public String Email = "";
    public String Password = "";
}
