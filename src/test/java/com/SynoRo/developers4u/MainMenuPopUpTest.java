/*
 * Robolectric tests of the main menu popup's buttons, and of the role menus surviving an activity
 * recreation. Screens helpers reach each menu and wait on the main looper until a fragment under
 * the given tag has a view. The tests then press image buttons and check for the tagged popup or
 * for the class of the started activity.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UserFunctions.NewUserActivity;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuPopUpTest {

    @Test
    public void menuOpensLogInNewUserAboutAndHelp() {
        UserFunctionsActivity activity = Screens.firstStart();
        // Screens.popup polls for up to 20 seconds until the fragment exists and has a view, and
        // fails the test otherwise.
        View menu = Screens.popup(activity, "MainMenuPopUp");

        menu.findViewById(R.id.ImgBtnMainMenuAbout).performClick();
        // About and Help open as fragments, so the looper must run before the tag lookup finds
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));

        menu.findViewById(R.id.ImgBtnMainMenuHelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.HelpMainMenuPopUpHelp), Screens.text(Screens.popup(activity, "HelpPopUp"), R.id.LblMainHelp));

        // New User starts an activity instead of a popup, so the check reads the intent recorded
        // by the shadow, not the fragment manager.
        menu.findViewById(R.id.ImgBtnMainMenuNewUser).performClick();
        assertEquals(NewUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInButtonStartsLogIn() {
        UserFunctionsActivity activity = Screens.firstStart();
        View menu = Screens.popup(activity, "MainMenuPopUp");

        menu.findViewById(R.id.ImgBtnMainMenuLogIn).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menusStayUpOnARotation() throws Exception {
        Accounts.loggedIn("menu-rotate@example.com", "Can", "password1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.popup(main.get(), "MainMenuPopUp");
        // Keep the instance from before recreation: recreate() replaces main.get(), and this old
        // one must not be finishing.
        MainActivity rotated = main.get();
        main.recreate();
        assertFalse(rotated.isFinishing());

        for (DialogFragment menu : new DialogFragment[] {new CandidateMenuPopUp(), new EmployerMenuPopUp()}) {
            ActivityController<LogInActivity> logIn = Robolectric.buildActivity(LogInActivity.class).setup();
            String tag = menu.getClass().getSimpleName();
            // It is shown under its simple class name, the same tag Screens.fromLogIn uses, so
            // popup() can find the fragment again after recreation restores it.
            menu.show(logIn.get().getSupportFragmentManager(), tag);
            Screens.popup(logIn.get(), tag);
            logIn.recreate();
            // The tag is the failure message, so a failure names the menu that started an activity
            // on recreation.
            assertNull(tag, shadowOf(logIn.get()).getNextStartedActivity());
            assertNotNull(Screens.popup(logIn.get(), tag));
        }
    }
}
