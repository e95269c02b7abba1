package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.MainMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserFunctionsActivityTest {

    @Test
    public void firstStartDownloadsListsThenShowsMainMenu() {
        UserFunctionsActivity activity = Screens.firstStart();

        DBHelper dbHelper = new DBHelper(activity);
        assertEquals(6, dbHelper.getCategories().size());
        assertTrue(dbHelper.getPlatforms().size() > 0);
        assertTrue(dbHelper.getSkills().size() > 0);
    }

    @Test
    public void resumeDuringDownloadStoresListsOnceAndShowsOneMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<UserFunctionsActivity> start =
                Robolectric.buildActivity(UserFunctionsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        start.pause().resume();
        Screens.popup(start.get(), "MainMenuPopUp");
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && !(d instanceof D4uProgressDialog)));
        assertEquals(1, start.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainMenuPopUp).count());
        assertEquals(6, new DBHelper(main).getCategories().size());
        assertTrue(new DBHelper(main).getSkills().size() > 0);
    }

    @Test
    public void lostNetworkShowsTimeoutAlertAndClosesProgress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.serverDown(main);
        Screens.started(main, UserFunctionsActivity.class);
        Screens.alert(main.getString(R.string.NetworkAlertMessage));
    }
}
