/*
 * Opens a fixed instructions page in a WebView with JavaScript, a wide viewport and overview zoom
 * enabled. The loading dialog is shown once before the first load and again at each page start,
 * and it is hidden when a page finishes. Cancelling the dialog only hides it, and the back button
 * closes the screen.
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

import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.SwipeBackActivity;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * Shows the instructions page in a WebView, with a loading dialog while pages load.
 */
public class ExplanationActivity extends SwipeBackActivity {
	private Context context;
	private WebView WebView;
	/**
	 * Fixed address, loaded once when the view is built.
	 */
	private String Url="http://help.tracker.example/Explain.html";
	private ImageView   main_title_button_left;
	private TextView    main_title_textview_left;
	 
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explanation);
		this.context=this;
		getView();
	}
	private void getView()
	{
        ToolsClass toolClass=new ToolsClass();
        progressDialog=toolClass.createLoadingDialog(ExplanationActivity.this, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        // The empty listener means a back press hides the dialog while the page keeps loading.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Shown before loadUrl so it is already visible when the first page starts.
        progressDialog.show();

		main_title_button_left=(ImageView)this.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.mipmap.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ExplanationActivity.this.finish();
				
			}
		});
		main_title_textview_left=(TextView)this.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.LeftMenu_Explanation));
		main_title_textview_left.setVisibility(View.VISIBLE);
		WebView=(WebView)this.findViewById(R.id.WebView);
		WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小  
        WebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小  
        // Setting a WebViewClient keeps link navigation inside this WebView, and each new page
        // re-shows the dialog through onPageStarted.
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
                // dismiss is wrapped so a failure while closing the dialog is printed and does not
                // stop the page callback.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

        });
        // Called after the client is set, so the first page's start and finish already reach the
        // dialog handlers.
        WebView.loadUrl(Url);

	}
}
