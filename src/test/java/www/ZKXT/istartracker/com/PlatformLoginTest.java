package www.ZKXT.istartracker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.StartApp;
import www.ZKXT.istartracker.com.Fragment.HomeMainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    @Test
    public void loginAgainstThePlatformOpensTheMapHome() {
        StartApp.startPlatform();
        Activity login = StartApp.launch();
        ((EditText) login.findViewById(R.id.Login_EMail)).setText("alice");
        ((EditText) login.findViewById(R.id.Login_Password)).setText("alice123");
        login.findViewById(R.id.Login_LoginBtn).performClick();

        Intent next = StartApp.waitForNextActivity(login);
        assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("UserID", -1));
        assertFalse(prefs.getString("Access_Token", "").isEmpty());
    }
}
