package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SynoRo.developers4u.CandidateArea.SearchForJobsActivity;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.HexMD5;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchForJobsActivityTest {

    @Test
    public void searchByCategoryThenApply() throws Exception {
        Accounts.loggedIn("jobsearch.can1@example.com", "Can", "password1");
        String job = postJob("jobsearch.emp1@example.com", "Kotlin porter", "ChkBespoke", "ChkWepApp");
        String other = postJob("jobsearch.emp1@example.com", "Cobol keeper", "ChkBespoke");
        SearchForJobsActivity activity = openSearchForJobs();

        click(activity, R.id.BtnJobSearchSubmitWordSearch);
        assertEquals(activity.getString(R.string.ValidationErrorEmptySearchCriteria), latestAlertMessage());
        ShadowAlertDialog.reset();
        click(activity, R.id.BtnCategoryJobSearchSubmitSearch);
        assertEquals(activity.getString(R.string.ValidationErrorEmptySearchCriteria), latestAlertMessage());

        ((EditText) activity.findViewById(R.id.TxtJobSearchWordCriteria)).setText("nojobhasthiswordxyz");
        click(activity, R.id.BtnJobSearchSubmitWordSearch);
        waitForSearch();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SearchForJobsResultsPopUp"));

        View categories = activity.findViewById(R.id.LLayoutJobSearchCategoriesContainer);
        categories.findViewWithTag("ChkBespoke").performClick();
        categories.findViewWithTag("ChkWepApp").performClick();
        View selected = pick(activity, R.id.BtnCategoryJobSearchSubmitSearch, job, "Kotlin porter");
        assertNull(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SearchForJobsResultsPopUp"))
                .getView().findViewWithTag(other));
        assertEquals("Kotlin porter", text(selected, R.id.TxtJobSearchSelectedJobDescription));
        assertEquals("Ports apps", text(selected, R.id.TxtJobSearchSelectedJobBody));
        assertTrue(text(selected, R.id.LblJobSearchSelectedLocationDateInformation)
                .matches("Post Code: LS1 4AP\nLast Updated: [-\\d :]{19}\nDate Created: [-\\d :]{19}"));
        apply(selected, activity.getString(R.string.ApplicationSuccessfulMessage));
    }

    @Test
    public void secondApplicationIsRefused() throws Exception {
        Accounts.loggedIn("jobsearch.can2@example.com", "Can", "password1");
        String job = postJob("jobsearch.emp2@example.com", "Swift ninja", "ChkMobile");
        SearchForJobsActivity activity = openSearchForJobs();

        ((EditText) activity.findViewById(R.id.TxtJobSearchWordCriteria)).setText("swift ninja");
        View selected = pick(activity, R.id.BtnJobSearchSubmitWordSearch, job, "Swift ninja");
        apply(selected, activity.getString(R.string.ApplicationSuccessfulMessage));
        apply(selected, activity.getString(R.string.AppliedAlreadyMessage));
    }

    /** The candidate menu, shown where the app shows it after a log-in, starts the job search. */
    private static SearchForJobsActivity openSearchForJobs() {
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        new CandidateMenuPopUp().show(logIn.getSupportFragmentManager(), "CandidateMenuPopUp");
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) logIn.getSupportFragmentManager().findFragmentByTag("CandidateMenuPopUp")).getView()
                .findViewById(R.id.ImgBtnCandidateMenuSearchForJobs).performClick();
        return Robolectric.buildActivity(SearchForJobsActivity.class, shadowOf(logIn).getNextStartedActivity()).setup().get();
    }

    /** Submits a search, checks the listed job ("last updated : title", tagged "EmpID:JobID") and picks it. */
    private static View pick(SearchForJobsActivity activity, int button, String tag, String title) {
        click(activity, button);
        Screens.waitFor("the results", () -> activity.getSupportFragmentManager().findFragmentByTag("SearchForJobsResultsPopUp") != null);
        TextView job = (TextView) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SearchForJobsResultsPopUp")).getView().findViewWithTag(tag);
        assertTrue(job.getText().toString().matches("[-\\d :]{19} : " + title));
        job.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SearchForJobsResultsSelectedPopUp")).getView();
    }

    private static void apply(View selected, String message) {
        ShadowAlertDialog.reset();
        selected.findViewById(R.id.BtnJobSearchSelectedApply).performClick();
        Screens.waitFor(message, () -> message.equals(latestAlertMessage()));
    }

    private static void waitForSearch() {
        Screens.waitFor("the search", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof D4uProgressDialog && d.isShowing()));
    }

    /** Posts a job as a new employer account on the stand-in (the app's user stays the candidate); returns "EmpID:JobID". */
    private static String postJob(String employer, String title, String... ticked) throws Exception {
        String pcreds = HexMD5.getMD5Str(employer + ":Emp:password1");
        request("newAcc.php", "TxtUN", employer, "Realm", "Emp", "PCREDS", pcreds, "TxtQ", "Pet", "TxtA", "x").getStringFromOnlineSource();
        String empId = request("login.php", "TxtUN", employer, "Realm", "Emp", "PCREDS", pcreds).getStringFromOnlineSource();
        String categories = "{\"ChkBespoke\":0,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":0,\"ChkOpenSrc\":0,\"ChkWepApp\":0}";
        for (String key : ticked) {
            categories = categories.replace(key + "\":0", key + "\":1");
        }
        return empId + ":" + request("addEditJob.php", "ID", empId, "JobID", "0", "JobDesc", title, "JobBody", "Ports apps",
                "ChkCntrls", categories, "PostCode", "LS1 4AP", "SrchPCode", "LS1").getStringFromOnlineSource();
    }

    private static OnlineDataGeneric request(String name, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new NameValuePair(pairs[i], pairs[i + 1]));
        }
        return new OnlineDataGeneric(new URI(DGSession.getSessionStr("HttpPost", RuntimeEnvironment.getApplication()) + name), params);
    }

    private static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    private static void click(SearchForJobsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
