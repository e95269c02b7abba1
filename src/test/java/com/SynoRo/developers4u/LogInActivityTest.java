package com.SynoRo.developers4u;

import static com.SynoRo.developers4u.NewUserActivityTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    private LogInActivity activity;

    @Test
    public void logInStoresIdAndDateAndDownloadsNewerListsBeforeMenu() throws Exception {
        UserObject user = Accounts.loggedIn("login-ok@example.com", "Can", "password1");
        String serverDate = user.getLastUpdated();
        int id = user.getID();
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        user.setID(0);
        user.setLastUpdated("2000-01-01 00:00:00");
        dbHelper.updateUser(user);
        dbHelper.deleteSkills();
        open();

        activity.findViewById(R.id.BtnLogIn).performClick();
        Screens.waitFor("lists", () -> dbHelper.getSkills().size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one menu, after the lists", 1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CandidateMenuPopUp).count());
        UserObject stored = dbHelper.getUser();
        assertEquals(id, stored.getID());
        assertTrue(stored.getLastLoggedIn().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals(serverDate, stored.getLastUpdated());
    }

    @Test
    public void wrongPasswordShowsLogInFailure() throws Exception {
        Accounts.loggedIn("login-wrong@example.com", "Emp", "password1");
        open();
        password("password2");
        activity.findViewById(R.id.BtnLogIn).performClick();
        alert(activity.getString(R.string.LogInAttemptFailure));
    }

    @Test
    public void changePasswordChecksThenNewPasswordLogsInAndOldFails() throws Exception {
        Accounts.loggedIn("login-change@example.com", "Emp", "password1");
        open();
        activity.findViewById(R.id.BtnLogInChangePassword).performClick();
        DialogFragment change = shown("ChangePasswordFragment");
        changeTo(change, "short", "short");
        alert(activity.getString(R.string.ValidationErrorPassword)).dismiss();
        changeTo(change, "password22", "password23");
        alert(activity.getString(R.string.ValidationErrorPasswordMustMatch)).dismiss();
        changeTo(change, "password22", "password22");
        AlertDialog changed = alert("Password successfully changed.");
        assertEquals(activity.getString(R.string.GenericSuccess), shadowOf(changed).getTitle().toString());
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        change.getView().findViewById(R.id.BtnChangePasswordCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("password22", text(R.id.TxtLogInPassword));
        assertEquals("password22", new DBHelper(activity).getUser().getPassword());

        password("password1");
        activity.findViewById(R.id.BtnLogIn).performClick();
        alert(activity.getString(R.string.LogInAttemptFailure)).dismiss();
        password("password22");
        activity.findViewById(R.id.BtnLogIn).performClick();
        shown("EmployerMenuPopUp");
    }

    @Test
    public void resetPasswordFailuresThenRandomPasswordLogsIn() throws Exception {
        Accounts.loggedIn("login-reset@example.com", "Can", "password1");
        open();
        activity.findViewById(R.id.BtnLogInResetPassword).performClick();
        DialogFragment reset = shown("ResetPasswordFragment");
        EditText username = reset.getView().findViewById(R.id.TxtResetPasswordUserName);
        EditText answer = reset.getView().findViewById(R.id.TxtResetPasswordSecretAnswer);
        username.setText("login-reset");
        reset.getView().findViewById(R.id.RdoResetPasswordCandidate).performClick();
        alert(activity.getString(R.string.ValidationErrorResetPWUserNameFirst)).dismiss();
        username.setText("login-nobody@example.com");
        reset.getView().findViewById(R.id.RdoResetPasswordCandidate).performClick();
        alert(activity.getString(R.string.SecretQuestionRetrievedFailure)).dismiss();
        username.setText("login-reset@example.com");
        reset.getView().findViewById(R.id.RdoResetPasswordCandidate).performClick();
        alert(activity.getString(R.string.SecretQuestionRetrievedSuccess)).dismiss();
        assertEquals("Pet", ((EditText) reset.getView().findViewById(R.id.TxtResetPasswordSecretQuestion)).getText().toString());
        assertTrue(answer.isEnabled());
        answer.setText("cat");
        reset.getView().findViewById(R.id.BtnResetPassword).performClick();
        alert(activity.getString(R.string.ResetPasswordFailure)).dismiss();
        answer.setText("rex");
        reset.getView().findViewById(R.id.BtnResetPassword).performClick();
        alert(activity.getString(R.string.ResetPasswordSuccess)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reset.getView().findViewById(R.id.BtnResetPasswordCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("login-reset@example.com", text(R.id.TxtLogInUsername));
        assertEquals(18, text(R.id.TxtLogInPassword).length());
        activity.findViewById(R.id.BtnLogIn).performClick();
        shown("CandidateMenuPopUp");
    }

    private void changeTo(DialogFragment change, String password1, String password2) {
        ((EditText) change.getView().findViewById(R.id.TxtChangePassword1)).setText(password1);
        ((EditText) change.getView().findViewById(R.id.TxtChangePassword2)).setText(password2);
        change.getView().findViewById(R.id.BtnChangePassword).performClick();
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private void open() {
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    private void password(String text) {
        ((EditText) activity.findViewById(R.id.TxtLogInPassword)).setText(text);
    }

    private DialogFragment shown(String tag) {
        Screens.waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
