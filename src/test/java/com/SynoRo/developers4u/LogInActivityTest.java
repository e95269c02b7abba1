/*
 * Robolectric tests of the log-in screen against the server. Each test first calls
 * Accounts.loggedIn, which stores the user locally, so the screen opens with its fields filled and
 * most tests just press log in. The realm decides which menu must follow: Can opens the candidate
 * menu and Emp the employer menu. Other tests drive the change and reset password pop-ups, and
 * several cut the server with Screens.serverDown to check that only the network alert shows and
 * that nothing is stored as done.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    /**
     * Set by open or from the controller inside a test; password reads it, so it must be set
     * first.
     */
    private LogInActivity activity;

    @Test
    public void logInStoresIdAndDateAndDownloadsNewerListsBeforeMenu() throws Exception {
        UserObject user = Accounts.loggedIn("login-ok@example.com", "Can", "password1");
        String serverDate = user.getLastUpdated();
        int id = user.getID();
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // Zeroing the id, backdating the last update and deleting the skills makes the log-in
        // fetch the id again and see the server's lists as newer, so they are downloaded.
        user.setID(0);
        user.setLastUpdated("2000-01-01 00:00:00");
        dbHelper.updateUser(user);
        dbHelper.deleteSkills();
        open();

        activity.findViewById(R.id.BtnLogIn).performClick();
        // Polls until the download has stored at least one skill.
        Screens.waitFor("lists", () -> dbHelper.getSkills().size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one candidate menu must exist: shown once, after the lists, and not also before
        // them.
        assertEquals("one menu, after the lists", 1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CandidateMenuPopUp).count());
        UserObject stored = dbHelper.getUser();
        assertEquals(id, stored.getID());
        // The last log-in is stored with today's date as its yyyy-MM-dd prefix.
        assertTrue(stored.getLastLoggedIn().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // The stored last update now equals the server's value read when the account was made.
        assertEquals(serverDate, stored.getLastUpdated());
    }

    @Test
    public void wrongPasswordShowsLogInFailure() throws Exception {
        Accounts.loggedIn("login-wrong@example.com", "Emp", "password1");
        open();
        // The account's password is password1, so this one must be refused.
        password("password2");
        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.alert(activity.getString(R.string.LogInAttemptFailure));
    }

    @Test
    public void changePasswordChecksThenNewPasswordLogsInAndOldFails() throws Exception {
        Accounts.loggedIn("login-change@example.com", "Emp", "password1");
        open();
        activity.findViewById(R.id.BtnLogInChangePassword).performClick();
        View change = Screens.popup(activity, "ChangePasswordFragment");
        // The first two pairs are refused by the pop-up's own checks with their alerts; only the
        // matching third pair is sent.
        changeTo(change, "short", "short");
        Screens.alert(activity.getString(R.string.ValidationErrorPassword)).dismiss();
        changeTo(change, "password22", "password23");
        Screens.alert(activity.getString(R.string.ValidationErrorPasswordMustMatch)).dismiss();
        changeTo(change, "password22", "password22");
        AlertDialog changed = Screens.alert("Password successfully changed.");
        assertEquals(activity.getString(R.string.GenericSuccess), shadowOf(changed).getTitle().toString());
        // Confirming and cancelling closes the pop-up; the new password must then be in both the
        // log-in field and the local user.
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        change.findViewById(R.id.BtnChangePasswordCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("password22", Screens.text(activity, R.id.TxtLogInPassword));
        assertEquals("password22", new DBHelper(activity).getUser().getPassword());

        // The old password now fails and the new one opens the employer menu, as the realm is Emp.
        password("password1");
        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.alert(activity.getString(R.string.LogInAttemptFailure)).dismiss();
        password("password22");
        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.popup(activity, "EmployerMenuPopUp");
    }

    @Test
    public void resetPasswordFailuresThenRandomPasswordLogsIn() throws Exception {
        Accounts.loggedIn("login-reset@example.com", "Can", "password1");
        open();
        activity.findViewById(R.id.BtnLogInResetPassword).performClick();
        View reset = Screens.popup(activity, "ResetPasswordFragment");
        EditText username = reset.findViewById(R.id.TxtResetPasswordUserName);
        EditText answer = reset.findViewById(R.id.TxtResetPasswordSecretAnswer);
        // A partial name, then an unknown account, then the real one: choosing the realm button
        // starts the secret question lookup each time.
        username.setText("login-reset");
        reset.findViewById(R.id.RdoResetPasswordCandidate).performClick();
        Screens.alert(activity.getString(R.string.ValidationErrorResetPWUserNameFirst)).dismiss();
        username.setText("login-nobody@example.com");
        reset.findViewById(R.id.RdoResetPasswordCandidate).performClick();
        Screens.alert(activity.getString(R.string.SecretQuestionRetrievedFailure)).dismiss();
        username.setText("login-reset@example.com");
        reset.findViewById(R.id.RdoResetPasswordCandidate).performClick();
        Screens.alert(activity.getString(R.string.SecretQuestionRetrievedSuccess)).dismiss();
        // Pet is the secret question Accounts.signUp stored, and the answer box must then be
        // enabled.
        assertEquals("Pet", ((EditText) reset.findViewById(R.id.TxtResetPasswordSecretQuestion)).getText().toString());
        assertTrue(answer.isEnabled());
        // Accounts.signUp stored the answer as rex, so cat is refused.
        answer.setText("cat");
        reset.findViewById(R.id.BtnResetPassword).performClick();
        Screens.alert(activity.getString(R.string.ResetPasswordFailure)).dismiss();
        answer.setText("rex");
        reset.findViewById(R.id.BtnResetPassword).performClick();
        Screens.alert(activity.getString(R.string.ResetPasswordSuccess)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reset.findViewById(R.id.BtnResetPasswordCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("login-reset@example.com", Screens.text(activity, R.id.TxtLogInUsername));
        // The generated password is unknown, so only its length of 18 is checked; the log-in after
        // it proves the server accepted it.
        assertEquals(18, Screens.text(activity, R.id.TxtLogInPassword).length());
        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.popup(activity, "CandidateMenuPopUp");
    }

    @Test
    public void logInAgainOnTheSameScreenAndAfterRotation() throws Exception {
        Accounts.loggedIn("login-again@example.com", "Emp", "password1");
        ActivityController<LogInActivity> controller = Robolectric.buildActivity(LogInActivity.class).setup();
        activity = controller.get();
        // Two rounds on one screen: each dismisses the menu and idles so the next click must open
        // a new one.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.BtnLogIn).performClick();
            Screens.popup(activity, "EmployerMenuPopUp");
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EmployerMenuPopUp")).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After a rotation the new instance must still reach the server and report a wrong
        // password.
        activity = controller.recreate().get();
        password("password2");
        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.alert(activity.getString(R.string.LogInAttemptFailure));
    }

    @Test
    public void listsNotStoredWhenNetworkIsLostDuringSyncAreDownloadedAtNextLogIn() throws Exception {
        // Same set-up as the first test, but the server is cut while the sync dialog shows.
        UserObject user = Accounts.loggedIn("login-resync@example.com", "Can", "password1");
        String serverDate = user.getLastUpdated();
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        user.setLastUpdated("2000-01-01 00:00:00");
        dbHelper.updateUser(user);
        dbHelper.deleteSkills();
        open();

        activity.findViewById(R.id.BtnLogIn).performClick();
        String syncing = activity.getString(R.string.DialogTextApplicationSynchronising);
        // An idle can run the whole sync, and so close its dialog, before the check.
        Screens.waitForEachMessage("the sync", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof D4uProgressDialog
                && d.isShowing() && syncing.equals(String.valueOf(shadowOf(d).getTitle()))));
        Screens.serverDown(activity);
        Screens.alert(activity.getString(R.string.NetworkAlertMessage));
        // The last update stays at the backdated value, so the next log-in still sees the lists as
        // newer.
        assertEquals("2000-01-01 00:00:00", dbHelper.getUser().getLastUpdated());

        Robolectric.buildActivity(MainActivity.class).create();
        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.popup(activity, "CandidateMenuPopUp");
        // The second log-in stores the lists and the server's last update.
        assertTrue(dbHelper.getSkills().size() > 0);
        assertEquals(serverDate, dbHelper.getUser().getLastUpdated());
    }

    @Test
    public void lostNetworkShowsTimeoutAlertAndClosesProgress() throws Exception {
        Accounts.loggedIn("login-down@example.com", "Can", "password1");
        open();
        // Cut before the click, so the log-in request itself fails.
        Screens.serverDown(activity);
        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.alert(activity.getString(R.string.NetworkAlertMessage));
        // The progress dialog must close as well, not stay up over the alert.
        Screens.waitForProgress("log in");
    }

    @Test
    public void changeAndResetPasswordOnALostNetworkShowOnlyTheNetworkAlert() throws Exception {
        Accounts.loggedIn("login-lost@example.com", "Emp", "password1");
        open();
        activity.findViewById(R.id.BtnLogInChangePassword).performClick();
        View change = Screens.popup(activity, "ChangePasswordFragment");
        // One change succeeds first, so the pop-up and its request are shown to work before the
        // server is cut.
        changeTo(change, "password22", "password22");
        Screens.alert("Password successfully changed.").dismiss();
        Screens.serverDown(activity);
        changeTo(change, "password33", "password33");
        Screens.waitForProgress("change password");
        // The latest alert must be the network one, not a success or failure message.
        assertEquals(activity.getString(R.string.NetworkAlertMessage), Screens.alertMessage());
        change.findViewById(R.id.BtnChangePasswordCancel).performClick();

        activity.findViewById(R.id.BtnLogInResetPassword).performClick();
        View reset = Screens.popup(activity, "ResetPasswordFragment");
        ((EditText) reset.findViewById(R.id.TxtResetPasswordUserName)).setText("login-lost@example.com");
        // Choosing the realm sends the secret question lookup, which must fail with the network
        // alert.
        reset.findViewById(R.id.RdoResetPasswordEmployer).performClick();
        Screens.waitForProgress("secret question");
        assertEquals(activity.getString(R.string.NetworkAlertMessage), Screens.alertMessage());
    }

    private void changeTo(View change, String password1, String password2) {
        ((EditText) change.findViewById(R.id.TxtChangePassword1)).setText(password1);
        ((EditText) change.findViewById(R.id.TxtChangePassword2)).setText(password2);
        change.findViewById(R.id.BtnChangePassword).performClick();
    }

    /**
     * setup runs the activity through create, start and resume, so its fields are filled from the
     * stored user before a test clicks.
     */
    private void open() {
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    private void password(String text) {
        ((EditText) activity.findViewById(R.id.TxtLogInPassword)).setText(text);
    }
}
