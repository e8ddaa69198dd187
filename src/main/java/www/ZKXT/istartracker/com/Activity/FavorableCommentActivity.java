/*
 * Opens a fixed rating page in a WebView, with JavaScript, window opening, a wide viewport and
 * overview zoom enabled. The loading dialog follows page loads: it is shown before the first load,
 * re-shown by onPageStarted and hidden by onPageFinished. It extends AppCompatActivity directly
 * rather than the app's swipe-back base, and its back button simply finishes.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class FavorableCommentActivity extends AppCompatActivity {
	private Context context;
	private WebView WebView;
	/**
	 * Fixed page address, loaded once from getView.
	 */
	private String Url="http://203.0.113.10:8081/Praise.html";
	private ImageView   main_title_button_left;
	private TextView    main_title_textview_left;
	 
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorable_comment);
		this.context=this;
		getView();
	}
     private void getView()
    {
        ToolsClass toolClass=new ToolsClass();
        progressDialog=toolClass.createLoadingDialog(FavorableCommentActivity.this, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Displayed before any page starts, so the screen shows progress from the moment it opens.
        progressDialog.show();

        main_title_button_left=(ImageView)this.findViewById(R.id.main_title_button_left);
        main_title_button_left.setBackgroundResource(R.mipmap.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FavorableCommentActivity.this.finish();

            }
        });
        main_title_textview_left=(TextView)this.findViewById(R.id.main_title_textview_left);
        main_title_textview_left.setText(context.getResources().getString(R.string.LeftMenu_FavorableComment));
        main_title_textview_left.setVisibility(View.VISIBLE);
        WebView=(WebView)this.findViewById(R.id.WebView);
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        WebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // Because a client is installed, links open inside this WebView, and every page start
        // shows the dialog again.
        WebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // A failure while closing the dialog is printed rather than thrown out of the
                // WebView callback.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

        });
        // Starts the load only after the client is attached, so the first page also drives the
        // dialog.
        WebView.loadUrl(Url);

    }

}
