/*
 * Robolectric tests of where MainActivity goes when it starts. A fresh install stores the server
 * address in the session and starts UserFunctionsActivity. A stored log-in shows MainMenuPopUp in
 * place and starts nothing. The last test checks that resuming after a log-in adds the menu only
 * once.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.SynoRo.developers4u.PopUps.MainMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallStoresServerAndStartsUserFunctions() {
        // setup() runs create, start and resume, so the activity has already chosen its route by
        // the time get() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // This HttpPost session string is the one Screens.serverDown overwrites; creating a
        // MainActivity writes it back.
        assertEquals("https://www.jobsite.example/", DGSession.getSessionStr("HttpPost", activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFunctionsActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
    }

    @Test
    public void storedUserGetsMainMenuDirectly() throws Exception {
        Accounts.loggedIn("stored@example.com", "Can", "password1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idle the main looper so that posted work showing the popup runs before the fragment
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAfterLogInShowsOneMainMenuOnEachResume() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Take the start from the fresh-install route now, so the final assertNull sees only
        // starts that the resumes cause.
        assertNotNull(shadowOf(main.get()).getNextStartedActivity());
        Accounts.loggedIn("resumed@example.com", "Emp", "password1");

        // Two pause/resume rounds: a resume that re-added the menu each time would leave two
        // MainMenuPopUp fragments and fail the count of 1.
        for (int i = 0; i < 2; i++) {
            main.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainMenuPopUp).count());
    }
}
