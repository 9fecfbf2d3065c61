/*
 * Checks that the app's launcher intent points at LoginActivity. It then builds that activity from
 * the same intent and checks that it shows the email and password fields and a sign-in button
 * labelled with the login_button_string resource.
 */
package com.dravemex.exhibitor;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dravemex.exhibitor.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensTheSignInForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dravemex.exhibitor");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // The activity is built from the launcher intent itself, so any extras or flags it carries
        // reach the activity just as on a real launch.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertNotNull(activity.<EditText>findViewById(R.id.input_email));
        assertNotNull(activity.<EditText>findViewById(R.id.input_password));
        assertEquals(activity.getString(R.string.login_button_string),
                activity.<Button>findViewById(R.id.login_button).getText().toString());
    }
}
