/*
 * Shows a fixed help page in a WebView, with a loading dialog covering the screen while it opens
 * and during every page load inside it.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 *
 *  说明：常见问题界面
 *
 */
public class HelpActivity extends AppCompatActivity {

    private Context context;
    private WebView WebView;
    private ImageView main_title_button_left;
    private TextView main_title_textview_left;
    /**
     * Loaded once at the end of getView; because a WebViewClient is set, pages reached from it
     * open inside this same WebView.
     */
    private String Url = "http://help.example/Help.html";
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        context = HelpActivity.this;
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
        // Shown before loading starts so the screen stays covered until the first onPageFinished
        // dismisses it.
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
        main_title_textview_left.setText(context.getResources().getString(R.string.LeftMenu_Help));
        main_title_textview_left.setVisibility(View.VISIBLE);
        WebView = (WebView) findViewById(R.id.WebView);
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.getSettings().setUseWideViewPort(true);
        WebView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every visit fetch the page from the network instead of using a
        // cached copy.
        WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        /**
         * WebView页面的监听事件 在此处可监听到页面的加载时间 开始和结束的状态
         */
        WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown again for every navigation, including links tapped inside the page; each
                // one is closed by the matching onPageFinished.
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Dismiss is wrapped so that any exception it throws is printed instead of
                    // escaping the callback.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }


        });
        WebView.loadUrl(Url);
        Log.i("Url", "Url=" + Url);
    }
}
