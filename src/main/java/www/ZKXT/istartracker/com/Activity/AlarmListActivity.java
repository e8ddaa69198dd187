/*
 * Shows a paged list of alarm records for either the logged-in user or one device, loading pages
 * in the background; the user can pull down to reload or pull up for more. onCreate fills one
 * shared request model from the globalVariablesp preferences, getView wires the loading dialog,
 * title bar and pull-to-refresh list, and onResume resets the model to page 1 and starts a load
 * each time the screen becomes visible. Each load's onPostExecute merges the returned items into
 * the list behind the adapter and advances PageNo. Every new load cancels the previous task first,
 * and a cancelled AsyncTask skips onPostExecute, so only the newest load changes the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Adapter.AlarmListAdapter;
import www.ZKXT.istartracker.com.Logic.ExcdeptionListWhitoutCodeDAL;
import www.ZKXT.istartracker.com.Model.ExcdeptionListModel;
import www.ZKXT.istartracker.com.Model.ExcdeptionListWhitoutCodeModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 异常报警列表
 */
public class AlarmListActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences globalVariablesp;
    private ImageView main_title_button_left, main_title_button_right;
    private TextView main_title_textview_left;
    /**
     * Opens ExceptionTypeListActivity; when that screen closes, onResume here runs again and
     * reloads page 1 with the Exclude preference read afresh.
     */
    public View.OnClickListener RightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ExceptionTypeListActivity.class);
            startActivity(intent);

        }
    };
    private ExcdeptionListWhitoutCodeModel excdeptionListWhitoutCodeModel;
    private AsyncExcdeptionListWhitoutCode asyncExcdeptionListWhitoutCode;
    /**
     * The list given to AlarmListAdapter is only cleared and appended to, never reassigned, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<ExcdeptionListModel> excdeptionListModelList;
    private PullToRefreshListView mPullRefreshListView;
    private AlarmListAdapter alarmListAdapter;
    private Dialog progressDialog;
    private boolean IsFirst = true;//是否第一次加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm_list);
        context = this;
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);
        excdeptionListModelList = new ArrayList<>();
        excdeptionListWhitoutCodeModel = new ExcdeptionListWhitoutCodeModel();
        asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();
        // The entry mark picks whose alarms are queried: UserMessage uses the stored UserID with
        // the user type, DeviceMessage the stored DeviceID with the device type; any other value
        // leaves Id and TypeID as this code does not set them, and a missing key reads as -1.
        if (globalVariablesp.getString("AlarmListFromMark", "").equals("UserMessage"))//接收从哪个界面进入异常来的
        {
            excdeptionListWhitoutCodeModel.Id = globalVariablesp.getInt("UserID", -1);
            excdeptionListWhitoutCodeModel.TypeID = Constant.LoginType_User;
        } else if (globalVariablesp.getString("AlarmListFromMark", "").equals("DeviceMessage")) {
            excdeptionListWhitoutCodeModel.Id = globalVariablesp.getInt("DeviceID", -1);
            excdeptionListWhitoutCodeModel.TypeID = Constant.LoginType_Device;

        }
        // UserID and token are sent on every request, whatever the entry mark is.
        excdeptionListWhitoutCodeModel.UserID = globalVariablesp.getInt("UserID", -1);
        excdeptionListWhitoutCodeModel.Token = globalVariablesp.getString("Access_Token", "");
        getView();
    }

    private void getView() {
        ToolsClass tc = new ToolsClass();
        // The dialog can be cancelled, so the back key can abort a slow load; cancelling it
        // cancels the current task, and the list stays as it was.
        progressDialog = tc.createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                asyncExcdeptionListWhitoutCode.cancel(true);
            }
        });
        main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
        main_title_button_left.setBackgroundResource(R.mipmap.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
        main_title_textview_left.setText(context.getResources().getString(R.string.AlarmList_Title));
        main_title_textview_left.setVisibility(View.VISIBLE);
        main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
        main_title_button_right.setBackgroundResource(R.mipmap.title_set);
        main_title_button_right.setVisibility(View.VISIBLE);
        main_title_button_right.setOnClickListener(RightClickListener);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.newpull_refresh_list);
        // Inverts whatever the library currently reports for scrolling during a refresh, rather
        // than setting a fixed value.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
        // Pulling down restarts at page 1. Pulling up keeps the current PageNo, which
        // onPostExecute has already advanced after a page with items.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        alarmListAdapter = new AlarmListAdapter(context, excdeptionListModelList);
        mPullRefreshListView.setAdapter(alarmListAdapter);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Example: after a first page of 10 items PageNo is 2, so a pull-up asks for page
                // 2 and appends it; a pull-down sets PageNo back to 1, so onPostExecute clears the
                // list before adding.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                    excdeptionListWhitoutCodeModel.PageNo = 1;

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {


                }
                // The old task is cancelled before it is replaced, so a slower earlier request
                // cannot append a page after this one; a new instance is needed because an
                // AsyncTask can execute only once.
                try {
                    asyncExcdeptionListWhitoutCode.cancel(true);
                } catch (Exception e) {
                }
                asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();
                // A fresh cached thread pool is made for each load, so the task does not wait
                // behind other tasks on AsyncTask's default serial executor.
                asyncExcdeptionListWhitoutCode.executeOnExecutor(Executors.newCachedThreadPool());


            }
        });

    }

    /**
     * 界面退出到后台时
     */
    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * 界面又可见时
     */
    @Override
    protected void onResume() {
        // Clearing first means a resumed screen shows only the page-1 results about to be fetched,
        // not the rows from before.
        try {
            excdeptionListModelList.clear();
            alarmListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        excdeptionListWhitoutCodeModel.PageNo = 1;
        excdeptionListWhitoutCodeModel.Exclude = globalVariablesp.getString("Exclude", "");
        // A load still running from an earlier resume is cancelled so its page is not appended too.
        asyncExcdeptionListWhitoutCode.cancel(true);
        asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();
        asyncExcdeptionListWhitoutCode.executeOnExecutor(Executors.newCachedThreadPool());
        // The dialog stays up until onPostExecute dismisses it or the user cancels it.
        progressDialog.show();
        super.onResume();
    }


    /**
     * One background load waits 0.3 s and sends the shared request model; then, on the UI thread,
     * it applies the response to the list and to PageNo.
     */
    class AsyncExcdeptionListWhitoutCode extends AsyncTask<Integer, String, String> {
        // Each run keeps its own DAL, so a cancelled run still finishing cannot swap the one this
        // run reads its state and items from.
        private ExcdeptionListWhitoutCodeDAL excdeptionListWhitoutCodeDAL;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // 休眠0.3秒
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            // onPostExecute reads the state and items from this run's field.
            excdeptionListWhitoutCodeDAL = new ExcdeptionListWhitoutCodeDAL();
            // Returns the DAL's raw result string, in which only the literal NetworkError counts
            // as a transport failure; the model is the activity's shared one, so its PageNo at
            // send time decides the page.
            return excdeptionListWhitoutCodeDAL.ExcdeptionListWhitoutCode(excdeptionListWhitoutCodeModel);
        }

        @Override
        protected void onPostExecute(String result) {

            if (!result.equals("NetworkError")) {
                // State_0 is success; State_100 is handled as no data, clearing the list and going
                // back to page 1; any other state leaves the list and PageNo as they were but
                // still refreshes the adapter and ends the refresh.
                if (excdeptionListWhitoutCodeDAL.returnState() == Constant.State_0) {
                    IsFirst = false;
                    // Example: on resume PageNo is 1, so the old rows are dropped and replaced;
                    // when a pull-up asks for page 3, the new items are appended after the
                    // existing ones.
                    if (excdeptionListWhitoutCodeModel.PageNo == 1) {//如果第一页则清空列表（刷新）
                        excdeptionListModelList.clear();
                    }
                    excdeptionListModelList.addAll(excdeptionListWhitoutCodeDAL.returnExcdeptionListWhitoutCodeReturnModel().Items);
                    // Any page with items advances PageNo, so the next pull-up asks for the page
                    // after it and never appends a short last page twice.
                    if (excdeptionListWhitoutCodeDAL.returnExcdeptionListWhitoutCodeReturnModel().Items.size()>0)
                    {
                        excdeptionListWhitoutCodeModel.PageNo = excdeptionListWhitoutCodeModel.PageNo + 1;
                    }

                } else if (excdeptionListWhitoutCodeDAL.returnState() == Constant.State_100) {
                    excdeptionListModelList.clear();
                    excdeptionListWhitoutCodeModel.PageNo = 1;
                    Toast.makeText(context, context.getResources().getString(R.string.app_Data_Empty), Toast.LENGTH_SHORT).show();
                }
                alarmListAdapter.notifyDataSetChanged();
            } else {
                // On a network error the list, PageNo and adapter are left untouched.
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
            // The pull-to-refresh spinner and the loading dialog are both closed on every outcome;
            // dismissing the dialog when it was not shown, as after a pull refresh, does nothing.
            try {
                mPullRefreshListView.onRefreshComplete();
            } catch (Exception e) {
            }
            progressDialog.dismiss();
        }


    }
}
