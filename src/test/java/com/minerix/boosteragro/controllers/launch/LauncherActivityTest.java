/*
 * Checks with Robolectric that a freshly set-up LauncherActivity shows its login and register
 * buttons and the container holding them.
 */
package com.minerix.boosteragro.controllers.launch;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.minerix.boosteragro.AppTestBase;
import com.minerix.boosteragro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherActivityTest extends AppTestBase {

    @Test
    public void withNoStoredUserTheLoginAndRegisterButtonsShow() {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // before the checks.
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SA_login_register_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SA_login_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.SA_register_button).getVisibility());
    }
}
