/*
 * Shows a trip page for the current device and a chosen day inside a WebView. getView shows a
 * loading dialog, sets up the title bar with today's date and a date-picker button, then builds
 * the request from login type, ids, serial number and the centre title's date, and loads it. The
 * WebViewClient shows the dialog when each page starts and dismisses it when the page finishes.
 * Picking a day rewrites the centre title and reloads the page, because getUrl takes its date from
 * that text.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.TimePicker_PopView;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

//行程WebView展示
public class StrokeWebViewActivity extends AppCompatActivity {
    /**
     * Ends with "?" so getUrl can append the query pairs directly.
     */
    private String Url="https://203.0.113.10:8050/OBDAPPHtml/html/MapTrip.html?";
    /**
     * Stays empty when the stored LoginType matches neither login constant, since neither branch
     * assigns it.
     */
    private String requestUrl="";
    private WebView WebView;
    private SharedPreferences globalVariablesp;
    private Dialog progressDialog;
    private Context context;
    private TimePicker_PopView timePicker_PopView;
    private ImageView BackImageView,RightImageView;
    private TextView TitleText,TimeText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke_web_view);
        context=this;
        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);
        getView();
    }
    public void getView(){
        // Shown before any page starts loading, so it covers the setup as well as the first page.
        progressDialog= new ToolsClass().createLoadingDialog(context,context.getResources().getString(R.string.app_Loding));
        // Cancelable with an empty listener, so the back key closes only the dialog and loading
        // continues.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        progressDialog.show();
        BackImageView=(ImageView) findViewById(R.id.main_title_button_left);
        BackImageView.setImageResource(R.mipmap.title_return);
        BackImageView.setVisibility(View.VISIBLE);
        BackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleText=(TextView)findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);
        TitleText.setText(context.getResources().getString(R.string.Stroke_Title));
        TimeText= (TextView) findViewById(R.id.main_title_textview_center);
        TimeText.setVisibility(View.VISIBLE);
        // Keeps the text before the first space of getCurrentTime; this must be set before getUrl
        // below, which reads the date from this view.
        TimeText.setText(new ToolsClass().getCurrentTime().split(" ")[0]);
        RightImageView=(ImageView) findViewById(R.id.main_title_button_right);
        RightImageView.setImageResource(R.mipmap.title_time);
        RightImageView.setVisibility(View.VISIBLE);
        RightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date in yyyy-MM-dd form, regardless of the date
                // currently shown.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());
                timePicker_PopView=new TimePicker_PopView(StrokeWebViewActivity.this,sdf.format(date));
                //显示窗口
                timePicker_PopView.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
                //弹窗关闭后按所选日期重新加载行程页面
                timePicker_PopView.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        // An empty or missing "DatePickerTime" leaves the title and page
                        // unchanged.
                        if (globalVariablesp.getString("DatePickerTime","").equals("") == false){
                            try {
                                // When DateCompare returns true for the picked date against the
                                // current time, only the app_ExceedDay toast is shown and nothing
                                // reloads.
                                if (new ToolsClass().DateCompare(globalVariablesp.getString("DatePickerTime", ""), new ToolsClass().getCurrentTime())) {
                                    Toast.makeText(context, context.getResources().getString(R.string.app_ExceedDay), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The title has to be updated before getUrl runs, because
                                    // CheckDate is read from it.
                                    TimeText.setText(globalVariablesp.getString("DatePickerTime", ""));
                                    // User logins send their stored UserID, while device logins
                                    // send 0, as in the first load.
                                    if(globalVariablesp.getInt("LoginType",0)==Constant.LoginType_User){
                                        requestUrl = getUrl(globalVariablesp.getInt("UserID", 0), globalVariablesp.getInt("DeviceID", 0));
                                    }else if(globalVariablesp.getInt("LoginType",0)==Constant.LoginType_Device){
                                        requestUrl = getUrl(0, globalVariablesp.getInt("DeviceID", 0));
                                    }
                                    // A failure in clearFormData is only logged, so the reload
                                    // still happens.
                                    try {
                                        WebView.clearFormData();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    WebView.loadUrl(requestUrl);
                                }
                            } catch (Exception e) {
                                // Any exception in this handler is logged and dropped, leaving the
                                // previous page shown.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });


        // Built after TimeText holds today's date, so the first request asks for today.
        if(globalVariablesp.getInt("LoginType",0)==Constant.LoginType_User){
            requestUrl = getUrl(globalVariablesp.getInt("UserID", 0), globalVariablesp.getInt("DeviceID", 0));
        }else if(globalVariablesp.getInt("LoginType",0)==Constant.LoginType_Device){
            requestUrl = getUrl(0, globalVariablesp.getInt("DeviceID", 0));
        }
        WebView=(WebView) findViewById(R.id.WebView);
        // The trip page needs JavaScript, and scripts may also open windows on their own.
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport plus overview mode scale the page to fit the screen width.
        WebView.getSettings().setUseWideViewPort(true);
        WebView.getSettings().setLoadWithOverviewMode(true);
        WebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every load, including reloads after a date change, so the dialog
                // reappears each time.
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Wrapped so that a failing dismiss does not stop the rest of the callback.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPageFinished(view, url);
            }


        });

        WebView.loadUrl(requestUrl);
    }

    private String getUrl(int UserID,int DeviceID){
        // For UserID 5 and DeviceID 12 this appends "UserID=5&DeviceID=12&IMEI=" followed by the
        // stored serial, then "&CheckDate=" followed by the trimmed centre title text; the serial
        // is empty when not stored.
        String result=Url+"UserID=" + UserID+"&DeviceID=" + DeviceID+"&IMEI="+globalVariablesp.getString("SerialNumber","")+"&CheckDate="+TimeText.getText().toString().trim();
        Log.i("Test",result);
        return result;
    }
}
