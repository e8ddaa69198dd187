/*
 * Request body for a password change; -1 and empty strings are defaults until set.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 修改密码
 */
public class ChangePasswordRequestModel {
    public int LoginType = -1;
    public int Id = -1;
    public String OldPass = "";
    public String NewPass = "";
    public String Token = "";
}
