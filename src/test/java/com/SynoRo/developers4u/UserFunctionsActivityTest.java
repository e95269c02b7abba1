package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
