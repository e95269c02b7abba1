package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.SynoRo.developers4u.CandidateArea.CandidateContactActivity;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CandidateContactActivityTest {

    private static final int[] FIELDS = {R.id.TxtUploadCandidateContactFirstName, R.id.TxtUploadCandidateContactLastName,
            R.id.TxtUploadCandidateContactEmailAddress, R.id.TxtUploadCandidateContactStreetAddress,
            R.id.TxtUploadCandidateContactCityOrCounty, R.id.TxtUploadCandidateContactPostCode,
            R.id.TxtUploadCandidateContactPhoneNumber, R.id.TxtUploadCandidateContactAlternateNumber};

    /** Presses Upload contact on the candidate menu shown on host, builds the started screen, waits for its load. */
    static CandidateContactActivity openFromMenu(FragmentActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CandidateMenuPopUp");
        menu.getView().findViewById(R.id.ImgBtnCandidateMenuUploadContact).performClick();
        CandidateContactActivity screen = Robolectric.buildActivity(CandidateContactActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        Screens.waitFor("contact load", () -> !progress.isShowing());
        return screen;
    }

    static CandidateContactActivity openFromLogIn() {
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        new CandidateMenuPopUp().show(logIn.getSupportFragmentManager(), "CandidateMenuPopUp");
        return openFromMenu(logIn);
    }

    private static String[] form(CandidateContactActivity screen) {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = ((EditText) screen.findViewById(FIELDS[i])).getText().toString();
        }
        return values;
    }

    private static void submit(CandidateContactActivity screen, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
        screen.findViewById(R.id.BtnUploadCandidateContactSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void submittedDetailsAreStoredGreetedAndLoadedAgain() throws Exception {
        Accounts.loggedIn("contact.anna@example.com", "Can", "password1");
        CandidateContactActivity screen = openFromLogIn();
        String[] details = {"Anna", "Smith", "anna@example.com", "1 High Street", "Leeds", "LS1 4AP", "0113 496 0000", ""};
        submit(screen, details);
        Screens.waitFor("success alert", () -> "Information submitted successfully!".equals(alert()));
        assertEquals("Anna Smith", new DBHelper(screen).getUser().getRealName());

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CandidateMenuPopUp");
        assertEquals("Welcome back:\nAnna Smith",
                ((TextView) menu.getView().findViewById(R.id.LblCandidateMenuWelcome)).getText().toString());
        assertEquals(String.join("|", details), String.join("|", form(openFromMenu(screen))));
    }

    @Test
    public void checksRefuseWithTheirAlertsAndHelpAboutShow() throws Exception {
        Accounts.loggedIn("contact.checks@example.com", "Can", "password1");
        CandidateContactActivity screen = openFromLogIn();
        String[][] cases = {
                {"", "Smith", "", "", "", "LS1 4AP", "0113", "", "ValidationErrorFirstNameMustBeEntered"},
                {"Anna", " ", "", "", "", "LS1 4AP", "0113", "", "ValidationErrorLastNameMustBeEntered"},
                {"Anna", "Smith", "", "", "", "", "0113", "", "ValidationErrorPostCodeMustBeEntered"},
                {"Anna", "Smith", "", "", "", "LS1-4AP", "0113", "", "ValidationErrorPostCode"},
                {"Anna", "Smith", "", "", "", "LS1", "", "", "ValidationErrorOneOfThree"},
                {"Anna", "Smith", "anna@", "", "", "ls1 4ap", "", "", "ValidationErrorEmail"}};
        for (String[] c : cases) {
            int id = screen.getResources().getIdentifier(c[8], "string", screen.getPackageName());
            submit(screen, c);
            assertEquals(c[8], screen.getString(id), alert());
        }

        screen.findViewById(R.id.ImgBtnHelp).performClick();
        screen.findViewById(R.id.ImgBtnUploadCandidateContactAbout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("HelpPopUp");
        assertEquals(screen.getString(R.string.HelpCandidateContactMain),
                ((TextView) help.getView().findViewById(R.id.LblMainHelp)).getText().toString());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));
    }
}
