/*
 * Shows the signed-in user's devices as groups in a pull-to-refresh expandable list, with All,
 * Online and Offline tabs and a keyword search. Every load runs an AsyncDeviceListForGroup that
 * sends the shared deviceListForGroupModel (user id, token, keyword) through the DAL. On success,
 * onPostExecute splits each group's items by Status into the online and offline models. It then
 * copies the current tab's groups into deviceListForGroupReturnModelListModelList, the list the
 * adapter holds, and notifies the adapter. onCreate must run before onCreateView, because the
 * views read context and globalVariablesp, and getView must run before onResume touches the header
 * views and the dialog.
 */
package www.ZKXT.istartracker.com.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Activity.AlarmListActivity;
import www.ZKXT.istartracker.com.Activity.PacketActivity;
import www.ZKXT.istartracker.com.Adapter.DeviceListForGroupExpandableListAdapter;
import www.ZKXT.istartracker.com.Logic.DeviceListForGroupDAL;
import www.ZKXT.istartracker.com.Model.DeviceListForGroupModel;
import www.ZKXT.istartracker.com.Model.DeviceListForGroupReturnModel;
import www.ZKXT.istartracker.com.Model.DeviceListForGroupReturnModelListModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class DeviceListHostFragment extends Fragment {
	/**
	 * Set in onCreate from the host activity and used for resources, dialogs, toasts and intents.
	 */
	private Context context;
	/**
	 * Preferences shared with other screens; read here for UserID, Access_Token, UserName,
	 * UserType, From, IsHomeDisplays and HomeDisplays, and written for PacketID, IsPolymerization,
	 * AlarmListFromMark, ExpandableListView and SelectId.
	 */
	private SharedPreferences globalVariablesp;
	private ImageView main_title_button_left, main_title_button_right,main_title_button_right2;
	private TextView main_title_textview_left;
	private Dialog progressDialog;
	/**
	 * One request model reused by every load; only Keyword changes between loads, and onResume can
	 * reset UserId and Token.
	 */
	private DeviceListForGroupModel deviceListForGroupModel;
	/**
	 * Full result of the last successful load; the All tab copies its groups.
	 */
	private DeviceListForGroupReturnModel deviceListForGroupReturnModel;
	/**
	 * Same groups as the full result, but each group's Items hold only devices the split treats as
	 * online.
	 */
	private DeviceListForGroupReturnModel onlineDeviceListForGroupReturnModel;
	/**
	 * Same groups as the full result, but each group's Items hold only devices with Status 0, 3 or
	 * 4.
	 */
	private DeviceListForGroupReturnModel offlineDeviceListForGroupReturnModel;
	/**
	 * The adapter is built with this exact list, so every update clears and refills it in place
	 * and then calls notifyDataSetChanged.
	 */
	private ArrayList<DeviceListForGroupReturnModelListModel> deviceListForGroupReturnModelListModelList;
	private DeviceListForGroupExpandableListAdapter deviceListForGroupExpandableListAdapter;
	private RelativeLayout Packet_RelativeLayout;
	private TextView Packet_Name;
	private ImageView Packet_ImageView;
	/**
	 * The most recently started load; the dialog cancel and the text watcher cancel only this one.
	 */
	private AsyncDeviceListForGroup asyncDeviceListForGroup;
	private LinearLayout All_LinearLayout, Online_LinearLayout,Offline_LinearLayout;
	private TextView All_TextView, Online_TextView,Offline_TextView;
	/**
	 * 1 is All, 2 is Online, 3 is Offline; onPostExecute reads it to choose which groups to show
	 * after a load.
	 */
	private int stateType = 1;
	private PullToRefreshExpandableListView deviceExpandableListView;
	private EditText Devicelisthost_SearchEditText;
	private ImageView Devicelisthost_Search;
	/**
	 * Used by the left title button to open or close the sliding menu.
	 */
	private SlidingFragmentActivity activity;

	/**
	 * onCreate sets activity again from the host, so the left title button's activity.toggle()
	 * also works for a fragment the system recreates with the no-argument constructor.
	 */
	public DeviceListHostFragment(SlidingFragmentActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Used when the system recreates the fragment; activity is filled in later by onCreate.
	 */
	public DeviceListHostFragment() {
		super();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The cast throws ClassCastException if the host is not a SlidingFragmentActivity.
		activity = (SlidingFragmentActivity) getActivity();
		globalVariablesp = getActivity().getSharedPreferences("globalVariablesp", Activity.MODE_PRIVATE);
		deviceListForGroupModel = new DeviceListForGroupModel();
		deviceListForGroupReturnModel = new DeviceListForGroupReturnModel();
		onlineDeviceListForGroupReturnModel = new DeviceListForGroupReturnModel();
		offlineDeviceListForGroupReturnModel = new DeviceListForGroupReturnModel();
		// Empty until a load comes, so the tabs show no groups after a failed first load.
		deviceListForGroupReturnModel.DeviceList = new ArrayList<DeviceListForGroupReturnModelListModel>();
		onlineDeviceListForGroupReturnModel.DeviceList = new ArrayList<DeviceListForGroupReturnModelListModel>();
		offlineDeviceListForGroupReturnModel.DeviceList = new ArrayList<DeviceListForGroupReturnModelListModel>();
		deviceListForGroupReturnModelListModelList = new ArrayList<DeviceListForGroupReturnModelListModel>();
		// Gives the field a task from creation on, so the dialog cancel listener and the text
		// watcher never call cancel on null.
		asyncDeviceListForGroup=new AsyncDeviceListForGroup();
		// A missing login gives UserId -1 and an empty token, which still go into the request.
		deviceListForGroupModel.UserId=globalVariablesp.getInt("UserID", -1);
		deviceListForGroupModel.Token=globalVariablesp.getString("Access_Token","");
		// PacketID is reset to the user's own id each time the fragment is created.
		globalVariablesp.edit().putInt("PacketID", globalVariablesp.getInt("UserID", -1)).commit();
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_device_list_host, container, false);
		// Must run first, because it assigns Packet_Name, Packet_ImageView and progressDialog,
		// which are used just below.
		getView(rootView);
		Packet_Name.setText(globalVariablesp.getString("UserName", ""));
		// UserType 1, which is also the default when the key is absent, shows the user icon; any
		// other value shows the agents icon.
		if(globalVariablesp.getInt("UserType", 1)==1){
			Packet_ImageView.setImageResource(R.mipmap.user);
		}else{
			Packet_ImageView.setImageResource(R.mipmap.agents);
		}
		asyncDeviceListForGroup=new AsyncDeviceListForGroup();
		// Each call creates a new cached thread pool; doInBackground runs on it and onPostExecute
		// comes back on the main thread.
		asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool());
		// Shown after the task starts; onPostExecute dismisses it on success and on failure alike.
		progressDialog.show();
		return rootView;
	}

	/**
	 * Binds every view and listener of the layout and creates the adapter last, so any load that
	 * finishes afterwards has an adapter to notify.
	 */
	public void getView(View rootView) {
		ToolsClass toolsClass = new ToolsClass();
		progressDialog = toolsClass.createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		// Back dismisses the loading dialog, and the listener below cancels the running load; a
		// cancelled AsyncTask skips onPostExecute, so the list stays as it was.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				asyncDeviceListForGroup.cancel(true);
			}
		});
		main_title_button_left = (ImageView) rootView.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.mipmap.title_menu);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.toggle();
			}
		});
		main_title_textview_left = (TextView) rootView.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.DeviceList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		main_title_button_right = (ImageView) rootView.findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.mipmap.title_map);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Written as true before the map opens from here; the child click below writes
				// false along with SelectId.
				globalVariablesp.edit().putBoolean("IsPolymerization", true).commit();
				Intent intent = new Intent(getActivity(), HomeMainActivity.class);
				startActivity(intent);
			}
		});
		
		main_title_button_right2 = (ImageView) rootView.findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.mipmap.title_alarm);
		main_title_button_right2.setVisibility(View.VISIBLE);
		main_title_button_right2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before starting the alarm list, so it is present when that screen opens.
				globalVariablesp.edit().putString("AlarmListFromMark", "UserMessage").commit();
				ToolsClass.startNewAcyivity(context, AlarmListActivity.class);
			}
		});

		Packet_RelativeLayout = (RelativeLayout) rootView.findViewById(R.id.Packet_RelativeLayout);
		Packet_RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PacketActivity.class);
				// Tells PacketActivity which screen opened it.
				intent.putExtra("PacketFrom", "DeviceListHostFragment");
				startActivity(intent);
			}
		});
		Packet_Name = (TextView) rootView.findViewById(R.id.Packet_Name);
		Packet_ImageView = (ImageView) rootView.findViewById(R.id.Packet_ImageView);
		All_LinearLayout = (LinearLayout) rootView.findViewById(R.id.All_LinearLayout);
		All_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The All tab shows the cached full list at once and then starts a new load; the
				// Online and Offline tabs only switch between cached models and send no request.
				setBackgroundColor(1);
				stateType=1;
				deviceListForGroupReturnModelListModelList.clear();
				deviceListForGroupReturnModelListModelList.addAll(deviceListForGroupReturnModel.DeviceList);
				deviceListForGroupExpandableListAdapter.notifyDataSetChanged();
				// Only the first group is expanded; any exception from it is printed, so the tab
				// switch still completes.
				try {
					deviceExpandableListView.getRefreshableView().expandGroup(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				asyncDeviceListForGroup=new AsyncDeviceListForGroup();
				asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool());

			}
		});
		Online_LinearLayout = (LinearLayout) rootView.findViewById(R.id.Online_LinearLayout);
		Online_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(2);
				stateType=2;
				deviceListForGroupReturnModelListModelList.clear();
				deviceListForGroupReturnModelListModelList.addAll(onlineDeviceListForGroupReturnModel.DeviceList);
				deviceListForGroupExpandableListAdapter.notifyDataSetChanged();
				try {
					deviceExpandableListView.getRefreshableView().expandGroup(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Offline_LinearLayout = (LinearLayout) rootView.findViewById(R.id.Offline_LinearLayout);
		Offline_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundColor(3);
				stateType=3;
				deviceListForGroupReturnModelListModelList.clear();
				deviceListForGroupReturnModelListModelList.addAll(offlineDeviceListForGroupReturnModel.DeviceList);
				deviceListForGroupExpandableListAdapter.notifyDataSetChanged();
				try {
					deviceExpandableListView.getRefreshableView().expandGroup(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Devicelisthost_SearchEditText = (EditText) rootView.findViewById(R.id.Devicelisthost_SearchEditText);
		Devicelisthost_Search = (ImageView) rootView.findViewById(R.id.Devicelisthost_Search);
		Devicelisthost_Search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("Devicelisthost_Search", "Devicelisthost_Search");
				// Searches with the box's current text; unlike the text watcher, it does not
				// cancel the previous load first.
				deviceListForGroupModel.Keyword=Devicelisthost_SearchEditText.getText().toString();
				asyncDeviceListForGroup=new AsyncDeviceListForGroup();
				asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});
		Devicelisthost_SearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Each keystroke cancels the last load and starts a new one with the new text; no
				// loading dialog is shown for these loads.
				deviceListForGroupModel.Keyword=arg0.toString();
				try {
					asyncDeviceListForGroup.cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				asyncDeviceListForGroup=new AsyncDeviceListForGroup();
				asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool());
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		All_TextView = (TextView) rootView.findViewById(R.id.All_TextView);
		Online_TextView = (TextView) rootView.findViewById(R.id.Online_TextView);
		Offline_TextView = (TextView) rootView.findViewById(R.id.Offline_TextView);
		deviceExpandableListView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.pull_refresh_expandable_list);
		// Only pull-down is enabled, so the mode check in onRefresh always passes.
		deviceExpandableListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// Passing null removes the default expand/collapse arrow.
		deviceExpandableListView.getRefreshableView().setGroupIndicator(null);
		deviceExpandableListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				if (refreshView.getCurrentMode() == Mode.PULL_DOWN_TO_REFRESH) {
					// A pull refresh clears the search keyword, but the search box keeps its text.
					deviceListForGroupModel.Keyword="";
					asyncDeviceListForGroup=new AsyncDeviceListForGroup();
					asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}
		});
		deviceExpandableListView.getRefreshableView().setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Log.i("item", "点击item");
				// Positions index into the displayed list, so the selected Id comes from the
				// current tab's groups; returning false leaves default handling in place.
				globalVariablesp.edit().putBoolean("ExpandableListView", true)
						.putInt("SelectId", deviceListForGroupReturnModelListModelList.get(groupPosition).Items.get(childPosition).Id)
						.putBoolean("IsPolymerization", false).commit();
				Intent intent = new Intent(context, HomeMainActivity.class);
				startActivity(intent);
				Log.i("deviceExpandableListView", "groupPosition=" + groupPosition + ",childPosition=" + childPosition);
				return false;
			}
		});

		// The adapter receives the displayed list and the title text view.
		deviceListForGroupExpandableListAdapter = new DeviceListForGroupExpandableListAdapter(context, deviceListForGroupReturnModelListModelList, main_title_textview_left);
		deviceExpandableListView.getRefreshableView().setAdapter(deviceListForGroupExpandableListAdapter);

	}

	/**
	 * Colors the selected tab deep blue with white text and the other two white with light blue
	 * text; i follows the stateType values, and any other value changes nothing.
	 */
	private void setBackgroundColor(int i) {
		if (i == 1) {
			All_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_Blue_Deep));
			All_TextView.setTextColor(context.getResources().getColor(R.color.Color_White));
			Online_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Online_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Offline_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Offline_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
		} else if (i == 2) {
			All_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			All_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Online_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_Blue_Deep));
			Online_TextView.setTextColor(context.getResources().getColor(R.color.Color_White));
			Offline_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Offline_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
		} else if (i == 3) {
			All_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			All_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Online_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Online_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Offline_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_Blue_Deep));
			Offline_TextView.setTextColor(context.getResources().getColor(R.color.Color_White));
		}

	}

	/**
	 * Each run has its own DAL, so onPostExecute reads the state and model of its own request
	 * even when runs overlap.
	 */
	class AsyncDeviceListForGroup extends AsyncTask<String, String, String> {
		private DeviceListForGroupDAL deviceListForGroupDAL = new DeviceListForGroupDAL();

		/**
		 * Returns the DAL's raw string; onPostExecute treats only "NetworkError" as a failure.
		 */
		protected String doInBackground(String... params) {
			return deviceListForGroupDAL.DeviceListForGroup(deviceListForGroupModel);
		}

		protected void onPostExecute(String str) {
			if (!"NetworkError".equals(str)) {
				// If the response is not NetworkError and the state is not State_0, nothing is
				// updated and no toast is shown, but the refresh still ends and the dialog still
				// closes.
				if (deviceListForGroupDAL.returnState() == Constant.State_0) {
					deviceListForGroupReturnModelListModelList.clear();
					deviceListForGroupReturnModel = deviceListForGroupDAL.returnDeviceListForGroupReturnModel();
					onlineDeviceListForGroupReturnModel = deviceListForGroupDAL.returnDeviceListForGroupReturnModel();
					offlineDeviceListForGroupReturnModel = deviceListForGroupDAL.returnDeviceListForGroupReturnModel();
					// Fills the All view first; the branches below replace it for tabs 2 and 3,
					// and tab 1 keeps it.
					deviceListForGroupReturnModelListModelList.addAll(deviceListForGroupReturnModel.DeviceList);
					try {
						// Example: a group whose items have Status 1, 0, 2 and 4 gets online Items
						// of 1 and 2 and offline Items of 0 and 4; the group at index i in each
						// model gets its own list.
						for (int i = 0; i < deviceListForGroupReturnModel.DeviceList.size(); i++) {
							ArrayList onItemList=new ArrayList();
							ArrayList offItemList=new ArrayList();
							for (int j = 0; j < deviceListForGroupReturnModel.DeviceList.get(i).Items.size(); j++) {
								// Status 0, 3 and 4 count as offline
								if((deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==0||deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==3||deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==4)){
									offItemList.add(deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j));
								}else{
									onItemList.add(deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j));
								}
							}
							offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items=offItemList;
							onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items=onItemList;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// stateType 1 keeps the full list added above.
					if(stateType==2){
						deviceListForGroupReturnModelListModelList.clear();
						deviceListForGroupReturnModelListModelList.addAll(onlineDeviceListForGroupReturnModel.DeviceList);
					}else if (stateType==3) {
						deviceListForGroupReturnModelListModelList.clear();
						deviceListForGroupReturnModelListModelList.addAll(offlineDeviceListForGroupReturnModel.DeviceList);
					}
					deviceListForGroupExpandableListAdapter.notifyDataSetChanged();
					try {
						deviceExpandableListView.getRefreshableView().expandGroup(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
			// Runs on both branches, so the pull spinner and the loading dialog always end.
			deviceExpandableListView.onRefreshComplete();
			progressDialog.dismiss();
		}
	}

	/**
	 * Empties every group's item list in the online model, then empties the displayed list and
	 * notifies the adapter, so the view shows no groups.
	 */
	public void setOnline() {
		for (int i = 0; i < onlineDeviceListForGroupReturnModel.DeviceList.size(); i++) {
			for (int j = 0; j < onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.size(); j++) {
				if (onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status!=1) {
					int Status=onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status;
				}
			}
			try {
				onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			deviceListForGroupReturnModelListModelList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceListForGroupExpandableListAdapter.notifyDataSetChanged();
	}

	/**
	 * Empties every group's item list in the offline model, then shows those offline groups, so
	 * the view shows group headers with no children.
	 */
	public void setOffline() {
		for (int i = 0; i < offlineDeviceListForGroupReturnModel.DeviceList.size(); i++) {
			for (int j = 0; j < offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.size(); j++) {
				if (offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==0||offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==3) {

				}else{
					int Status=offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status;
				}
			}
			try {
				offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			deviceListForGroupReturnModelListModelList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceListForGroupReturnModelListModelList.addAll(offlineDeviceListForGroupReturnModel.DeviceList);
		deviceListForGroupExpandableListAdapter.notifyDataSetChanged();
	}

	public void onResume() {
		// With From empty, no reload happens; this keeps the first resume after onCreateView from
		// starting a second load.
		if ("".equals(globalVariablesp.getString("From", ""))) {
			// When IsHomeDisplays is set, the flag is cleared in both branches, so the map opens
			// at most once, and only when HomeDisplays is "Map" (also the default).
			if (globalVariablesp.getBoolean("IsHomeDisplays", false)) {
				if (globalVariablesp.getString("HomeDisplays", "Map").equals("Map")) {
					globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
					Intent intent = new Intent(context, HomeMainActivity.class);
					startActivity(intent);
				} else {
					globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
				}
			}

		} else {
			// A non-empty From rereads the user id, token, name and type and reloads, so the list
			// and header follow the preferences as they now are.
			deviceListForGroupModel.UserId=globalVariablesp.getInt("UserID", -1);
			deviceListForGroupModel.Token=globalVariablesp.getString("Access_Token","");
			globalVariablesp.edit().putInt("PacketID", globalVariablesp.getInt("UserID", -1)).commit();
			Packet_Name.setText(globalVariablesp.getString("UserName", ""));
			if(globalVariablesp.getInt("UserType", 1)==1){
				Packet_ImageView.setImageResource(R.mipmap.user);
			}else{
				Packet_ImageView.setImageResource(R.mipmap.agents);
			}
			asyncDeviceListForGroup=new AsyncDeviceListForGroup();
			asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool());
			// Needs progressDialog from getView, which onCreateView always runs before the first
			// resume.
			progressDialog.show();
		}
		// From is cleared on every resume, so each non-empty value causes only one reload.
		globalVariablesp.edit().putString("From", "").commit();
		Log.i("DeviceListHostFragment", "onResume()");
		super.onResume();
	}

	/**
	 * Does nothing beyond the base class; a running load is not cancelled here.
	 */
	public void onDestroy() {
		super.onDestroy();
	}
}
