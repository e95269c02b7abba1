package com.SynoRo.developers4u;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.HexMD5;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper for the jobs that start behind the log-in: a first start that downloads the lists,
 * then an account made on the stand-in server and stored locally as logged in.
 */
public final class Accounts {

    private Accounts() {
    }

    /** Signs up and logs in the user on the stand-in server and stores it as the app's local user. */
    public static UserObject loggedIn(String username, String realm, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserFunctionsActivity start = Robolectric.buildActivity(UserFunctionsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.waitFor("the lists", () -> start.getSupportFragmentManager().findFragmentByTag("MainMenuPopUp") != null);

        String pcreds = HexMD5.getMD5Str(username.toLowerCase() + ":" + realm + ":" + password);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("TxtUN", username));
        params.add(new NameValuePair("Realm", realm));
        params.add(new NameValuePair("PCREDS", pcreds));
        params.add(new NameValuePair("TxtQ", "Pet"));
        params.add(new NameValuePair("TxtA", HexMD5.getMD5Str("pet:rex")));
        String created = new OnlineDataGeneric(uri(start, "newAcc.php"), params).getStringFromOnlineSource();
        assertTrue(created, created.startsWith("C") || created.startsWith("E"));
        int id = new OnlineDataGeneric(uri(start, "login.php"), params.subList(0, 3)).getIntFromOnlineSource();
        assertTrue(id > 0);

        UserObject user = new UserObject(id, username, realm, password, "", "2026-01-01 00:00:00",
                new OnlineDataGeneric(uri(start, "getLastUpdated.php")).getStringFromOnlineSource());
        new DBHelper(start).newUser(user);
        return user;
    }

    private static URI uri(Context context, String name) throws Exception {
        return new URI(DGSession.getSessionStr("HttpPost", context) + name);
    }
}
