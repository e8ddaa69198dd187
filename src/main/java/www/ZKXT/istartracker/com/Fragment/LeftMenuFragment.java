/*
 * Builds the sliding left menu: it inflates the menu layout, hooks a click handler onto each row
 * and, on every resume, fetches the user's details to show the name in the header. onCreate stores
 * the host activity, the preferences file and the request model, and the click handlers and the
 * background task rely on these. onResume copies the stored user id and token into the shared
 * model and then starts a new background task. That task's result either writes the username into
 * the header label or shows a network-error toast. Most row clicks start an activity and then call
 * showContent on the host.
 */
package www.ZKXT.istartracker.com.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Activity.AboutActivity;
import www.ZKXT.istartracker.com.Activity.ExplanationActivity;
import www.ZKXT.istartracker.com.Activity.FavorableCommentActivity;
import www.ZKXT.istartracker.com.Activity.HelpActivity;
import www.ZKXT.istartracker.com.Activity.LoginActivity;
import www.ZKXT.istartracker.com.Activity.PersonalCenterActivity;
import www.ZKXT.istartracker.com.Activity.ServiceProviderActivity;
import www.ZKXT.istartracker.com.Activity.SettingActivity;
import www.ZKXT.istartracker.com.Logic.UserInfoDAL;
import www.ZKXT.istartracker.com.Model.SetUserInfoModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.SysApplication;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class LeftMenuFragment extends Fragment {
    private LinearLayout LeftMenu_UserLinearLayout;
    private TextView LeftMenu_Name;
    private RelativeLayout PersonalCenter_RelativeLayout;
    private RelativeLayout MessageCenter_RelativeLayout;
    private RelativeLayout ServiceProvider_RelativeLayout;
    private RelativeLayout Help_RelativeLayout;
    private RelativeLayout FavorableComment_RelativeLayout;
    private RelativeLayout Explanation_RelativeLayout;
    private RelativeLayout About_RelativeLayout;
    private RelativeLayout Setting_RelativeLayout;
    private RelativeLayout DropOut_RelativeLayout;

    private Context context;

    /**
     * Preferences file that supplies FirstID and Access_Token, which are read again on each
     * resume.
     */
    private SharedPreferences globalVariablesp;

    private AsyncUserInfoDAL asyncUserInfoDAL;
    /**
     * Request model shared by every task run: onResume overwrites its fields on the UI thread
     * before starting a run, and doInBackground reads them on a worker thread.
     */
    private SetUserInfoModel setUserInfoModel;

    private SlidingFragmentActivity activity;

    public LeftMenuFragment(){
    }
    /**
     * onCreate sets activity again from the host, which every entry that calls showContent(), and
     * the log-out entry, use; so a fragment the system recreates with the no-argument constructor
     * works too.
     */
    public LeftMenuFragment(SlidingFragmentActivity activity){
        this.activity=activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        // The cast throws ClassCastException if the host is not a SlidingFragmentActivity; every
        // handler that calls showContent, and the log-out handler, rely on this field.
        activity=(SlidingFragmentActivity)getActivity();
        globalVariablesp=getActivity().getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        setUserInfoModel = new SetUserInfoModel();
        // onResume replaces this instance before running anything, since an AsyncTask can be
        // executed only once.
        asyncUserInfoDAL = new AsyncUserInfoDAL();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_left_menu, null);
        GetView(view);
        return view;
    }

    /**
     * Every findViewById result is used at once, so the view passed in must be the inflated
     * fragment_left_menu; if an id is absent, a NullPointerException is thrown here.
     */
    public void GetView(View view){
        LeftMenu_UserLinearLayout=(LinearLayout)view.findViewById(R.id.LeftMenu_UserLinearLayout);
        LeftMenu_UserLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header opens the same screen as the personal-centre row but does not call
                // showContent, so the menu's state is left as it is.
                ToolsClass.startNewAcyivity(context,PersonalCenterActivity.class);
            }
        });
        LeftMenu_Name=(TextView)view.findViewById(R.id.LeftMenu_Name);

        PersonalCenter_RelativeLayout=(RelativeLayout)view.findViewById(R.id.PersonalCenter_RelativeLayout);
        PersonalCenter_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,PersonalCenterActivity.class);
                // Called after starting the activity, so the menu slides back to the content while
                // the new screen opens.
                activity.showContent();
            }
        });

        ServiceProvider_RelativeLayout=(RelativeLayout)view.findViewById(R.id.ServiceProvider_RelativeLayout);
        ServiceProvider_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,ServiceProviderActivity.class);
                activity.showContent();
            }
        });

        MessageCenter_RelativeLayout=(RelativeLayout)view.findViewById(R.id.MessageCenter_RelativeLayout);
        MessageCenter_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Help_RelativeLayout=(RelativeLayout)view.findViewById(R.id.Help_RelativeLayout);
        Help_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,HelpActivity.class);
                activity.showContent();
            }
        });

        FavorableComment_RelativeLayout=(RelativeLayout)view.findViewById(R.id.FavorableComment_RelativeLayout);
        FavorableComment_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,FavorableCommentActivity.class);
                activity.showContent();
            }
        });

        Explanation_RelativeLayout=(RelativeLayout)view.findViewById(R.id.Explanation_RelativeLayout);
        Explanation_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,ExplanationActivity.class);
                activity.showContent();
            }
        });

        About_RelativeLayout=(RelativeLayout)view.findViewById(R.id.About_RelativeLayout);
        About_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,AboutActivity.class);
                activity.showContent();
            }
        });

        Setting_RelativeLayout=(RelativeLayout)view.findViewById(R.id.Setting_RelativeLayout);
        Setting_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,SettingActivity.class);
                activity.showContent();
            }
        });

        DropOut_RelativeLayout=(RelativeLayout)view.findViewById(R.id.DropOut_RelativeLayout);
        DropOut_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若点击注销按钮 把极光推送服务关闭，
                SysApplication.getInstance().stopJPush();

                //跳到登录页面
                Intent intent = new Intent(context,LoginActivity.class);
                // Login is started from the host activity, and the host then finishes, so going
                // back from login does not return to this menu.
                activity.startActivity(intent);
                activity.removeCurrentFragment();
                activity.finish();
                activity.isDestroyed();
            }
        });
    }
    @Override
    public void onResume(){
        // With nothing stored, the request carries UserId -1 and an empty token.
        setUserInfoModel.UserId=globalVariablesp.getInt("FirstID",-1);
        setUserInfoModel.Token=globalVariablesp.getString("Access_Token","");
        asyncUserInfoDAL=new AsyncUserInfoDAL();
        // A fresh cached thread pool runs this request outside the default serial executor, so it
        // does not wait behind other AsyncTasks.
        asyncUserInfoDAL.executeOnExecutor(Executors.newCachedThreadPool());
        super.onResume();
    }

    class AsyncUserInfoDAL extends AsyncTask<String,String,String> {
        // Each run has its own DAL, so onPostExecute reads state and data of its own request
        // even when two runs overlap.
        private UserInfoDAL userInfoDAL = new UserInfoDAL();

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the returned string is the one onPostExecute compares
            // against "NetworkError".
            return userInfoDAL.UserInfo(setUserInfoModel);
        }
        @Override
        protected void onPostExecute(String result) {
            // On the UI thread: "NetworkError" gives a toast; any other result goes on to the DAL
            // state, and only State_0 updates the label, so any other state keeps the name already
            // shown.
            if(!"NetworkError".equals(result)){
                if(userInfoDAL.returnState() == Constant.State_0){
                    try {
                        // Any exception while reading the parsed model, such as a null UserInfo,
                        // is only printed, and the label keeps its previous text.
                        LeftMenu_Name.setText(userInfoDAL.returnUserInfoReturnModel().UserInfo.Username);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // context is the host activity saved in onCreate, so the toast is shown from it.
                Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
