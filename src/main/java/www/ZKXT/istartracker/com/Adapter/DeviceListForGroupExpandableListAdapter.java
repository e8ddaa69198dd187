/*
 * Feeds an ExpandableListView with device groups, each a DeviceListForGroupReturnModelListModel
 * whose Items are the device rows. Group headers show the group name and its device count. Child
 * rows show the device name, plus a status label, text colour and online or offline icon chosen
 * from the Status code. Tapping a row's menu icon saves that device's id, status, name and serial
 * number to the globalVariablesp preferences, then opens a bottom popup whose options start device
 * activities. The popup reads the device name back from those preferences, so the save must come
 * first.
 */
package www.ZKXT.istartracker.com.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import www.ZKXT.istartracker.com.Activity.AlarmListActivity;
import www.ZKXT.istartracker.com.Activity.DeviceDetailsActivity;
import www.ZKXT.istartracker.com.Activity.GeoFenceListActivity;
import www.ZKXT.istartracker.com.Activity.HistoryActivity;
import www.ZKXT.istartracker.com.Activity.HtmlCommandListActivity;
import www.ZKXT.istartracker.com.Activity.TrackingActivity;
import www.ZKXT.istartracker.com.Model.DeviceListForGroupListModel;
import www.ZKXT.istartracker.com.Model.DeviceListForGroupReturnModelListModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class DeviceListForGroupExpandableListAdapter extends BaseExpandableListAdapter {
    public ArrayList<DeviceListForGroupReturnModelListModel> list;
    public Context context;
    /**
     * Holds the most recently shown popup; it is replaced on each ShowPopupWindow call and
     * dismissed by a tap on its background.
     */
    public PopupWindow SelectFunctionPopWindow;
    /**
     * Serves only as the anchor for the popup, so it must be attached to a window when the menu
     * icon is tapped.
     */
    public TextView textView;
    /**
     * Private preferences file that carries the selected device's fields and the AlarmListFromMark
     * flag out of this adapter.
     */
    public SharedPreferences globalVariablesp;
    public DeviceListForGroupExpandableListAdapter(Context context, ArrayList<DeviceListForGroupReturnModelListModel> list,TextView textView)
    {
        this.context=context;
        this.list=list;
        this.textView=textView;
        globalVariablesp=this.context.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
    }
    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with an empty Items list still gets a header but no rows.
        return list.get(groupPosition).Items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return  list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).Items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so a child id is unique only within its own group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupView groupview=null;
        // View holder pattern: the group layout is inflated only when there is no view to recycle,
        // and the holder stored in the tag is reused afterwards.
        if(view==null)
        {
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            view=layoutInflater.inflate(R.layout.devicelistforgroup_expandablelist_groupview,null);
            groupview=new GroupView();
            groupview.groupName=(TextView)view.findViewById(R.id.groupName);
            view.setTag(groupview);
        }else{
            groupview=(GroupView)view.getTag();
        }
        // An empty GroupName falls back to the localized default-group label, and the item count
        // is appended either way. For example, a group named Cars with 3 devices shows Cars(3).
        if ("".equals (list.get(groupPosition).GroupName))
        {
            groupview.groupName.setText(context.getResources().getString(R.string.DeviceList_DefaultGroup)+"("+list.get(groupPosition).Items.size()+")");
        }else{
            groupview.groupName.setText(list.get(groupPosition).GroupName+"("+list.get(groupPosition).Items.size()+")");
        }

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChidView chidview = null;
        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.devicelistforgroup_expandablelist_childview, null);
            chidview = new ChidView();
            chidview.deviceLogo = (ImageView)view.findViewById(R.id.deviceLogo);
            chidview.deviceMenu = (ImageView)view.findViewById(R.id.deviceMenu);
            chidview.deviceName = (TextView)view.findViewById(R.id.deviceName);
            chidview.deviceStatus = (TextView)view.findViewById(R.id.deviceStatus);
            chidview.deviceItem = (RelativeLayout)view.findViewById(R.id.device_item);
            view.setTag(chidview);
        }else{
            chidview = (ChidView)view.getTag();
        }
        chidview.deviceName.setText(list.get(groupPosition).Items.get(childPosition).DeviceName);
        // Status codes 1 and 2 give black text and the online icon; codes 0, 3 and 4 give gray
        // text and the offline icon; each code has its own label string. Every branch sets both
        // text colours and the icon because the row may be a recycled view that was showing
        // another device.
        if(list.get(groupPosition).Items.get(childPosition).Status ==1){
            chidview.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status1));
            // Context.getColor was added in API 23, so this path needs API 23 or later.
            chidview.deviceName.setTextColor(context.getColor(R.color.Color_Black));
            chidview.deviceStatus.setTextColor(context.getColor(R.color.Color_Black));
            chidview.deviceLogo.setBackgroundResource(R.mipmap.online);
        }else if(list.get(groupPosition).Items.get(childPosition).Status ==2){
            chidview.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status2));
            chidview.deviceStatus.setTextColor(context.getColor(R.color.Color_Black));
            chidview.deviceName.setTextColor(context.getColor(R.color.Color_Black));
            chidview.deviceLogo.setBackgroundResource(R.mipmap.online);
        }else if(list.get(groupPosition).Items.get(childPosition).Status ==0){
            chidview.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status0));
            chidview.deviceStatus.setTextColor(context.getColor(R.color.Color_Gray_Best));
            chidview.deviceName.setTextColor(context.getColor(R.color.Color_Gray_Best));
            chidview.deviceLogo.setBackgroundResource(R.mipmap.offline);
        }else if(list.get(groupPosition).Items.get(childPosition).Status ==3){
            chidview.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status3));
            chidview.deviceStatus.setTextColor(context.getColor(R.color.Color_Gray_Best));
            chidview.deviceName.setTextColor(context.getColor(R.color.Color_Gray_Best));
            chidview.deviceLogo.setBackgroundResource(R.mipmap.offline);
        }else if(list.get(groupPosition).Items.get(childPosition).Status ==4){
            chidview.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status4));
            chidview.deviceStatus.setTextColor(context.getColor(R.color.Color_Gray_Best));
            chidview.deviceName.setTextColor(context.getColor(R.color.Color_Gray_Best));
            chidview.deviceLogo.setBackgroundResource(R.mipmap.offline);
        }

        // A new listener is attached each time the row is bound, so a recycled view always acts on
        // the device at its current group and child position.
        chidview.deviceMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the values are stored before ShowPopupWindow
                // reads DeviceName back.
                globalVariablesp.edit()
                        .putInt("DeviceID", list.get(groupPosition).Items.get(childPosition).Id)
                        .putInt("Status", list.get(groupPosition).Items.get(childPosition).Status)
                        .putString("DeviceName", list.get(groupPosition).Items.get(childPosition).DeviceName)
                        .putString("SerialNumber", list.get(groupPosition).Items.get(childPosition).Serialnumber)
                        .commit();
                // The model is passed in, but the popup title comes from the DeviceName preference
                // just saved.
                ShowPopupWindow(list.get(groupPosition).Items.get(childPosition));
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver click events for the child rows themselves,
        // separately from the menu icon.
        return true;
    }

    /**
     * Holder for the group header's single text view.
     */
    static  class GroupView{
        TextView groupName;
    }


    /**
     * Holder that caches the child row's widgets so getChildView avoids repeated lookups.
     */
    static class ChidView {
        ImageView deviceLogo;
        TextView deviceName;
        TextView deviceStatus;
        ImageView deviceMenu;
        RelativeLayout deviceItem;
    }

    /**
     * Builds a new popup on every call and stores it in SelectFunctionPopWindow. The background
     * listener dismisses whatever window that field holds when it is tapped.
     */
    public void ShowPopupWindow(DeviceListForGroupListModel model) {

        // With a null root the attach flag has no effect and the view's top-level layout
        // attributes are not applied; the PopupWindow size set below governs instead.
        View pop_view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_function_popview, null, true);
        RelativeLayout PopuWindowLayout = (RelativeLayout) pop_view.findViewById(R.id.PopuWindow_RelativeLayout);
        TextView DeviceName = (TextView) pop_view.findViewById(R.id.Function_DeviceName);
        LinearLayout Function_Info = (LinearLayout) pop_view.findViewById(R.id.Info_LinearLayout);
        LinearLayout Function_Tracking = (LinearLayout) pop_view.findViewById(R.id.Tracking_LinearLayout);
        LinearLayout Function_History = (LinearLayout) pop_view.findViewById(R.id.History_LinearLayout);
        LinearLayout Function_GeoFence = (LinearLayout) pop_view.findViewById(R.id.Fence_LinearLayout);
        LinearLayout Function_Alarm = (LinearLayout) pop_view.findViewById(R.id.Alarm_LinearLayout);
        LinearLayout Function_Setting = (LinearLayout) pop_view.findViewById(R.id.Setting_LinearLayout);
        DeviceName.setText(globalVariablesp.getString("DeviceName",""));
        // The outer layout covers the popup's background, so a tap there closes the window. The
        // field is read at click time, so it refers to the popup created in this call unless a
        // later call has replaced it.
        PopuWindowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectFunctionPopWindow.dismiss();
            }
        });
        // Each option starts an activity through ToolsClass without passing the model; the
        // selected device's fields are in the preferences saved before the popup opened.
        Function_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
            }
        });
        Function_Tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolsClass.startNewAcyivity(context, TrackingActivity.class);
            }
        });
        Function_History.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolsClass.startNewAcyivity(context, HistoryActivity.class);
            }
        });
        Function_GeoFence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
            }
        });
        Function_Alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The AlarmListFromMark flag is committed with the value DeviceMessage before
                // AlarmListActivity starts, so it is in place when that activity launches.
                globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
                ToolsClass.startNewAcyivity(context, AlarmListActivity.class);
            }
        });
        Function_Setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
            }
        });

        // 创建PopupWindow实例
        SelectFunctionPopWindow = new PopupWindow(pop_view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow是否可以响应点击事件。
        SelectFunctionPopWindow.setFocusable(true);
        SelectFunctionPopWindow.setTouchable(true);
        SelectFunctionPopWindow.setOutsideTouchable(true);
        // The popup is full width and content height, placed at the bottom of the window that
        // textView belongs to, with zero x and y offsets.
        SelectFunctionPopWindow.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
        // update re-applies the flags set above to the window that is already showing.
        SelectFunctionPopWindow.update();

    }
}
