/*
 * Shows a command page for the current device's model in a WebView, with the address built from
 * values in the globalVariablesp preferences. getView sets up the title bar and WebView, then,
 * only for a user login, asks getUrl for a model-specific address carrying user, device, language,
 * time zone and number parameters. A loading dialog is shown at start and whenever a page begins
 * loading, and is closed when a page finishes.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import www.ZKXT.istartracker.com.LogCook.LogCook;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.SwipeBackActivity;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 类说明：指令列表网页界面
 */
public class HtmlCommandListActivity extends SwipeBackActivity {

    private Context context;
    private WebView WebView;
    private ImageView main_title_button_left;
    private TextView main_title_textview_left;
    /**
     * Prefix only; getUrl appends the device model number and .html to it.
     */
    private String Url = "http://command.example/Command_";
    private Dialog progressDialog;
    private SharedPreferences globalVariablesp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_command_list);
        context = HtmlCommandListActivity.this;
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);
        getView();
    }

    private void getView() {

        ToolsClass tc = new ToolsClass();
        progressDialog = tc.createLoadingDialog(context, getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.show();

        main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
        main_title_button_left.setBackgroundResource(R.drawable.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
        main_title_textview_left.setText(context.getResources().getString(R.string.HtmlCommandList_Title));
        main_title_textview_left.setVisibility(View.VISIBLE);
        WebView = (WebView) findViewById(R.id.WebView);
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.getSettings().setUseWideViewPort(true);
        WebView.getSettings().setLoadWithOverviewMode(true);

        // LoginType defaults to 0. For any type other than Constant.LoginType_User, requsetUrl
        // stays empty and no model page address is built.
        int LoginType = globalVariablesp.getInt("LoginType", 0);
        String requsetUrl = "";
        Log.i("LoginType", "getLoginType" + LoginType);
        if (LoginType == Constant.LoginType_User) {
            int DeviceModel = globalVariablesp.getInt("DeviceModel", 0);
            Log.i("requsetUrl----getURL", "getURL" + DeviceModel);
            // UserID and DeviceID fall back to 0 when they are not stored.
            requsetUrl = getUrl(DeviceModel,
                    globalVariablesp.getInt("UserID", 0),
                    globalVariablesp.getInt("DeviceID", 0)
            );
        }
        /**
         * WebView页面的监听事件 在此处可监听到页面的加载时间 开始和结束的状态
         */
        WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reopens the dialog for each navigation, including links followed inside the
                // command page.
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

        });
        // Loading starts only after the client is set, so the first page's start and finish events
        // also drive the dialog.
        WebView.loadUrl(requsetUrl);
    }

    /**
     * 获取URL=地址字符串
     */
    private String getUrl(int DeviceModel, int UserID, int DeviceID) {
        String commandUrl;
        // For DeviceModel 5, UserID 12 and DeviceID 34 this gives the prefix followed by
        // 5.html?UserID=12&DeviceID=34&DeviceModel=5, then Language, TimeZone and Num values taken
        // from new ToolsClass instances. The DeviceModel query value is read again from
        // preferences rather than from the parameter; with the single caller both come from the
        // same key.
        commandUrl = Url + DeviceModel + ".html" + "?" +
                "UserID=" + UserID + "&" +
                "DeviceID=" + DeviceID + "&" +
                "DeviceModel=" + globalVariablesp.getInt("DeviceModel", 0) + "&" +
                "Language=" + new ToolsClass().GetLanguage() + "&" +
                "TimeZone=" + new ToolsClass().GetTimeZone() + "&" +
                "Num=" + new ToolsClass().generateNum(6);
        // The full address, including its query parameters, is written both to logcat and through
        // LogCook.
        Log.e("Test", commandUrl);
        LogCook.log(commandUrl);
        return commandUrl;
    }

}
