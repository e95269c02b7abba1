package com.SynoRo.developers4u;

import static org.junit.Assert.assertTrue;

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

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the jobs that start behind the log-in: a first start that downloads the lists,
 * then an account made on the stand-in server and stored locally as logged in; and the app's own
 * requests to the stand-in for the data that a test needs there.
 */
public final class Accounts {

    /** Categories as the screens send them: Bespoke and Mobile ticked. */
    static final String CATS = "{\"ChkBespoke\":1,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":1,\"ChkOpenSrc\":0,\"ChkWepApp\":0}";

    private Accounts() {
    }

    /** Starts the app with no stored user, signs up the user on the stand-in and stores it as the local user ; may be called again. */
    public static UserObject loggedIn(String username, String realm, String password) throws Exception {
        // Removing the stored user makes firstStart behave as a first install, which is what lets
        // loggedIn run again in one test.
        new DBHelper(RuntimeEnvironment.getApplication()).deleteUser();
        UserFunctionsActivity start = Screens.firstStart();

        int id = signUp(username, realm, password);
        // Takes the server's getLastUpdated value, the one LogInActivityTest compares the stored
        // date against after a sync.
        UserObject user = new UserObject(id, username, realm, password, "", "2026-01-01 00:00:00",
                request("getLastUpdated.php").getStringFromOnlineSource());
        new DBHelper(start).newUser(user);
        return user;
    }

    /** Makes the account on the stand-in only (secret question "Pet", answer "rex") and logs it in; returns its id. */
    public static int signUp(String username, String realm, String password) throws Exception {
        // The hash input is the lowercased user name, the realm and the password joined by colons:
        // "Bob", "Can", "pw" gives "bob:Can:pw". newAcc and login must get the same value.
        String pcreds = HexMD5.getMD5Str(username.toLowerCase() + ":" + realm + ":" + password);
        String created = request("newAcc.php", "TxtUN", username, "Realm", realm, "PCREDS", pcreds,
                "TxtQ", "Pet", "TxtA", HexMD5.getMD5Str("pet:rex")).getStringFromOnlineSource();
        // Any reply starting with C or E is accepted, but the login call below must still return
        // an id above zero.
        assertTrue(created, created.startsWith("C") || created.startsWith("E"));
        int id = request("login.php", "TxtUN", username, "Realm", realm, "PCREDS", pcreds).getIntFromOnlineSource();
        assertTrue(id > 0);
        return id;
    }

    /** A candidate whose contact details and skills are stored on the stand-in, as its screens send them. */
    static int candidate(String username, String firstName, String word) throws Exception {
        // Always the Can realm with a fixed password. The returned id keys both profile requests
        // below.
        int id = loggedIn(username, "Can", "password9").getID();
        request("canProfile.php", "ID", "" + id, "FN", firstName, "LN", "Candidate", "Email", firstName.toLowerCase() + "@example.com",
                "StreetAddr", "1 High Street", "CtyCnty", "Kent", "PostCode", "ME1 1AA", "SrchPCode", "ME1", "PhonNo", "01234 567890", "AltNo", "")
                .getStringFromOnlineSource();
        request("canSkill.php", "ID", "" + id, "TxtSkills", "Java,SQL", "ChkCntrls", CATS, "TxtPlatforms", "Android,Linux",
                "TxtQualifications", "BSc Computing", "TxtDemo", "https://demo.example/" + firstName.toLowerCase(), "TxtCanEssay", "I build " + word + " apps")
                .getStringFromOnlineSource();
        return id;
    }

    /** The app's request name.php to the stand-in, with the form fields given as name, value, name, value... */
    public static OnlineDataGeneric request(String name, String... pairs) throws Exception {
        // name is appended to the HttpPost session value with no separator added.
        URI uri = new URI(DGSession.getSessionStr("HttpPost", RuntimeEnvironment.getApplication()) + name);
        if (pairs.length == 0) {
            return new OnlineDataGeneric(uri); // the app sends no body then
        }
        List<NameValuePair> params = new ArrayList<>();
        // pairs is read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new NameValuePair(pairs[i], pairs[i + 1]));
        }
        return new OnlineDataGeneric(uri, params);
    }
}
