package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.SynoRo.developers4u.CandidateArea.SearchForJobsActivity;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchForJobsActivityTest {

    @Test
    public void searchByCategoryThenApply() throws Exception {
        Accounts.loggedIn("jobsearch.can1@example.com", "Can", "password1");
        int employer = Accounts.signUp("jobsearch.emp1@example.com", "Emp", "password1");
        String job = postJob(employer, "Kotlin porter", "ChkBespoke", "ChkWepApp");
        String other = postJob(employer, "Cobol keeper", "ChkBespoke");
        SearchForJobsActivity activity = openSearchForJobs();

        Screens.click(activity, R.id.BtnJobSearchSubmitWordSearch);
        assertEquals(activity.getString(R.string.ValidationErrorEmptySearchCriteria), Screens.alertMessage());
        ShadowAlertDialog.reset();
        Screens.click(activity, R.id.BtnCategoryJobSearchSubmitSearch);
        assertEquals(activity.getString(R.string.ValidationErrorEmptySearchCriteria), Screens.alertMessage());

        Screens.type(activity, R.id.TxtJobSearchWordCriteria, "nojobhasthiswordxyz");
        Screens.click(activity, R.id.BtnJobSearchSubmitWordSearch);
        Screens.waitForProgress("the search");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SearchForJobsResultsPopUp"));

        View categories = activity.findViewById(R.id.LLayoutJobSearchCategoriesContainer);
        categories.findViewWithTag("ChkBespoke").performClick();
        categories.findViewWithTag("ChkWepApp").performClick();
        View selected = pick(activity, R.id.BtnCategoryJobSearchSubmitSearch, job, "Kotlin porter");
        assertNull(Screens.popup(activity, "SearchForJobsResultsPopUp").findViewWithTag(other));
        assertEquals("Kotlin porter", Screens.text(selected, R.id.TxtJobSearchSelectedJobDescription));
        assertEquals("Ports apps", Screens.text(selected, R.id.TxtJobSearchSelectedJobBody));
        assertTrue(Screens.text(selected, R.id.LblJobSearchSelectedLocationDateInformation)
                .matches("Post Code: LS1 4AP\nLast Updated: [-\\d :]{19}\nDate Created: [-\\d :]{19}"));
        apply(selected, activity.getString(R.string.ApplicationSuccessfulMessage));
    }

    @Test
    public void secondApplicationIsRefusedAndOneOnALostNetworkShowsOnlyTheNetworkAlert() throws Exception {
        Accounts.loggedIn("jobsearch.can2@example.com", "Can", "password1");
        String job = postJob(Accounts.signUp("jobsearch.emp2@example.com", "Emp", "password1"), "Swift ninja", "ChkMobile");
        SearchForJobsActivity activity = openSearchForJobs();

        Screens.type(activity, R.id.TxtJobSearchWordCriteria, "swift ninja");
        View selected = pick(activity, R.id.BtnJobSearchSubmitWordSearch, job, "Swift ninja");
        apply(selected, activity.getString(R.string.ApplicationSuccessfulMessage));
        apply(selected, activity.getString(R.string.AppliedAlreadyMessage));
        Screens.serverDown(activity);
        selected.findViewById(R.id.BtnJobSearchSelectedApply).performClick();
        Screens.waitForProgress("apply");
        assertEquals(activity.getString(R.string.NetworkAlertMessage), Screens.alertMessage());
    }

    @Test
    public void searchAfterRotationShowsItsResults() throws Exception {
        Accounts.loggedIn("jobsearch.can4@example.com", "Can", "password1");
        String job = postJob(Accounts.signUp("jobsearch.emp4@example.com", "Emp", "password1"), "Dart turner", "ChkMobile");
        ActivityController<SearchForJobsActivity> controller = Robolectric.buildActivity(SearchForJobsActivity.class).setup();
        controller.recreate();
        SearchForJobsActivity activity = controller.get();
        activity.findViewById(R.id.ImgBtnHelp).performClick();
        Screens.popup(activity, "HelpPopUp");

        Screens.type(activity, R.id.TxtJobSearchWordCriteria, "dart turner");
        pick(activity, R.id.BtnJobSearchSubmitWordSearch, job, "Dart turner");
    }

    /** The candidate menu, shown where the app shows it after a log-in, starts the job search. */
    private static SearchForJobsActivity openSearchForJobs() {
        return Screens.fromLogIn(new CandidateMenuPopUp(), R.id.ImgBtnCandidateMenuSearchForJobs, SearchForJobsActivity.class);
    }

    /** Submits a search, checks the listed job ("last updated : title", tagged "EmpID:JobID") and picks it. */
    private static View pick(SearchForJobsActivity activity, int button, String tag, String title) {
        Screens.click(activity, button);
        TextView job = Screens.popup(activity, "SearchForJobsResultsPopUp").findViewWithTag(tag);
        assertTrue(job.getText().toString().matches("[-\\d :]{19} : " + title));
        job.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.popup(activity, "SearchForJobsResultsSelectedPopUp");
    }

    private static void apply(View selected, String message) {
        ShadowAlertDialog.reset();
        selected.findViewById(R.id.BtnJobSearchSelectedApply).performClick();
        Screens.waitFor(message, () -> message.equals(Screens.alertMessage()));
    }

    /** Posts a job for an employer account made on the stand-in only (the app's user stays the candidate); returns "EmpID:JobID". */
    private static String postJob(int employer, String title, String... ticked) throws Exception {
        String empId = String.valueOf(employer);
        String categories = "{\"ChkBespoke\":0,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":0,\"ChkOpenSrc\":0,\"ChkWepApp\":0}";
        for (String key : ticked) {
            categories = categories.replace(key + "\":0", key + "\":1");
        }
        return empId + ":" + Accounts.request("addEditJob.php", "ID", empId, "JobID", "0", "JobDesc", title, "JobBody", "Ports apps",
                "ChkCntrls", categories, "PostCode", "LS1 4AP", "SrchPCode", "LS1").getStringFromOnlineSource();
    }
}
