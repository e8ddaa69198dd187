/*
 * Shows the current device's geofences in a pull-to-refresh list, and opens GeoFenceEditActivity
 * either to edit a tapped fence or to add a new one. onCreate fills one GeofenceListRequestModel
 * from the globalVariablesp preferences. Every load, whether started from onResume or by a pull
 * gesture, runs a fresh AsyncTaskGetGeoFenceList that sends that model through GeofenceListDAL on
 * a background thread. On success onPostExecute refills geoFenceModelList, the same list object
 * the adapter holds, so notifying the adapter redraws the rows. The loading dialog is shown on
 * resume only until one load has succeeded.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Adapter.GeoFenceListAdapter;
import www.ZKXT.istartracker.com.Logic.GeofenceListDAL;
import www.ZKXT.istartracker.com.Model.GeoFenceModel;
import www.ZKXT.istartracker.com.Model.GeofenceListRequestModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 类说明：地理围栏列表
 */
public class GeoFenceListActivity extends AppCompatActivity {

    /**
     * activity 控件
     */
    private Context context;
    private PullToRefreshListView mPullRefreshListView;
    private ImageView RightImageView, BackImageView;
    private TextView TitleText;
    private SharedPreferences globalVariablesp;

    /**
     * 用于请求数据
     */
    private GeofenceListRequestModel geofenceListRequestModel;
    /**
     * This field is replaced on every background run, and onPostExecute reads the state and result
     * from whichever instance it holds at that moment.
     */
    private GeofenceListDAL geofenceListDAL;//返回围栏列表

    /**
     * adapter
     */
    private GeoFenceListAdapter geoFenceSwipeListAdapter;
    /**
     * Created once and afterwards only cleared and refilled, because the adapter keeps this same
     * reference; assigning a new list here would leave the adapter showing the old rows.
     */
    private ArrayList<GeoFenceModel> geoFenceModelList;//返回围栏列表 的model 用于接收返回数据

    /**
     * 异步加载
     */
    private AsyncTaskGetGeoFenceList asyncTaskGetGeoFenceList;
    private Dialog progressDialog;

