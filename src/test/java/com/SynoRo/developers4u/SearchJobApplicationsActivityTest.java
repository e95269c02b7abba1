package com.SynoRo.developers4u;

import static com.SynoRo.developers4u.SearchForCandidatesActivityTest.CATS;
import static com.SynoRo.developers4u.SearchForCandidatesActivityTest.candidate;
import static com.SynoRo.developers4u.SearchForCandidatesActivityTest.fromMenu;
import static com.SynoRo.developers4u.SearchForCandidatesActivityTest.lastAlert;
import static com.SynoRo.developers4u.SearchForCandidatesActivityTest.popup;
import static com.SynoRo.developers4u.SearchForCandidatesActivityTest.post;
import static com.SynoRo.developers4u.SearchForCandidatesActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.EmployerArea.SearchJobApplicationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchJobApplicationsActivityTest {

    @Test
    public void listsApplicantShowsAspectsAndContactThenListsAgain() throws Exception {
        UserObject employer = Accounts.loggedIn("apps9emp@example.com", "Emp", "password9");
        String jobId = post("addEditJob.php", "ID", "" + employer.getID(), "JobID", "0", "JobDesc", "Mobile developer",
                "JobBody", "Android apps", "ChkCntrls", CATS, "PostCode", "ME1 1AA", "SrchPCode", "ME1");
        new DBHelper(RuntimeEnvironment.getApplication()).deleteUser(); // so that Accounts starts afresh
        int canId = candidate("apps9can@example.com", "Bea", "wombat9");
        assertEquals("1", post("applyForJob.php", "PEmpID", "" + employer.getID(), "PJobID", jobId, "PCanID", "" + canId));
        new DBHelper(RuntimeEnvironment.getApplication()).newUser(employer);

        SearchJobApplicationsActivity activity = fromMenu(R.id.ImgBtnEmployerMenuSearchJobApplications, SearchJobApplicationsActivity.class);
        View screen = activity.findViewById(R.id.container);
        popup(activity, "jobApplicationsObjects").findViewWithTag(canId).performClick();
        Screens.waitFor("list closed", () -> activity.getSupportFragmentManager().findFragmentByTag("jobApplicationsObjects") == null);
        assertEquals("Java,SQL", text(screen, R.id.TxtSearchApplicationsAspect));
        assertTrue(((CheckBox) screen.findViewWithTag("ChkBespoke")).isChecked());
        assertFalse(((CheckBox) screen.findViewWithTag("ChkWepApp")).isChecked());
        int[] aspects = {R.id.RdoBtnSearchApplicationsLanguages, R.id.RdoBtnSearchApplicationsPlatforms,
                R.id.RdoBtnSearchApplicationsQualifications, R.id.RdoBtnSearchApplicationsDemonstration, R.id.RdoBtnSearchApplicationsEssay};
        String[] shown = {"Java,SQL", "Android,Linux", "BSc Computing", "https://demo.example/bea", "I build wombat9 apps"};
        for (int i = 0; i < aspects.length; i++) {
            screen.findViewById(aspects[i]).performClick();
            assertEquals(shown[i], lastAlert());
        }

        screen.findViewById(R.id.BtnSearchApplicationsGetContact).performClick();
        Screens.waitFor("contact", () -> lastAlert().contains("Name: Bea Candidate"));
        assertTrue(lastAlert().contains("E-mail: bea@example.com"));
        screen.findViewById(R.id.BtnSearchApplicationsSearchAgain).performClick();
        assertNotNull(popup(activity, "jobApplicationsObjects").findViewWithTag(canId));

        activity.findViewById(R.id.ImgBtnHelp).performClick();
        assertEquals(activity.getString(R.string.HelpJobApplicationsMain), text(popup(activity, "HelpPopUp"), R.id.LblMainHelp));
        screen.findViewById(R.id.ImgBtnSearchApplicationsAbout).performClick();
        assertNotNull(popup(activity, "AboutPopUp"));
        activity.onBackPressed();
        assertNotNull(popup(activity, "EmployerMenuPopUp"));
    }

    @Test
    public void withNoApplicationsContactAndSearchAgainShowNoApplicants() throws Exception {
        Accounts.loggedIn("apps9none@example.com", "Emp", "password9");
        SearchJobApplicationsActivity activity = fromMenu(R.id.ImgBtnEmployerMenuSearchJobApplications, SearchJobApplicationsActivity.class);
        Screens.waitFor("the list request", () -> !ShadowDialog.getLatestDialog().isShowing());
        String none = activity.getString(R.string.NoApplicantsMessage);

        activity.findViewById(R.id.BtnSearchApplicationsGetContact).performClick();
        assertEquals(none, lastAlert());
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.BtnSearchApplicationsSearchAgain).performClick();
        assertEquals(none, lastAlert());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
