/*
 * Plain data holder for one sub-user: token, name, id, type and count.
 */
package www.ZKXT.istartracker.com.Model;

public class SubUsersModel {
	public String AccessToken; // 访问令牌
	public String Name; // 用户名
	public int UserId; // 用户Id
	public int UserType; // 用户类型
	public int SubUsersCount; // 子用户数量
}
