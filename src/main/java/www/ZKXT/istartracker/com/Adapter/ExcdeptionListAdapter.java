/*
 * Lists ExcdeptionListModel records as rows showing the exception name, device name, formatted
 * creation date and user name. getView inflates excdeptionlist_item_view only when there is no
 * view to recycle and caches its text views in an ItemView tag. updateListView replaces the
 * backing list and asks the list view to redraw, so rows are always read from the current list.
 */
package www.ZKXT.istartracker.com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import www.ZKXT.istartracker.com.Model.ExcdeptionListModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class ExcdeptionListAdapter extends BaseAdapter {
    private Context mContext;
    //数据源
    private List<ExcdeptionListModel> list = null;
    /**
     * The list must be non-null before the first getCount call, which reads its size.
     */
    public ExcdeptionListAdapter(Context mContext, List<ExcdeptionListModel> list) {
        this.mContext = mContext;
        this.list = list;
    }
    @Override
    public int getCount() {
        return this.list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Swaps the reference and calls notifyDataSetChanged so the visible rows are rebuilt from the
     * new list.
     */
    public void updateListView(List<ExcdeptionListModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }



    /*ItemView的缓存，是优化控制！*/
    static final class ItemView{
        TextView Excdeption_Type;
        TextView Excdeption_DeviceName;
        TextView Excdeption_Date;
        TextView Excdeption_UserName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView iv = null;
        if (convertView == null) {
            // 初始化ItemView，设置缓存
            iv = new ItemView();
            // 转换layout
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.excdeptionlist_item_view, null);
            iv.Excdeption_Type=(TextView)convertView.findViewById(R.id.Excdeption_Type);
            iv.Excdeption_DeviceName=(TextView)convertView.findViewById(R.id.Excdeption_DeviceName);
            iv.Excdeption_Date=(TextView)convertView.findViewById(R.id.Excdeption_Date);
            iv.Excdeption_UserName=(TextView)convertView.findViewById(R.id.Excdeption_UserName);
            // Storing the holder in the tag lets recycled views skip findViewById.
            convertView.setTag(iv);
        }else{
            iv = (ItemView) convertView.getTag();
        }

        // 设置内容
        iv.Excdeption_Type.setText( list.get(position).ExceptionName);
        iv.Excdeption_DeviceName.setText( list.get(position).DeviceName);
        // Unlike the alarm rows, the full string from getStringToCal is shown here without
        // trimming.
        iv.Excdeption_Date.setText( new ToolsClass().getStringToCal(list.get(position).CreateDate));
        iv.Excdeption_UserName.setText(list.get(position).UserName);
        return convertView;
    }
}
