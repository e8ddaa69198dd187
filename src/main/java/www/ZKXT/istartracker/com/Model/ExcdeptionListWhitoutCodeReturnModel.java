/*
 * One page of alarm entries with the total count; Items starts empty, not null.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常列表
 */
public class ExcdeptionListWhitoutCodeReturnModel {

    public int Total;//总数
    public int Page;//当前页
    public List<ExcdeptionListModel> Items = new ArrayList<>();
}
