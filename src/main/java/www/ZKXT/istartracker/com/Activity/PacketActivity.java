/*
 * Lists the accounts the user can switch to and makes a tapped one the active account. When
 * started with PacketFrom set to "DeviceListHostFragment", the list holds one row built from the
 * stored "First" account values. Otherwise the rows come from a background SubUsersDAL request
 * that uses the stored PacketID and Access_Token. A tap writes that row's id, name, type and token
 * into the shared preferences, re-registers push around the change and opens HomeMainActivity.
 * getView must run before either branch, because it creates the adapter, title view and loading
 * dialog that the branches use.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Adapter.PacketAdapter;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;
import www.ZKXT.istartracker.com.Logic.SubUsersDAL;
import www.ZKXT.istartracker.com.Model.SetSubUsersModel;
import www.ZKXT.istartracker.com.Model.SubUsersModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.SysApplication;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * @Des (账号管理)
 */

public class PacketActivity extends AppCompatActivity {

    ///////////////////////////////////////// 布局ID ////////////////////////////////////////

    private ImageView    BackImageView;           //返回按钮
    private TextView     TitleText;               //标题
    private ListView     Packet_ListView;           //子账号列表
    private Dialog       progressDialog;           //进度条

    private Context context;

    /////////////////////////////////// 变量定义 /////////////////////////////////////

    private SharedPreferences globalVariablesp;  //存储

    /**
     * The adapter is built on this same list object, so rows are added in place and the adapter is
     * then notified; replacing the list would disconnect it from the adapter.
     */
    private List<SubUsersModel> subUsersModelList;       //子账号列表
    private PacketAdapter   packetAdapter;       //适配器



    private SetSubUsersModel  setSubUsersModel;
    private SubUsersDAL      subUsersDAL;
    /**
     * The dialog's cancel listener reads this field when it fires, so it always cancels the task
     * most recently assigned here.
     */
    private AsyncSubUsers    asyncSubUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_packet);


        context = this;
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);
        subUsersDAL = new SubUsersDAL();
        setSubUsersModel = new SetSubUsersModel();
        asyncSubUsers = new AsyncSubUsers();

        subUsersModelList = new ArrayList<>();

        // Missing keys give -1 and an empty token, which are sent to the request unchanged.
        setSubUsersModel.UserId = globalVariablesp.getInt("PacketID",-1);
        setSubUsersModel.Token =  globalVariablesp.getString("Access_Token","");

        getView();

        // Any other PacketFrom value takes the network branch.
        if("DeviceListHostFragment".equals(getIntent().getExtras().getString("PacketFrom"))){
            SubUsersModel sum = new SubUsersModel();
            sum.UserId = globalVariablesp.getInt("FirstID",-1);
            sum.Name = globalVariablesp.getString("FirstName","");
            sum.AccessToken = globalVariablesp.getString("FirstAccess_Token","");
            sum.SubUsersCount = 1;
            sum.UserType = globalVariablesp.getInt("FirstUserType",-1);
            subUsersModelList.add(sum);

            packetAdapter.notifyDataSetChanged();
            TitleText.setText(context.getResources().getString(R.string.Packet_FirstTitle));

        }else{

            TitleText.setText(context.getResources().getString(R.string.Packet_Title));

            // A new task is created before executing, because an AsyncTask instance can run only
            // once.
            asyncSubUsers = new AsyncSubUsers();
            asyncSubUsers.executeOnExecutor(Executors.newCachedThreadPool());
            progressDialog.show();
        }



    }
    /**
     * 初始化布局
     */
    private void getView(){

        // Cancelling the dialog cancels the task, and a cancelled AsyncTask skips onPostExecute,
        // so the list then stays empty.
        progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {


                asyncSubUsers.cancel(true);

            }
        });


        BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
        BackImageView.setImageResource(R.mipmap.title_return);
        BackImageView.setVisibility(View.VISIBLE);
        BackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        TitleText = (TextView) findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);


        Packet_ListView = (ListView) findViewById(R.id.Packet_ListView);
        packetAdapter = new PacketAdapter(context, subUsersModelList);
        Packet_ListView.setAdapter(packetAdapter);
        Packet_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position indexes subUsersModelList directly, which is the list the adapter
                // shows.
                Log.i("PacketActivity","UserID="+subUsersModelList.get(i).UserId);

                // Push is stopped before the account values are rewritten, and setPush runs only
                // after they are committed and the next screen is started.
                SysApplication.getInstance().stopJPush();

                // commit writes synchronously, so HomeMainActivity reads the new UserID and token;
                // From is set to "Packet".
                globalVariablesp.edit()
                        .putInt("UserID",subUsersModelList.get(i).UserId)
                        .putString("UserName",subUsersModelList.get(i).Name)
                        .putInt("UserType",subUsersModelList.get(i).UserType)
                        .putString("Access_Token",subUsersModelList.get(i).AccessToken)
                        .putString("From","Packet")
                        .commit();




                Intent intent =new Intent(context, HomeMainActivity.class);
                startActivity(intent);

                SysApplication.getInstance().setPush();

            }
        });

    }


    /**************************** 子账号列表 ********************************/
    class AsyncSubUsers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // onPostExecute reads its state from the instance created here, so both must use this
            // field.
            subUsersDAL = new SubUsersDAL();

            return subUsersDAL.SubUsers(setSubUsersModel);

        }

        @Override
        protected void onPostExecute(String result) {

            // "NetworkError" is the DAL's failure marker. For any other result, rows are appended
            // only when the DAL state equals State_0, and any other state leaves the list
            // unchanged.
            if ("NetworkError".equals(result)) {//网络错误


                Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();

            } else {

                if (subUsersDAL.returnState() == Constant.State_0) {

                    subUsersModelList.addAll(subUsersDAL.returnReturnSubUsersModel().Items);

                    packetAdapter.notifyDataSetChanged();

                }

            }

            // The dialog is dismissed on every path, whether the request succeeded, failed or
            // returned a bad state.
            progressDialog.dismiss();

        }

    }







}
