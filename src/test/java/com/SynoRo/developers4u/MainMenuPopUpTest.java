package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UserFunctions.NewUserActivity;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuPopUpTest {

    @Test
    public void menuOpensLogInNewUserAboutAndHelp() {
        UserFunctionsActivity activity = Screens.firstStart();
        View menu = Screens.popup(activity, "MainMenuPopUp");

        menu.findViewById(R.id.ImgBtnMainMenuAbout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));

        menu.findViewById(R.id.ImgBtnMainMenuHelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.HelpMainMenuPopUpHelp), Screens.text(Screens.popup(activity, "HelpPopUp"), R.id.LblMainHelp));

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
}
