/*
 * Displays the stroke screen by inflating activity_stroke, holding no state and adding nothing to
 * the base activity.
 */
package www.ZKXT.istartracker.com.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import www.ZKXT.istartracker.com.R;

public class StrokeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke);
    }

}