    /**
     * 首次加载成功前显示加载框
     */
    private boolean IsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_geo_fence_list);
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);

        context = GeoFenceListActivity.this;
        geoFenceModelList = new ArrayList<>();
        asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();

        /**
         * 获取设备当前的所有围栏集合
         */
        geofenceListDAL = new GeofenceListDAL();
        geofenceListRequestModel = new GeofenceListRequestModel();
        // Missing keys fall back to an empty token and a DeviceID of -1; the request model is
        // filled once here and reused unchanged by every later load.
        String token = globalVariablesp.getString("Access_Token", "");
        int deviceId = globalVariablesp.getInt("DeviceID", -1);
        String MapType = Constant.MapType;

        geofenceListRequestModel.DeviceId = deviceId;
        geofenceListRequestModel.MapType = MapType;
        geofenceListRequestModel.Token = token;

        // Must run after geoFenceModelList is created, since the adapter is built around that
        // list.
        getView();
    }

    public void getView() {
        ToolsClass tc = new ToolsClass();
        progressDialog = tc.createLoadingDialog(context, getResources().getString(R.string.app_Loding));
        // The dialog can be dismissed by the user, but the cancel listener does nothing, so the
        // running load carries on and still calls dismiss when it ends.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        /**
         * 加载下拉刷新控件
         */
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // This flips whatever the widget's current setting is rather than setting a fixed value.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // 为ListView加载适配器
        geoFenceSwipeListAdapter = new GeoFenceListAdapter(context, geoFenceModelList);
        mPullRefreshListView.setAdapter(geoFenceSwipeListAdapter);

        //下拉控件刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                try {
                    // An AsyncTask instance can execute only once, so the previous task is
                    // cancelled and a new one is created; any exception from cancel is swallowed
                    // so the refresh still starts.
                    asyncTaskGetGeoFenceList.cancel(true);
                } catch (Exception err) {

                }

                asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
                // Each load gets its own new cached thread pool, so a new load never waits behind
                // an earlier one.
                asyncTaskGetGeoFenceList.executeOnExecutor(Executors.newCachedThreadPool());

            }
        });

        //下拉控件的子元素监听事件
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GeoFenceEditActivity.class);
                intent.putExtra("FromMark", "Edit");
                // List positions are one higher than indices in geoFenceModelList, so position 1
                // maps to the first fence at index 0.
                GeoFenceModel geoFenceModel = geoFenceModelList.get(position - 1);
                intent.putExtra("GeoFenceModel", geoFenceModel);
                startActivity(intent);
            }
        });

        /**
         * 设置监听事件当单个Item中的某个控件被点击
         */
        geoFenceSwipeListAdapter.setItemClickListener(new GeoFenceListAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent(context, GeoFenceEditActivity.class);
                intent.putExtra("FromMark", "Edit");
                // The same one-step offset is applied to the position the adapter reports.
                GeoFenceModel geoFenceModel = geoFenceModelList.get(position - 1);
                intent.putExtra("GeoFenceModel", geoFenceModel);
                startActivity(intent);
            }
        });

        /**
         * 左上角按钮--返回
         */
        BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
        BackImageView.setImageResource(R.mipmap.title_return);
        BackImageView.setVisibility(View.VISIBLE);
        BackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        /**
         * title
         */
        TitleText = (TextView) findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);
        TitleText.setText(context.getResources().getString(R.string.Geofence_Title));

        /**
         * 右上角按钮--跳转到创建围栏activity
         */
        RightImageView = (ImageView) findViewById(R.id.main_title_button_right);
        RightImageView.setImageResource(R.mipmap.app_add);
        RightImageView.setVisibility(View.VISIBLE);
        RightImageView.setOnClickListener(rightClickListener);
    }

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, GeoFenceEditActivity.class);
            // Add mode passes an empty GeoFenceModel for the edit screen to fill in.
            intent.putExtra("FromMark", "Add");
            GeoFenceModel geoFenceModel = new GeoFenceModel();
            intent.putExtra("GeoFenceModel", geoFenceModel);
            startActivity(intent);
        }
    };

    @Override
    protected void onPause() {
        // Stops a pending load when the screen leaves the foreground; a cancelled AsyncTask does
        // not run onPostExecute, so it will not touch the list or the dialog.
        asyncTaskGetGeoFenceList.cancel(true);
        super.onPause();
    }


    /**
     * 每次回到页面时刷新围栏列表
     */
    @Override
    protected void onResume() {
        // onResume also runs on first start, so this is the initial load as well, and the list is
        // fetched again every time the screen comes back, such as after GeoFenceEditActivity
        // closes.
        asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
        asyncTaskGetGeoFenceList.executeOnExecutor(Executors.newCachedThreadPool());
        if (IsFirst) {
            progressDialog.show();
        }
        super.onResume();
    }

    /**
     * 子线程 异步访问获取围栏集合
     */
    class AsyncTaskGetGeoFenceList extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Waits 300 ms before the request; an interrupt during the wait is ignored and the
                // request still runs.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            geofenceListDAL = new GeofenceListDAL();
            String result = geofenceListDAL.GeofenceList(geofenceListRequestModel);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The DAL reports a failed connection by returning the string NetworkError. For any
            // other result the rows are replaced only when returnState is State_0 or State_100.
            // Other states keep the old rows, and IsFirst stays true so the dialog shows again on
            // the next resume.
            if (!result.equals("NetworkError")) {
                if (geofenceListDAL.returnState() == Constant.State_0 || geofenceListDAL.returnState() == Constant.State_100) {
                    IsFirst = false;
                    geoFenceModelList.clear();
                    geoFenceModelList.addAll(geofenceListDAL.returnGeofenceListReturnModel().Items);
                }
                geoFenceSwipeListAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }

            try {
                mPullRefreshListView.onRefreshComplete();
            } catch (Exception err) {

            }
            // Dismissed on every outcome, including the network error branch, after the pull
            // indicator has been reset.
            progressDialog.dismiss();


        }
    }
}
