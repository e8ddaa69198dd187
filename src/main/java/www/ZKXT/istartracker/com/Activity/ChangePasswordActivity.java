/*
 * Lets a logged-in user or device change its password and then forces a new login. onCreate builds
 * one request model from the globalVariablesp preferences, choosing the Id by the stored
 * LoginType. The button handler validates the three fields; when they pass, it starts
 * AsyncTaskChangePassword and shows the loading dialog. The task copies the passwords into the
 * model and calls ChangePasswordDAL, and onPostExecute picks a message by the returned state. On
 * success it clears the saved password, closes this screen and the personal centre, and opens
 * LoginActivity.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Logic.ChangePasswordDAL;
import www.ZKXT.istartracker.com.Model.ChangePasswordRequestModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends AppCompatActivity {
    private Context context;
    private ImageView BackImageView;
    private TextView TitleText;
    private SharedPreferences globalVariablesp;
    private Dialog progressDialog;
    /*
    修改密码相关类
     */
    private ChangePasswordDAL changePasswordDAL;
    private ChangePasswordRequestModel changePasswordRequestModel;
    private AsyncTaskChangePassword asyncTaskChangePassword;//提交修改密码的AsycnTask
    /*
    控件
     */
    private EditText OldPassword_EditText;//原始密码输入框
    private EditText NewPassword_EditText;//新密码输入框
    private EditText ConfirmPassword_EditText;//确认密码输入框
    private Button ChangePassword_Button;//修改密码按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        this.context = this;
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);
        asyncTaskChangePassword = new AsyncTaskChangePassword();
        changePasswordRequestModel=new ChangePasswordRequestModel();
        // LoginType is sent as stored and also picks the Id: UserID for a user login, DeviceID for
        // a device login; for any other type Id is not set here, and missing keys read as -1.
        changePasswordRequestModel.LoginType=globalVariablesp.getInt("LoginType",-1);
        if (globalVariablesp.getInt("LoginType",-1)==Constant.LoginType_User)
        {//如果是用户登录
            changePasswordRequestModel.Id=globalVariablesp.getInt("UserID",-1);

        }
        else if (globalVariablesp.getInt("LoginType",-1)==Constant.LoginType_Device)
        {//如果是设备登录
            changePasswordRequestModel.Id=globalVariablesp.getInt("DeviceID",-1);
        }
        // The token is read once at creation, so a token changed elsewhere while this screen is
        // open is not picked up.
        changePasswordRequestModel.Token=globalVariablesp.getString("Access_Token","");
        changePasswordDAL=new ChangePasswordDAL();
        getView();
    }

    public void getView() {
        ToolsClass tc = new ToolsClass();
        progressDialog = tc.createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        // Cancelling the dialog, for example with back, cancels the running task; a cancelled
        // AsyncTask skips onPostExecute, so no message appears and no navigation happens.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                asyncTaskChangePassword.cancel(true);
            }
        });
        this.BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
        this.BackImageView.setImageResource(R.mipmap.title_return);
        this.BackImageView.setVisibility(View.VISIBLE);
        this.BackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.TitleText = (TextView) findViewById(R.id.main_title_textview_left);
        this.TitleText.setVisibility(View.VISIBLE);
        this.TitleText.setText(context.getResources().getString(R.string.ChangePassword_Title));//修改密码
        this.ChangePassword_Button = findViewById(R.id.ChangePassword_Button);//按钮
        this.ChangePassword_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first failure is reported; all compare
                // trimmed text, so a field of spaces counts as empty, and a new password of "abc "
                // matches a confirmation of "abc".
                if ("".equals(OldPassword_EditText.getText().toString().trim())) {//原始密码为空
                    Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_OldPasswordEmpty), Toast.LENGTH_SHORT).show();//原始密码不能为空
                } else if ("".equals(NewPassword_EditText.getText().toString().trim())) {//新密码为空
                    Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_NewPasswordEmpty), Toast.LENGTH_SHORT).show();//新密码不能为空
                } else if ("".equals(ConfirmPassword_EditText.getText().toString().trim())) {//重复密码为空
                    Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ConfirmPasswordEmpty), Toast.LENGTH_SHORT).show();//确认密码不能为空
                }
                else if (!NewPassword_EditText.getText().toString().trim().equals(ConfirmPassword_EditText.getText().toString().trim())) {//两次密码不一致
                    Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ConfirmPasswordError), Toast.LENGTH_SHORT).show();
                    //确认密码与新密码不一致
                }else {
                    // A new task is built for each submit because an AsyncTask instance can
                    // execute only once; it runs on a fresh cached pool rather than the default
                    // serial executor.
                    asyncTaskChangePassword = new AsyncTaskChangePassword();
                    asyncTaskChangePassword.executeOnExecutor(Executors.newCachedThreadPool());

                    progressDialog.show();//显示菊花
                }
            }
        });
        // These views are looked up after the click listener is set; the listener reads them only
        // when clicked, which is after getView has returned.
        this.OldPassword_EditText=(EditText)findViewById(R.id.OldPassword_EditText);
        this.NewPassword_EditText=(EditText)findViewById(R.id.NewPassword_EditText);
        this.ConfirmPassword_EditText=(EditText)findViewById(R.id.ConfirmPassword_EditText);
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

        super.onResume();
    }

    /**
     * 提交修改密码
     */
    class AsyncTaskChangePassword extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // A new DAL is made for each run, and onPostExecute reads returnState from this field,
            // so the state it sees is the latest run's.
            changePasswordDAL=new ChangePasswordDAL();
            // The passwords are read when the task runs. The old one is sent as typed; the new one
            // is trimmed, as in the checks and as the login sends it.
            changePasswordRequestModel.OldPass=OldPassword_EditText.getText().toString();
            changePasswordRequestModel.NewPass=NewPassword_EditText.getText().toString().trim();
            return changePasswordDAL.ChangePassword(changePasswordRequestModel);

        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so the dialog closes on every outcome below.
            progressDialog.dismiss();//隐藏菊花
            if (!result.equals("NetworkError")) {

                if (changePasswordDAL.returnState() == Constant.State_0) {//操作成功
                    // commit writes synchronously, so these values are stored before LoginActivity
                    // starts and reads them.
                    globalVariablesp.edit().putString("LoginPassword", "").putBoolean("LoginSuccess", false).commit();//密码清空，是否保存密码为false
                    // Closes the personal centre through its static instance, so backing out of
                    // the login screen does not return to it.
                    PersonalCenterActivity.instance.finish();//关闭个人中心界面
                    finish();//关闭本界面
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);//跳转登录界面
                    Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ChangePasswordSuccess), Toast.LENGTH_SHORT).show();

                } else if (changePasswordDAL.returnState() == Constant.State_1004) {//原始密码错误
                    Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_OldPasswordError), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ChangePasswordFail), Toast.LENGTH_SHORT).show();
                }
            } else {
                // After a network error the fields stay filled, so the same values can be sent
                // again.
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
