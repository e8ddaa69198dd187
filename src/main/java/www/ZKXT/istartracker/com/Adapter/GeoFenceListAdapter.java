/*
 * Binds a list of geofence records to rows that show an alarm-type icon, the name, the radius, the
 * address and the alarm-type text, plus a checkbox that turns each fence on or off. Ticking or
 * unticking the checkbox sets the record's InUse flag and access token at once. It then sends the
 * record through ChangeFenceStatusDAL on a background task while a spinner dialog is shown. When
 * the task finishes, a failure or a network error flips InUse back, a toast reports the outcome
 * and the list is redrawn so each checkbox matches its record. The toggled row is passed to the
 * finishing task through the shared selectPosition field.
 */
package www.ZKXT.istartracker.com.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Logic.ChangeFenceStatusDAL;
import www.ZKXT.istartracker.com.Model.GeoFenceModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;

public class GeoFenceListAdapter extends BaseAdapter {

    private Context context;
    private List<GeoFenceModel> list;
    /**
     * Gate for the checkbox listener: it is false while getView sets the checked state in code, so
     * only user taps start a status change.
     */
    private Boolean isChange=false;
    /**
     * Row of the most recent toggle, read by onPostExecute to find the record the result belongs
     * to; it stays -1 until the first toggle.
     */
    private int selectPosition=-1;
    private ProgressDialog progressDialog;
    private SharedPreferences globalVariablesp;

    private ChangeFenceStatusDAL changeFenceStatusDAL;
    public ItemClickListener itemClickListener;
    /**
     * Holds the latest status task so the dialog's cancel listener can cancel it.
     */
    private AsyncTaskChangeFenceStatus asyncTaskChangeFenceStatus;



