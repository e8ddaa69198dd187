/*
 * History reply HistoryDAL parses; Items has no initial list and may be null.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.List;

/**
 * 历史数据请求列表
 */
public class ReturnHistoryListModel {
    public List<HistoryListModel> Items;
    public int State;
    public String LastDeviceUtcDate;//最后一条数据的 Utc 时间
    public int LastLocationId;//最后一条数据的Id
}
