/*
 * Shows a list of ExcdeptionListModel entries as rows with an avatar, a shortened creation date, a
 * nickname and a message. getView inflates alarmlist_item_view only when there is no row to
 * recycle and caches its widgets in an ItemView tag. updateListView swaps in a new list and asks
 * the list to redraw. The FinalBitmap loader built in the constructor is shared by all rows to
 * load avatars.
 */
package www.ZKXT.istartracker.com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import www.ZKXT.istartracker.com.Model.ExcdeptionListModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.CircularImage;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class AlarmListAdapter extends BaseAdapter {
    private Context context;
    private List<ExcdeptionListModel> list;
    private FinalBitmap finalBitmap;
    public AlarmListAdapter(Context context,List<ExcdeptionListModel> list) {
        this.context = context;
        this.list = list;
        // One loader per adapter; the same default head image is shown while an avatar loads and
        // when loading fails.
        finalBitmap= FinalBitmap.create(context);
        finalBitmap.configLoadingImage(R.mipmap.app_defult_headimage);
        finalBitmap.configLoadfailImage(R.mipmap.app_defult_headimage);
    }
    public void updateListView(List<ExcdeptionListModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemView itemview=null;
        if(view==null) {
            itemview=new ItemView();
            view= LayoutInflater.from(context).inflate(R.layout.alarmlist_item_view,null);
            itemview.CreateDate_TextView=(TextView)view.findViewById(R.id.CreateDate_TextView);
            itemview.Head_ImageView=(CircularImage)view.findViewById(R.id.Head_ImageView);
            itemview.NickName_TextView=(TextView)view.findViewById(R.id.NickName_TextView);
            itemview.Message_TextView=(TextView)view.findViewById(R.id.Message_TextView);
            // The tag lets a recycled view skip the findViewById lookups on later calls.
            view.setTag(itemview);
        }else{
            itemview=(ItemView)view.getTag();
        }
        finalBitmap.display(itemview.Head_ImageView,list.get(i).Avatar);
        // Only characters 5 to 15 of getStringToCal's result are shown, so that string must be at
        // least 16 characters long or subSequence throws.
        itemview.CreateDate_TextView.setText(new ToolsClass().getStringToCal(list.get(i).CreateDate).subSequence(5,16));
        itemview.NickName_TextView.setText(list.get(i).Nickname);
        itemview.Message_TextView.setText(list.get(i).Message);
        return view;
    }
    static final class ItemView {
        TextView CreateDate_TextView;
        CircularImage Head_ImageView;
        TextView NickName_TextView;
        TextView Message_TextView;
    }
}
