/*
 * Builds a static about screen in onCreate: the title bar's left button gets a return icon and
 * closes the activity, the left title shows the about caption, and two text views show the app's
 * label and a version line. Nothing on the screen is updated after onCreate.
 */
package www.ZKXT.istartracker.com.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.SwipeBackActivity;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * 关于
 * Shows the app's name and version.
 */
public class AboutActivity extends SwipeBackActivity {

    private TextView main_title_textview_left;
    private ImageView main_title_button_left;
    private TextView About_AppName;
    private TextView About_Version;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, because before it they
        // return null and the setText calls would fail.
        setContentView(R.layout.activity_about);

        context = this;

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
        main_title_textview_left.setText(context.getResources().getString(R.string.LeftMenu_About));
        main_title_textview_left.setVisibility(View.VISIBLE);

        About_AppName = (TextView) findViewById(R.id.About_AppName);
        // The name is the application label read through the package manager, not a string kept by
        // this screen.
        About_AppName.setText(getApplicationInfo().loadLabel(getPackageManager()));

        About_Version = (TextView) findViewById(R.id.About_Version);
        // The version line is the About_Version string resource followed directly by ToolsClass's
        // version name, with no separator added here.
        About_Version.setText(context.getResources().getString(R.string.About_Version)
                + new ToolsClass().getVersionName(context));
    }
}
