/*
 * Robolectric tests of the candidate contact screen, run against the server. Each test first makes
 * an account through Accounts, then opens the screen either from the candidate menu after a log-in
 * or straight from an ActivityController. The helpers submit and form write and read the eight
 * EditTexts in FIELDS order, so every value array in the tests follows that order. Network replies
 * arrive later, so results are awaited with Screens.waitFor or Screens.waitForProgress rather than
 * read at once.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.EditText;

import com.SynoRo.developers4u.CandidateArea.CandidateContactActivity;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CandidateContactActivityTest {

    /**
     * The order is first name, last name, email, street, city or county, post code, phone,
     * alternate number; submit and form both index by it.
     */
    private static final int[] FIELDS = {R.id.TxtUploadCandidateContactFirstName, R.id.TxtUploadCandidateContactLastName,
            R.id.TxtUploadCandidateContactEmailAddress, R.id.TxtUploadCandidateContactStreetAddress,
            R.id.TxtUploadCandidateContactCityOrCounty, R.id.TxtUploadCandidateContactPostCode,
            R.id.TxtUploadCandidateContactPhoneNumber, R.id.TxtUploadCandidateContactAlternateNumber};

    /** The candidate menu, shown where the app shows it after a log-in, starts the contact screen. */
    private static CandidateContactActivity openFromLogIn() {
        return Screens.fromLogIn(new CandidateMenuPopUp(), R.id.ImgBtnCandidateMenuUploadContact, CandidateContactActivity.class);
    }

    private static String[] form(CandidateContactActivity screen) {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = ((EditText) screen.findViewById(FIELDS[i])).getText().toString();
        }
        return values;
    }

    /**
     * values needs at least FIELDS.length entries; anything after them, such as the resource name
     * in the validation rows, is ignored.
     */
    private static void submit(CandidateContactActivity screen, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
        screen.findViewById(R.id.BtnUploadCandidateContactSubmit).performClick();
        // Runs the work the click posted to the main thread, so an alert from the screen's own
        // checks is up before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submittedDetailsAreStoredGreetedAndLoadedAgain() throws Exception {
        Accounts.loggedIn("contact.anna@example.com", "Can", "password1");
        CandidateContactActivity screen = openFromLogIn();
        String[] details = {"Anna", "Smith", "anna@example.com", "1 High Street", "Leeds", "LS1 4AP", "0113 496 0000", ""};
        submit(screen, details);
        Screens.waitFor("success alert", () -> "Information submitted successfully!".equals(Screens.alertMessage()));
        // The stored real name is the first and last name with one space between them.
        assertEquals("Anna Smith", new DBHelper(screen).getUser().getRealName());

        screen.onBackPressed();
        assertEquals("Welcome back:\nAnna Smith",
                Screens.text(Screens.popup(screen, "CandidateMenuPopUp"), R.id.LblCandidateMenuWelcome));
        CandidateContactActivity again = Screens.fromMenu(screen, "CandidateMenuPopUp",
                R.id.ImgBtnCandidateMenuUploadContact, CandidateContactActivity.class);
        // Joining with | compares all eight fields in one assertion, the empty alternate number
        // included, and shows the whole form when it fails.
        assertEquals(String.join("|", details), String.join("|", form(again)));
    }

    @Test
    public void checksRefuseWithTheirAlertsAndHelpAboutShow() throws Exception {
        Accounts.loggedIn("contact.checks@example.com", "Can", "password1");
        CandidateContactActivity screen = openFromLogIn();
        // Each row holds eight field values, then at index 8 the name of the string resource whose
        // text the refusal alert must show.
        String[][] cases = {
                {"", "Smith", "", "", "", "LS1 4AP", "0113", "", "ValidationErrorFirstNameMustBeEntered"},
                {"Anna", " ", "", "", "", "LS1 4AP", "0113", "", "ValidationErrorLastNameMustBeEntered"},
                {"Anna", "Smith", "", "", "", "", "0113", "", "ValidationErrorPostCodeMustBeEntered"},
                {"Anna", "Smith", "", "", "", "LS1-4AP", "0113", "", "ValidationErrorPostCode"},
                {"Anna", "Smith", "", "", "", "LS1", "", "", "ValidationErrorOneOfThree"},
                {"Anna", "Smith", "anna@", "", "", "ls1 4ap", "", "", "ValidationErrorEmail"}};
        for (String[] c : cases) {
            // The resource is looked up by name at run time; an unknown name gives 0, and
            // getString then throws instead of comparing.
            int id = screen.getResources().getIdentifier(c[8], "string", screen.getPackageName());
            submit(screen, c);
            // The resource name is the assertion message, so a failure tells which row broke.
            assertEquals(c[8], screen.getString(id), Screens.alertMessage());
        }

        screen.findViewById(R.id.ImgBtnHelp).performClick();
        screen.findViewById(R.id.ImgBtnUploadCandidateContactAbout).performClick();
        assertEquals(screen.getString(R.string.HelpCandidateContactMain),
                Screens.text(Screens.popup(screen, "HelpPopUp"), R.id.LblMainHelp));
        // The About pop-up is found by its fragment tag, not by any text.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));
    }

    @Test
    public void afterRotationDetailsLoadAndSubmitAndAFailedSubmitIsNotShownAsSaved() throws Exception {
        // Accounts.candidate stores contact details on the server first, so the screen has a saved
        // first name to load.
        Accounts.candidate("contact.rotate@example.com", "Cara", "kotlin");
        ActivityController<CandidateContactActivity> controller = Robolectric.buildActivity(CandidateContactActivity.class).setup();
        Screens.waitForProgress("contact load");
        controller.recreate();
        CandidateContactActivity screen = controller.get();
        // The dialog now shown must be tied to the recreated activity, not to the destroyed one.
        assertSame(screen, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext()); // its progress dialog
        Screens.waitForProgress("contact load after rotation");
        // The first name saved by Accounts.candidate, which shows only if the load ran again in
        // the new instance.
        assertEquals("Cara", form(screen)[0]);
        screen.findViewById(R.id.ImgBtnHelp).performClick();
        Screens.popup(screen, "HelpPopUp");

        submit(screen, "Anna", "Smith", "", "", "", "LS1 4AP", "0113", "");
        Screens.waitFor("success alert", () -> "Information submitted successfully!".equals(Screens.alertMessage()));
        // With the server down the second submit fails, so the stored real name must still be the
        // one from the first submit.
        Screens.serverDown(screen);
        submit(screen, "Bob", "Smith", "", "", "", "LS1 4AP", "0113", "");
        Screens.waitForProgress("failed submit");
        assertEquals(screen.getString(R.string.NetworkAlertMessage), supportAlertMessage());
        assertEquals("Anna Smith", new DBHelper(screen).getUser().getRealName());
    }

    /** The message of the latest dialog if it is a showing support AlertDialog (the screen's alert on a failed request), else "". */
    private static String supportAlertMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof android.support.v7.app.AlertDialog && d.isShowing() ? Screens.text(d.getWindow().getDecorView(), android.R.id.message) : "";
    }
}
