/*
 * Robolectric tests of account creation on NewUserActivity. open() builds MainActivity first, so
 * the session holds the server address, and then builds the screen. fill() sets all five fields,
 * and each test presses Create Account and waits for the alert that follows. The tests cover each
 * field check, a new employer reaching the employer menu, a refused duplicate, two accounts in a
 * row, and a request that cannot reach the server.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.UserFunctions.NewUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewUserActivityTest {

    /**
     * Set by open(); fill(), create() and the tests read views from it, so open() must come first
     * in each test.
     */
    private NewUserActivity activity;

    @Test
    public void eachCheckShowsItsAlertAndSendsNothing() {
        open();
        // Each fill breaks exactly one rule: a username without @, a five-letter password, unequal
        // passwords, then an empty question and finally an empty answer.
        fill("newuser-checks", "password1", "password1", "Pet", "rex");
        create(R.string.ValidationErrorEmail);
        fill("newuser-checks@example.com", "short", "short", "Pet", "rex");
        create(R.string.ValidationErrorPassword);
        fill("newuser-checks@example.com", "password1", "password2", "Pet", "rex");
        create(R.string.ValidationErrorPasswordMustMatch);
        fill("newuser-checks@example.com", "password1", "password1", "", "rex");
        create(R.string.ValidationErrorPasswordSecretQuestion);
        fill("newuser-checks@example.com", "password1", "password1", "Pet", "");
        create(R.string.ValidationErrorPasswordSecretAnswer);
    }

    @Test
    public void newEmployerLogsInAndGetsEmployerMenu() {
        open();
        fill("newuser-emp@example.com", "password1", "password1", "Pet", "rex");
        activity.findViewById(R.id.RdoLogInEmployer).performClick();
        activity.findViewById(R.id.BtnCreateAccount).performClick();
        // Pressing OK on the success alert is what leads to the employer menu, so the popup check
        // must come after it.
        Screens.alert(activity.getString(R.string.CreatingNewUserSuccessMessage))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("Last logged in as:\nnewuser-emp@example.com",
                Screens.text(Screens.popup(activity, "EmployerMenuPopUp"), R.id.LblEmployerMenuWelcome));
        // The user stored locally after creation must have an ID above 0.
        assertTrue(new DBHelper(activity).getUser().getID() > 0);
    }

    @Test
    public void secondAccountWithSameUsernameAndRoleIsRefused() throws Exception {
        // The same username and role exist before the screen opens, so the create request is
        // expected to be refused, with the message both as an alert and in the status label.
        Accounts.loggedIn("newuser-twice@example.com", "Can", "password1");
        open();
        fill("newuser-twice@example.com", "password1", "password1", "Pet", "rex");
        activity.findViewById(R.id.RdoLogInCandidate).performClick();
        activity.findViewById(R.id.BtnCreateAccount).performClick();

        Screens.alert("Username already taken for this role.");
        assertEquals("Username already taken for this role.",
                ((TextView) activity.findViewById(R.id.LblLogInStatus)).getText().toString());
    }

    @Test
    public void secondAccountOnTheSameScreenLogsInToo() {
        open();
        // Two creations on one screen instance: the second must also reach the candidate menu, and
        // the stored user afterwards is the second username.
        for (String username : new String[] {"newuser-one@example.com", "newuser-two@example.com"}) {
            fill(username, "password1", "password1", "Pet", "rex");
            activity.findViewById(R.id.RdoLogInCandidate).performClick();
            activity.findViewById(R.id.BtnCreateAccount).performClick();
            Screens.alert(activity.getString(R.string.CreatingNewUserSuccessMessage))
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Dismiss the menu so that the next pass waits for the menu its own creation shows,
            // instead of finding this one.
            Screens.popup(activity, "CandidateMenuPopUp");
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CandidateMenuPopUp")).dismiss();
        }
        assertEquals("newuser-two@example.com", new DBHelper(activity).getUser().getUsername());
    }

    @Test
    public void lostNetworkShowsTimeoutAlertAndClosesProgress() {
        open();
        // Called after open(), because building MainActivity in open() rewrites the address and
        // would undo an earlier call.
        Screens.serverDown(activity);
        fill("newuser-down@example.com", "password1", "password1", "Pet", "rex");
        activity.findViewById(R.id.BtnCreateAccount).performClick();
        // Once no progress dialog is showing, the latest dialog must be the network alert.
        Screens.waitForProgress("new account");
        assertEquals(activity.getString(R.string.NetworkAlertMessage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private void open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        activity = Robolectric.buildActivity(NewUserActivity.class).setup().get();
    }

    private void fill(String username, String password1, String password2, String question, String answer) {
        ((EditText) activity.findViewById(R.id.TxtLogInUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.TxtNewUserPassword1)).setText(password1);
        ((EditText) activity.findViewById(R.id.TxtNewUserPassword2)).setText(password2);
        ((EditText) activity.findViewById(R.id.TxtNewUserSecretQuestion)).setText(question);
        ((EditText) activity.findViewById(R.id.TxtNewUserSecretAnswer)).setText(answer);
    }

    /** Presses Create Account and expects the check's alert as the latest dialog (no progress dialog after it). */
    private void create(int message) {
        // Dismissing it means this alert no longer counts as showing when the next check waits for
        // its own alert.
        activity.findViewById(R.id.BtnCreateAccount).performClick();
        Screens.alert(activity.getString(message)).dismiss();
    }
}
