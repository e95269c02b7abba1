package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.EmployerArea.SearchJobApplicationsActivity;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchJobApplicationsActivityTest {

    @Test
    public void listsApplicantShowsAspectsAndContactThenListsAgain() throws Exception {
        UserObject employer = Accounts.loggedIn("apps9emp@example.com", "Emp", "password9");
        String jobId = Accounts.request("addEditJob.php", "ID", "" + employer.getID(), "JobID", "0", "JobDesc", "Mobile developer",
                "JobBody", "Android apps", "ChkCntrls", Accounts.CATS, "PostCode", "ME1 1AA", "SrchPCode", "ME1").getStringFromOnlineSource();
        int canId = Accounts.candidate("apps9can@example.com", "Bea", "wombat9");
        assertEquals("1", Accounts.request("applyForJob.php", "PEmpID", "" + employer.getID(), "PJobID", jobId, "PCanID", "" + canId)
                .getStringFromOnlineSource());
        new DBHelper(RuntimeEnvironment.getApplication()).newUser(employer);

        SearchJobApplicationsActivity activity = Screens.fromLogIn(new EmployerMenuPopUp(),
                R.id.ImgBtnEmployerMenuSearchJobApplications, SearchJobApplicationsActivity.class);
        View screen = activity.findViewById(R.id.container);
        Screens.popup(activity, "jobApplicationsObjects").findViewWithTag(canId).performClick();
        Screens.waitFor("list closed", () -> activity.getSupportFragmentManager().findFragmentByTag("jobApplicationsObjects") == null);
        assertEquals("Java,SQL", Screens.text(screen, R.id.TxtSearchApplicationsAspect));
        assertTrue(((CheckBox) screen.findViewWithTag("ChkBespoke")).isChecked());
        assertFalse(((CheckBox) screen.findViewWithTag("ChkWepApp")).isChecked());
        int[] aspects = {R.id.RdoBtnSearchApplicationsLanguages, R.id.RdoBtnSearchApplicationsPlatforms,
                R.id.RdoBtnSearchApplicationsQualifications, R.id.RdoBtnSearchApplicationsDemonstration, R.id.RdoBtnSearchApplicationsEssay};
        String[] shown = {"Java,SQL", "Android,Linux", "BSc Computing", "https://demo.example/bea", "I build wombat9 apps"};
        for (int i = 0; i < aspects.length; i++) {
            screen.findViewById(aspects[i]).performClick();
            assertEquals(shown[i], Screens.alertMessage());
        }

        screen.findViewById(R.id.BtnSearchApplicationsGetContact).performClick();
        Screens.waitFor("contact", () -> Screens.alertMessage().contains("Name: Bea Candidate"));
        assertTrue(Screens.alertMessage().contains("E-mail: bea@example.com"));
        screen.findViewById(R.id.BtnSearchApplicationsSearchAgain).performClick();
        assertNotNull(Screens.popup(activity, "jobApplicationsObjects").findViewWithTag(canId));

        activity.findViewById(R.id.ImgBtnHelp).performClick();
        assertEquals(activity.getString(R.string.HelpJobApplicationsMain), Screens.text(Screens.popup(activity, "HelpPopUp"), R.id.LblMainHelp));
        screen.findViewById(R.id.ImgBtnSearchApplicationsAbout).performClick();
        assertNotNull(Screens.popup(activity, "AboutPopUp"));
        activity.onBackPressed();
        assertNotNull(Screens.popup(activity, "EmployerMenuPopUp"));
    }

    @Test
    public void withNoApplicationsContactAndSearchAgainShowNoApplicants() throws Exception {
        Accounts.loggedIn("apps9none@example.com", "Emp", "password9");
        SearchJobApplicationsActivity activity = Screens.fromLogIn(new EmployerMenuPopUp(),
                R.id.ImgBtnEmployerMenuSearchJobApplications, SearchJobApplicationsActivity.class);
        String none = activity.getString(R.string.NoApplicantsMessage);

        activity.findViewById(R.id.BtnSearchApplicationsGetContact).performClick();
        assertEquals(none, Screens.alertMessage());
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.BtnSearchApplicationsSearchAgain).performClick();
        assertEquals(none, Screens.alertMessage());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void afterRotationListsApplicantAndFailedContactShowsNoEarlierContact() throws Exception {
        int canId = Accounts.candidate("apps9rot.can@example.com", "Cid", "emu9");
        UserObject employer = Accounts.loggedIn("apps9rot.emp@example.com", "Emp", "password9");
        String jobId = Accounts.request("addEditJob.php", "ID", "" + employer.getID(), "JobID", "0", "JobDesc", "Tester",
                "JobBody", "Tests apps", "ChkCntrls", Accounts.CATS, "PostCode", "ME1 1AA", "SrchPCode", "ME1").getStringFromOnlineSource();
        Accounts.request("applyForJob.php", "PEmpID", "" + employer.getID(), "PJobID", jobId, "PCanID", "" + canId).getStringFromOnlineSource();
        ActivityController<SearchJobApplicationsActivity> controller = Robolectric.buildActivity(SearchJobApplicationsActivity.class).setup();
        Screens.waitForProgress("applications");
        controller.recreate();
        Screens.waitForProgress("applications after rotation");
        SearchJobApplicationsActivity activity = controller.get();

        Screens.popup(activity, "jobApplicationsObjects").findViewWithTag(canId).performClick();
        activity.findViewById(R.id.BtnSearchApplicationsGetContact).performClick();
        Screens.waitFor("contact", () -> Screens.alertMessage().contains("Name: Cid Candidate"));
        Screens.serverDown(activity);
        activity.findViewById(R.id.BtnSearchApplicationsGetContact).performClick();
        Screens.alert(activity.getString(R.string.NetworkAlertMessage));
        Screens.waitForProgress("contact");
    }
}
