package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UserFunctions.NewUserActivity;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuPopUpTest {

    @Test
    public void menuOpensLogInNewUserAboutAndHelp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UserFunctionsActivity activity = Robolectric.buildActivity(UserFunctionsActivity.class).setup().get();
        Screens.waitFor("main menu", () -> activity.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp") != null);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp");

        menu.getView().findViewById(R.id.ImgBtnMainMenuAbout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));

        menu.getView().findViewById(R.id.ImgBtnMainMenuHelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HelpPopUp");
        assertEquals(activity.getString(R.string.HelpMainMenuPopUpHelp),
                ((TextView) help.getView().findViewById(R.id.LblMainHelp)).getText().toString());

        menu.getView().findViewById(R.id.ImgBtnMainMenuNewUser).performClick();
        assertEquals(NewUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInButtonStartsLogIn() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UserFunctionsActivity activity = Robolectric.buildActivity(UserFunctionsActivity.class).setup().get();
        Screens.waitFor("main menu", () -> activity.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp") != null);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp");

        menu.getView().findViewById(R.id.ImgBtnMainMenuLogIn).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
