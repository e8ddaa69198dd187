/*
 * Shows the login screen, checks the account and password fields, and runs the login through
 * LoginDAL on a background AsyncTask while a loading dialog is shown. onCreate builds the helpers,
 * wires the views in getView and refills the fields from the globalVariablesp preferences saved by
 * earlier logins. Either button fills the shared loginModel and starts a fresh AsyncLogin. Its
 * onPostExecute reads the state left on the same loginDAL instance, then either writes the session
 * into globalVariablesp and opens HomeMainActivity, or shows a toast.
 */
package www.ZKXT.istartracker.com.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;
import www.ZKXT.istartracker.com.Logic.LoginDAL;
import www.ZKXT.istartracker.com.Model.LoginDeviceInfoModel;
import www.ZKXT.istartracker.com.Model.LoginModel;
import www.ZKXT.istartracker.com.Model.LoginUserInfoModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.SysApplication;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class LoginActivity extends AppCompatActivity {
	private Context context;
	// 账号
	private EditText Login_EMail;
	// 密码
	private EditText Login_Password;
	// 登录按钮
	private Button Login_LoginBtn;
	// 体验账号登录
	private RelativeLayout Login_Experience;
	//注册页面
	private RelativeLayout Login_Register;
	/**
	 * Replaced by a new instance on each login click, since an AsyncTask can run only once;
	 * cancelLogin cancels whichever instance is current.
	 */
	private AsyncLogin asyncLogin;
	// 存放全局变量的SharedPreferences
	private SharedPreferences globalVariablesp;
	private SysApplication sysApplication;
	/**
	 * Shared between the click handlers, which fill Name and Pass, and AsyncLogin, which passes it
	 * to LoginDAL.Login on the worker thread.
	 */
	private LoginModel loginModel;

	// 加载界面
	private Dialog progressDialog;

	/**
	 * Reassigned in doInBackground; onPostExecute reads returnState and the login type from that
	 * same instance, so its results belong to the latest run.
	 */
	private LoginDAL loginDAL;

	// Set on every loading dialog the login shows, so cancelling it stops the login task.
	private final DialogInterface.OnCancelListener cancelLogin = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialogInterface) {
			// With cancel, AsyncTask skips onPostExecute, so no toast, preference write or
			// navigation follows a cancelled login.
			asyncLogin.cancel(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		context = this;
		globalVariablesp = getSharedPreferences("globalVariablesp",
				Context.MODE_PRIVATE);
		globalVariablesp.edit().putBoolean("IsPolymerization", true).commit();


		sysApplication = new SysApplication();
		loginModel = new LoginModel();
		loginDAL = new LoginDAL();
		// Created before getView so cancelLogin has a task to cancel even before the first click.
		asyncLogin = new AsyncLogin();
		getView();
		// Must follow getView, which looks up the EditText fields this fills.
		LoadLoginInformation();
		// The check is strictly greater than O, so a device on API 26 itself gets no request;
		// request code 1 identifies it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.CAMERA,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			}, 1);
		}

	}

	private void getView() {

		ToolsClass tc = new ToolsClass();
		progressDialog = tc.createLoadingDialog(context, context.getResources()
				.getString(R.string.Login_Loding));
		// 可取消Dialog，取消时停止登录任务
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelLogin);
		Login_EMail = (EditText) findViewById(R.id.Login_EMail);
		Login_Password = (EditText) findViewById(R.id.Login_Password);

		Login_LoginBtn = (Button) findViewById(R.id.Login_LoginBtn);
		Login_LoginBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both fields are trimmed before the empty checks, so spaces alone count as empty,
				// and the account message wins when both are blank.
				if ("".equals(Login_EMail.getText().toString().trim()))
				{
					// 请输入账号
					Toast.makeText(context,
							R.string.Login_Account_Empty,
							Toast.LENGTH_SHORT).show();
				}
				else if ("".equals(Login_Password.getText().toString().trim()))
				{
					// 请输入密码
					Toast.makeText(context,
							R.string.Login_Password_Empty,
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					loginModel.Name = Login_EMail.getText().toString().trim();
					loginModel.Pass = Login_Password.getText().toString().trim();
					// The trimmed values go to loginModel but the untrimmed text is stored, and
					// LoadLoginInformation restores it next start; it is saved before the result
					// is known, so failed credentials are kept too.
					globalVariablesp
							.edit()
							.putString("LoginAccount",
									Login_EMail.getText().toString())
							.putString("LoginPassword",
									Login_Password.getText().toString()).commit();
					asyncLogin = new AsyncLogin();
					// Each click makes a new cached thread pool to run the task on.
					asyncLogin.executeOnExecutor(Executors.newCachedThreadPool());

					ToolsClass tc = new ToolsClass();
					// A new dialog replaces the one from getView; onPostExecute dismisses
					// whichever one progressDialog holds when it finishes.
					progressDialog = tc.createLoadingDialog(context, context
							.getResources().getString(R.string.Login_Loding));
					progressDialog.setOnCancelListener(cancelLogin);
					progressDialog.show();
				}
			}
		});

		// 体验账号登录
		Login_Experience = findViewById(R.id.Login_Experience);
		Login_Experience.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Fixed credentials skip the field checks and are not written to the stored
				// account, so the saved fields stay as they were.
				loginModel.Name = "demo";
				loginModel.Pass = "123456";

				asyncLogin = new AsyncLogin();
				asyncLogin.executeOnExecutor(Executors.newCachedThreadPool());

				ToolsClass tc = new ToolsClass();
				progressDialog = tc.createLoadingDialog(context, context
						.getResources().getString(R.string.Login_Loding));
				progressDialog.setOnCancelListener(cancelLogin);
				progressDialog.show();
			}
		});

	}

	// 加载登陆信息
	public void LoadLoginInformation() {
		// The empty-string defaults leave both fields blank on first start.
		Login_EMail.setText(globalVariablesp.getString("LoginAccount",
				""));
		Login_Password.setText(globalVariablesp.getString(
				"LoginPassword", ""));
	}

	// 登陆
	class AsyncLogin extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			loginDAL = new LoginDAL();
			// Runs on the pool thread; the returned string is only compared with NetworkError, and
			// every other outcome is read from loginDAL's state.
			return loginDAL.Login(loginModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if ("NetworkError".equals(result)) {
				Toast.makeText(context, R.string.app_NetworkError,
						Toast.LENGTH_SHORT).show();
			} else {
				// Any state other than State_0, State_1000 or State_1004 falls through to the
				// generic failure toast.
				if (loginDAL.returnState() == Constant.State_0) {
					// 保存登陆信息
					if (loginDAL.returnloginType() == Constant.LoginType_User) {
						try {
							LoginUserInfoModel loginUserInfoModel = loginDAL
									.returnLoginUserInfoModel();
							// The First keys get the same user id, name and type as the current
							// ones.
							globalVariablesp
									.edit()
									.putInt("UserID",
											loginUserInfoModel.Item.UserId)
									.putString("UserName",
											loginUserInfoModel.Item.Username)
									.putString("LoginName",
											loginUserInfoModel.Item.LoginName)
									.putString("UserHeadImage",
											loginUserInfoModel.Item.Avatar)
									.putString("AppDownloadURL",
											loginUserInfoModel.Item.CodeUrl)
									.putString("UserEmail",
											loginUserInfoModel.Item.Email)
									.putString("TimeZone",
											loginUserInfoModel.Item.Timezone)
									.putInt("DeviceCount",
											loginUserInfoModel.Item.DeviceCount)
									.putInt("FirstID",
											loginUserInfoModel.Item.UserId)
									.putString("FirstName",
											loginUserInfoModel.Item.Username)
									.putInt("UserType",
											loginUserInfoModel.Item.UserType)
									.putInt("FirstUserType",
											loginUserInfoModel.Item.UserType)
									.commit();
						} catch (Exception e) {
							// A failure while saving only prints the trace; the login still goes
							// on to the main screen.
							e.printStackTrace();
						}
					} else if (loginDAL.returnloginType() == Constant.LoginType_Device) {
						try {
							LoginDeviceInfoModel loginDeviceInfoModel = loginDAL
									.returnLoginDeviceInfoModel();
							globalVariablesp
									.edit()
									.putInt("DeviceID",
											loginDeviceInfoModel.Item.DeviceId)
									.putString("DeviceName",
											loginDeviceInfoModel.Item.DeviceName)
									.putString("LoginName",
											loginDeviceInfoModel.Item.LoginName)
									.putString("TimeZone",
											loginDeviceInfoModel.Item.Timezone)
									.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 保存账号信息
					try {
						// Access_Token and FirstAccess_Token both receive the same token;
						// ThirdType is reset to -1 and From to empty.
						globalVariablesp
								.edit()
								.putInt("LoginType",
										loginDAL.returnloginType())
								.putString("Access_Token",
										loginDAL.returnAccessToken())
								.putBoolean("LoginSuccess", true)
								.putInt("ThirdType", -1)
								.putString("From", "")
								.putString("FirstAccess_Token",
										loginDAL.returnAccessToken())
								.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Called on the instance from getInstance, not on the sysApplication field
					// created in onCreate.
					SysApplication.getInstance().setPush();
					// 打开主界面
					Intent intent = new Intent(context,
							HomeMainActivity.class);
					startActivity(intent);
					// finish removes the login screen from the back stack, so Back from the main
					// screen does not return here.
					finish();
				}
				// 账户不存在
				else if (loginDAL.returnState() == Constant.State_1000) {
					// 账号不存在
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Login_AccountDoesNotExist),
							Toast.LENGTH_SHORT).show();
				}
				// 密码错误
				else if (loginDAL.returnState() == Constant.State_1004) {
					// 密码错误
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Login_PasswordError),
							Toast.LENGTH_SHORT).show();
				} else {
					// 登录失败
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Login_Failure),
							Toast.LENGTH_SHORT).show();
				}

			}
			// Reached for every result, including after finish on success.
			progressDialog.dismiss();
		}
	}

}
