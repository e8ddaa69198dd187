/*
 * Shows a paged list of alarm records that is reloaded on every resume and on each pull of the
 * list. onCreate fills one shared request model: Id and TypeID come from the user or the device,
 * depending on the stored "AlarmListFromMark", and UserID and the token are added to it. onResume
 * and a pull down reset PageNo to 1 before a load, while a pull up keeps the current page. Each
 * load runs in a new AsyncExcdeptionListWhitoutCode. Its onPostExecute replaces or extends the
 * rows, advances PageNo and closes the loading dialog and the refresh indicator. The request
 * model, the row list and the task field are shared by the activity, the adapter and every task.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Adapter.ExcdeptionListAdapter;
import www.ZKXT.istartracker.com.Logic.ExcdeptionListWhitoutCodeDAL;
import www.ZKXT.istartracker.com.Model.ExcdeptionListModel;
import www.ZKXT.istartracker.com.Model.ExcdeptionListWhitoutCodeModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.SwipeBackActivity;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class ExcdeptionListActivity extends SwipeBackActivity {
	private Context context;
	private SharedPreferences globalVariablesp;
	
	private boolean IsFirst=true;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows backing the adapter, which holds this same list; it is cleared when page 1 arrives and
	 * extended for later pages.
	 */
	private List<ExcdeptionListModel> excdeptionListModelList;
	private ExcdeptionListAdapter  excdeptionListAdapter;
	/**
	 * One request model reused by every load; onResume and the pull handler set PageNo, and
	 * onPostExecute advances it.
	 */
	private ExcdeptionListWhitoutCodeModel excdeptionListWhitoutCodeModel;
	/**
	 * Holds only the newest task; each load replaces it first, so the dialog's cancel reaches the
	 * load in progress.
	 */
	private AsyncExcdeptionListWhitoutCode asyncExcdeptionListWhitoutCode;
	
	private ImageView   main_title_button_left;
	private ImageView   main_title_button_right;
	private TextView    main_title_textview_left;
	
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excdeption_list);
		this.context=this;
		globalVariablesp=ExcdeptionListActivity.this.getSharedPreferences("globalVariablesp", MODE_PRIVATE);
		excdeptionListModelList=new ArrayList<ExcdeptionListModel>();
		excdeptionListWhitoutCodeModel=new ExcdeptionListWhitoutCodeModel();
		asyncExcdeptionListWhitoutCode=new AsyncExcdeptionListWhitoutCode();
		// If the mark is neither value, Id and TypeID keep whatever the model constructor gave
		// them.
		if(globalVariablesp.getString("AlarmListFromMark", "").equals("UserMessage"))
		{
			// A missing key yields -1 here, as it does for UserID below.
			excdeptionListWhitoutCodeModel.Id=globalVariablesp.getInt("UserID",-1);
			excdeptionListWhitoutCodeModel.TypeID=Constant.LoginType_User;
		}
		else if(globalVariablesp.getString("AlarmListFromMark", "").equals("DeviceMessage"))
		{
			excdeptionListWhitoutCodeModel.Id=globalVariablesp.getInt("DeviceID",-1);
			excdeptionListWhitoutCodeModel.TypeID=Constant.LoginType_Device;
		}
		
		excdeptionListWhitoutCodeModel.UserID=globalVariablesp.getInt("UserID",-1);
		excdeptionListWhitoutCodeModel.Token=globalVariablesp.getString("Access_Token","");
		getView();
	}
	private void getView()
	{
		ToolsClass toolClass=new ToolsClass();
		// The dialog is built here but first shown in onResume, which runs after onCreate, so it
		// is never null there.
		progressDialog=toolClass.createLoadingDialog(ExcdeptionListActivity.this, context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// AsyncTask.cancel makes the framework skip onPostExecute, so the rows and PageNo
				// stay as they were and the dialog is not dismissed again.
				asyncExcdeptionListWhitoutCode.cancel(true);//取消异步线程
			}
		});
		
		main_title_button_left=(ImageView)this.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.mipmap.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExcdeptionListActivity.this.finish();
				
			}
		});
		main_title_textview_left=(TextView)this.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.AlarmList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		
		
		main_title_button_right=(ImageView)this.findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.mipmap.title_set);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the filter screen; what it saves under "Exclude" is read when this
				// activity resumes on return.
				ToolsClass.startNewAcyivity(context, ExceptionTypeListActivity.class);
				
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.newpull_refresh_list);
		// Flips the library's current setting instead of setting a fixed value.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		// BOTH allows pulling from either end; getCurrentMode in onRefresh tells which end
		// triggered the load.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		excdeptionListAdapter=new ExcdeptionListAdapter(context, excdeptionListModelList);
		mPullRefreshListView.setAdapter(excdeptionListAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 下拉刷新操作
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                	
                	// Restarting at page 1 makes onPostExecute clear the list. A pull up leaves
                	// PageNo alone because it already points at the page after the last non-empty
                	// one.
                	excdeptionListWhitoutCodeModel.PageNo=1;
				}
            	else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
					
				}
            	try {
            		asyncExcdeptionListWhitoutCode.cancel(true);//接口调用可能会已经停止了，再次尝试关闭一次
				} catch (Exception e) {
				}
            	
            	asyncExcdeptionListWhitoutCode=new AsyncExcdeptionListWhitoutCode();
	    		// Each load gets a fresh cached thread pool rather than the shared AsyncTask
	    		// executor.
	    		asyncExcdeptionListWhitoutCode.executeOnExecutor(Executors.newCachedThreadPool());
            }
        });
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		try {
			// Emptying first means rows loaded under an old filter vanish while the new load runs.
			excdeptionListModelList.clear();
			excdeptionListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		excdeptionListWhitoutCodeModel.PageNo=1;
		// The comma-separated type list saved by ExceptionTypeListActivity, or "" when nothing was
		// saved.
		excdeptionListWhitoutCodeModel.Exclude=globalVariablesp.getString("Exclude","");
		
		// A load still running from an earlier resume is cancelled so its page is not appended too.
		asyncExcdeptionListWhitoutCode.cancel(true);
		asyncExcdeptionListWhitoutCode=new AsyncExcdeptionListWhitoutCode();
		asyncExcdeptionListWhitoutCode.executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
		super.onResume();
	}
	
	class AsyncExcdeptionListWhitoutCode extends AsyncTask<Integer, String, String>
	{
		// Each run keeps its own DAL, so a cancelled run still finishing cannot swap the one this
		// run reads its state and items from.
		private ExcdeptionListWhitoutCodeDAL excdeptionListWhitoutCodeDAL;

		@Override
		protected String doInBackground(Integer... params) {
			try {
  				// A cancel(true) interrupts this sleep, but the catch swallows it and the request
  				// below still runs.
  				Thread.sleep(300);
  			} catch (InterruptedException e) {}
	  		excdeptionListWhitoutCodeDAL=new ExcdeptionListWhitoutCodeDAL();
	  		// The DAL keeps the parsed state and items; the returned string only signals
	  		// "NetworkError".
	  		return excdeptionListWhitoutCodeDAL.ExcdeptionListWhitoutCode(excdeptionListWhitoutCodeModel);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("NetworkError"))
			{
				// Only states State_0 and State_100 change the list. Any other state leaves it
				// untouched, though the adapter is still notified.
				if(excdeptionListWhitoutCodeDAL.returnState()==Constant.State_0||excdeptionListWhitoutCodeDAL.returnState()==Constant.State_100)
				{
					IsFirst=false;
                    // Example: page 1 brings 10 items, so the list is cleared, filled with 10 rows
                    // and PageNo becomes 2. A pull up that then returns 0 items adds nothing and
                    // keeps PageNo at 2, so the next pull asks for page 2 again.
                    if(excdeptionListWhitoutCodeModel.PageNo==1)
                    {
                    	excdeptionListModelList.clear();
                    }
                    excdeptionListModelList.addAll(excdeptionListWhitoutCodeDAL.returnExcdeptionListWhitoutCodeReturnModel().Items);
                    if(excdeptionListWhitoutCodeDAL.returnExcdeptionListWhitoutCodeReturnModel().Items.size()>0)
                    {
						excdeptionListWhitoutCodeModel.PageNo++;
                    }
				}
				excdeptionListAdapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(context,context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}
			// The indicator is closed for every kind of load, and the dialog is dismissed even
			// when only a pull started the load.
			try {
				mPullRefreshListView.onRefreshComplete();
			} catch (Exception e) {
			}
			progressDialog.dismiss();
		}
		
	}

}