    public interface  ItemClickListener{
        void onItemClickListener(int i);
    }
    public void setItemClickListener (ItemClickListener  itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    public GeoFenceListAdapter(Context context,List<GeoFenceModel> list){

        this.context=context;
        this.list=list;
        // Same preferences file that the toggle reads Access_Token from.
        globalVariablesp=context.getSharedPreferences("globalVariablesp", context.MODE_PRIVATE);

        asyncTaskChangeFenceStatus=new AsyncTaskChangeFenceStatus();
        changeFenceStatusDAL=new ChangeFenceStatusDAL();
        progressDialog=new ProgressDialog(context);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getResources().getString(R.string.app_Loding));
        // When the dialog is cancelled, the running task is cancelled too, and AsyncTask then
        // calls onCancelled instead of onPostExecute.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                asyncTaskChangeFenceStatus.cancel(true);
            }
        });


    }
    /**
     * Keeps the passed list itself, so later toggles write InUse straight into the caller's model
     * objects.
     */
    public void updateListView(List<GeoFenceModel> list){
        this.list=list;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemView view;
        // A recycled row reuses its holder from the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            view = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.geofence_list_item_view, null);

            view.GeoFenceMark=(ImageView)convertView.findViewById(R.id.GeoFenceMark);
            view.GeoFenceName=(TextView)convertView.findViewById(R.id.GeoFenceName);
            view.GeoFenceRadius=(TextView)convertView.findViewById(R.id.GeoFenceRadius);
            view.GeoFenceAddress=(TextView)convertView.findViewById(R.id.GeoFenceAddress);
            view.GeoFenceType=(TextView)convertView.findViewById(R.id.GeoFenceType);
            view.Switch_CheckBox=(CheckBox)convertView.findViewById(R.id.Switch_CheckBox);

            convertView.setTag(view);
        }else {
            view=(ItemView)convertView.getTag();
        }

        // AlarmType 1 shows the entry mark, 2 the exit mark and 3 the entry-and-exit mark; any
        // other value gets the default mark.
        switch (list.get(position).AlarmType)
        {
            case 1:
                view.GeoFenceMark.setImageResource(R.mipmap.geofence_mark_in);
                break;
            case 2:
                view.GeoFenceMark.setImageResource(R.mipmap.geofence_mark_out);
                break;
            case 3:
                view.GeoFenceMark.setImageResource(R.mipmap.geofence_mark_in_out);
                break;
            default:
                view.GeoFenceMark.setImageResource(R.mipmap.geofence_mark_default);
                break;
        }
        view.GeoFenceName.setText(list.get(position).FenceName);
        // Multiplying by 1.0 and casting to int drops the fraction, so a radius of 150.7 shows as
        // 150 between the radius and meter labels.
        view.GeoFenceRadius.setText(context.getResources().getString(R.string.Geofence_Radius)+(int)(list.get(position).Radius*1.0)+context.getResources().getString(R.string.Geofence_Meter));
        view.GeoFenceAddress.setText(list.get(position).Address);

        if (list.get(position).AlarmType==1) {
            view.GeoFenceType.setText(context.getResources().getString(R.string.Geofence_AlarmType_In));
        }
        else if (list.get(position).AlarmType==2) {
            view.GeoFenceType.setText(context.getResources().getString(R.string.Geofence_AlarmType_Out));
        }
        else{
            view.GeoFenceType.setText(context.getResources().getString(R.string.Geofence_AlarmType_InOut));
        }


        // A recycled checkbox still holds the listener from its previous row, and setChecked would
        // fire it; turning the flag off around the call stops a redraw from sending a request.
        isChange=false;
        view.Switch_CheckBox.setChecked(list.get(position).InUse);
        isChange=true;


        // Replaces any earlier listener and captures this row's position.
        view.Switch_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectPosition=position;
                if (isChange)
                {
                    // The model is updated before the request is sent, and the token is read from
                    // preferences on every toggle; the token is empty if none is stored.
                    list.get(selectPosition).InUse=isChecked;
                    list.get(selectPosition).Token=globalVariablesp.getString("Access_Token","");

                    asyncTaskChangeFenceStatus=new AsyncTaskChangeFenceStatus();
                    // Runs on its own thread pool rather than AsyncTask's default serial executor,
                    // so the request does not wait behind other tasks.
                    asyncTaskChangeFenceStatus.executeOnExecutor(Executors.newCachedThreadPool(),list.get(selectPosition));

                    progressDialog.show();
                }

            }
        });


        return convertView;
    }

    static final class ItemView {
        ImageView GeoFenceMark;
        TextView GeoFenceName;
        TextView GeoFenceRadius;
        TextView GeoFenceAddress;
        TextView GeoFenceType;
        CheckBox Switch_CheckBox;
    }

    /**
     * Sends one fence record and returns the DAL's result string to the UI thread.
     */
    class AsyncTaskChangeFenceStatus extends AsyncTask<GeoFenceModel, String, String>{
        @Override
        protected String doInBackground(GeoFenceModel... params) {
            // Reassigns the shared DAL field, so returnState in onPostExecute reads the state set
            // by this request.
            changeFenceStatusDAL=new ChangeFenceStatusDAL();
            return changeFenceStatusDAL.ChangeFenceStatus(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // The string "NetworkError" marks a failed connection; otherwise the DAL's state
            // decides, and Constant.State_0 counts as success.
            if (!s.equals("NetworkError")) {
                if (changeFenceStatusDAL.returnState()==Constant.State_0){

                    if (list.get(selectPosition).InUse){
                        Toast.makeText(context,list.get(selectPosition).FenceName+context.getResources().getString(R.string.Geofence_Open),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context,list.get(selectPosition).FenceName+context.getResources().getString(R.string.Geofence_Close),Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // Restores the value from before the tap, so the redraw unticks or reticks the
                    // box.
                    list.get(selectPosition).InUse=!list.get(selectPosition).InUse;
                    Toast.makeText(context,context.getResources().getString(R.string.app_OperationFailed),Toast.LENGTH_SHORT).show();
                }
            }else {
                list.get(selectPosition).InUse=!list.get(selectPosition).InUse;
                Toast.makeText(context,context.getResources().getString(R.string.app_NetworkError),Toast.LENGTH_SHORT).show();
            }

            // The redraw rebinds every checkbox from InUse with the gate off, so a reverted row
            // changes back without sending a second request.
            notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }

}
