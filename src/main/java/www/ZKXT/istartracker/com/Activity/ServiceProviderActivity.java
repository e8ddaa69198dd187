/*
 * Shows the service provider details for the current login. The request is built from the stored
 * LoginType and token. Its Id is the stored FirstID for a user login and the stored DeviceID
 * otherwise. A background ServiceProviderDAL call fetches the details, and on success
 * onPostExecute copies the name, contact, phone and address into the labels. The version label is
 * filled locally in getView, so it shows even if the request fails.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Logic.ServiceProviderDAL;
import www.ZKXT.istartracker.com.Model.ServiceProviderModel;
import www.ZKXT.istartracker.com.Model.SetServiceProviderModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.SwipeBackActivity;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 服务商
 */
public class ServiceProviderActivity extends SwipeBackActivity {

    private TextView main_title_textview_left;
    private ImageView main_title_button_left;
    private TextView ServiceProvider_Version;
    private TextView ServiceProvider_Name;
    private TextView ServiceProvider_Contacts;
    private TextView ServiceProvider_Phone;
    private TextView ServiceProvider_Address;

    private Context  context;
    private SharedPreferences globalVariablesp;

    private ServiceProviderModel     serviceProviderModel;
    private SetServiceProviderModel  setServiceProviderModel;
    private ServiceProviderDAL       serviceProviderDAL;
    private AsyncServiceProvider     asyncServiceProvider;

    //进度条
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_service_provider);

        context = this;
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);

        setServiceProviderModel = new SetServiceProviderModel();
        serviceProviderDAL =       new ServiceProviderDAL();
        asyncServiceProvider =     new AsyncServiceProvider();
        serviceProviderModel =     new ServiceProviderModel();

        setServiceProviderModel.LoginType = globalVariablesp.getInt("LoginType",-1);
        setServiceProviderModel.Token =  globalVariablesp.getString("Access_Token","");
        // Only LoginType_User selects the user id; every other login type, including the -1
        // default, uses the device id. Both fall back to 0.
        if(globalVariablesp.getInt("LoginType",-1)== Constant.LoginType_User){//用户登录
            setServiceProviderModel.Id = globalVariablesp.getInt("FirstID",0);//用户ID
        }else{
            setServiceProviderModel.Id = globalVariablesp.getInt("DeviceID",0);//设备ID
        }



        // getView must run before the task starts, because onPostExecute writes to the labels and
        // dismisses the dialog it creates.
        getView();

        //请求数据
        asyncServiceProvider = new AsyncServiceProvider();
        // A new task instance is created and executed on its own cached thread pool.
        asyncServiceProvider.executeOnExecutor(Executors.newCachedThreadPool());
        progressDialog.show();

    }

    private void getView(){

        progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);

        // The listener does nothing, so cancelling only hides the dialog; the request still
        // completes and may fill the labels afterwards.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        progressDialog.show();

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
        main_title_textview_left.setText(context.getResources().getString(R.string.LeftMenu_ServiceProvider));
        main_title_textview_left.setVisibility(View.VISIBLE);

        ServiceProvider_Version = (TextView) findViewById(R.id.ServiceProvider_Version);
        ServiceProvider_Name = (TextView) findViewById(R.id.ServiceProvider_Name);
        ServiceProvider_Contacts = (TextView) findViewById(R.id.ServiceProvider_Contacts);
        ServiceProvider_Phone = (TextView) findViewById(R.id.ServiceProvider_Phone);
        ServiceProvider_Address = (TextView) findViewById(R.id.ServiceProvider_Address);

        // The version text comes from the installed app, not from the server response.
        ServiceProvider_Version.setText(new ToolsClass().getVersionName(context));



    }

    class AsyncServiceProvider extends AsyncTask<Integer, String, String> {

        @Override

        protected String doInBackground(Integer... integers) {

            // A fresh DAL is created per run; onPostExecute reads returnState and the model from
            // this same instance.
            serviceProviderDAL = new ServiceProviderDAL();
            return serviceProviderDAL.ServiceProvider(setServiceProviderModel);

        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("NetworkError")) { //网络错误

                Toast.makeText(context,context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();

            } else {

                // Labels are filled only when the state equals State_0; otherwise they keep their
                // layout text.
                if (serviceProviderDAL.returnState()== Constant.State_0) {


                    serviceProviderModel = serviceProviderDAL.returnServiceProviderModel();

                    ServiceProvider_Name.setText(serviceProviderModel.Username);
                    ServiceProvider_Contacts.setText(serviceProviderModel.FirstName);
                    ServiceProvider_Phone.setText(serviceProviderModel.CellPhone);
                    ServiceProvider_Address.setText(serviceProviderModel.Address);
                }


            }

            // Dismissed on every path, whether the result is a network error, a bad state or
            // success.
            progressDialog.dismiss();

        }

    }


}
