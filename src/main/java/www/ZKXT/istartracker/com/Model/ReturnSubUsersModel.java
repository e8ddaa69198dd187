/*
 * Reply listing sub-users; Items has no initial list and may be null.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.List;

/**
 * 用户与子账户
 */
public class ReturnSubUsersModel {
    public List<SubUsersModel> Items;
}
