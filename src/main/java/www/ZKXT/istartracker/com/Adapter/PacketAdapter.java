/*
 * Binds sub-user records to rows that show an icon chosen by user type, the name, and a drill-in
 * icon that appears only when the record has sub-users. Tapping the drill-in icon stores that
 * record's UserId under PacketID in the globalVariablesp preferences. It then opens PacketActivity
 * with only a PacketFrom extra, so the selected id travels through preferences rather than through
 * the intent.
 */
package www.ZKXT.istartracker.com.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import www.ZKXT.istartracker.com.Activity.PacketActivity;
import www.ZKXT.istartracker.com.Model.SubUsersModel;
import www.ZKXT.istartracker.com.R;

public class PacketAdapter extends BaseAdapter {

    private Context mContext;
    private List<SubUsersModel> list;
    private SharedPreferences globalVariablesp;

    public PacketAdapter(Context context,List<SubUsersModel> list){
        this.mContext=context;
        this.list=list;
        globalVariablesp=mContext.getSharedPreferences("globalVariablesp", mContext.MODE_PRIVATE);

    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemView view;
        if (convertView == null) {
            view = new ItemView();
            // Inflated with no parent, so the row keeps its layout's own params and is not
            // attached here; the ListView attaches the returned view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.packet_item_view, null);

            view.Packet_Img=(ImageView)convertView.findViewById(R.id.Packet_Img);
            view.Packet_Name=(TextView)convertView.findViewById(R.id.Packet_Name);
            view.Packet_ImageView=(ImageView)convertView.findViewById(R.id.Packet_ImageView);

            convertView.setTag(view);
        }else {
            view=(ItemView)convertView.getTag();
        }

        //用户类型为1显示用户图标，否则显示代理商图标
        if (list.get(position).UserType==1) {
            view.Packet_Img.setImageResource(R.mipmap.user);
        }
        else {
            view.Packet_Img.setImageResource(R.mipmap.agents);
        }
        view.Packet_Name.setText(list.get(position).Name);
        //如果数量大于0，显示图标
        if (list.get(position).SubUsersCount>0){
            view.Packet_ImageView.setVisibility(View.VISIBLE);
        }else {
            // GONE also removes the icon's space, so rows without sub-users give the name the full
            // width.
            view.Packet_ImageView.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, because a recycled row's old listener would
        // capture a stale position.
        view.Packet_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("PacketAdapter","UserId="+list.get(position).UserId);
                // commit writes synchronously, so PacketID is saved before the activity starts.
                globalVariablesp.edit().putInt("PacketID",list.get(position).UserId).commit();

                Intent intent=new Intent(mContext,PacketActivity.class);
                intent.putExtra("PacketFrom","PacketActivity");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
    static final class ItemView {
        ImageView Packet_Img;
        TextView Packet_Name;
        ImageView Packet_ImageView;
    }
}
