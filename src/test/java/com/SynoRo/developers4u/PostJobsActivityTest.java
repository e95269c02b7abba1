package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.SynoRo.developers4u.EmployerArea.PostJobsActivity;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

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
public class PostJobsActivityTest {

    @Test
    public void addJobThenReopenedScreenListsIt() throws Exception {
        Accounts.loggedIn("postjobs.add@example.com", "Emp", "password1");
        PostJobsActivity activity = openPostJobs();
        assertEquals(activity.getString(R.string.NoJobsAvailableToEditOrDelete), latestAlertMessage());
        click(activity, R.id.RdoBtnPostJobEditJob);
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.RdoBtnPostJobAddJob)).isChecked());

        type(activity, R.id.TxtPostJobJobTitle, "Android tester");
        type(activity, R.id.TxtPostJobBody, "Tests apps all day");
        type(activity, R.id.TxtPostJobPostCode, "SW1A 1AA");
        box(activity, "ChkMobile").performClick();
        PostJobsActivity reopened = submitAndReopen(activity, "Job added successfully");

        CheckBox job = jobBox(reopened, null);
        assertEquals(1, ((ViewGroup) job.getParent()).getChildCount());
        assertEquals("Android tester", job.getText().toString());
    }

    @Test
    public void editPickedJobUpdatesIt() throws Exception {
        int jobId = postJob(Accounts.loggedIn("postjobs.edit@example.com", "Emp", "password1").getID(), "Old title");
        PostJobsActivity activity = openPostJobs();

        jobBox(activity, String.valueOf(jobId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old title", text(activity, R.id.TxtPostJobJobTitle));
        assertTrue(text(activity, R.id.TxtPostJobDateInfo).matches("[-\\d :]{19}"));
        assertEquals("Old body", text(activity, R.id.TxtPostJobBody));
        assertEquals("M1 1AE", text(activity, R.id.TxtPostJobPostCode));
        assertTrue(box(activity, "ChkOpenSrc").isChecked());

        type(activity, R.id.TxtPostJobJobTitle, "New title");
        type(activity, R.id.TxtPostJobPostCode, "EH1 1YZ");
        box(activity, "ChkMobile").performClick();
        PostJobsActivity reopened = submitAndReopen(activity, "Job edited successfully");

        CheckBox job = jobBox(reopened, String.valueOf(jobId));
        assertEquals("New title", job.getText().toString());
        job.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EH1 1YZ", text(reopened, R.id.TxtPostJobPostCode));
        assertTrue(box(reopened, "ChkMobile").isChecked());
    }

    @Test
    public void deletePickedJobRemovesIt() throws Exception {
        int jobId = postJob(Accounts.loggedIn("postjobs.delete@example.com", "Emp", "password1").getID(), "Deletable post");
        PostJobsActivity activity = openPostJobs();

        click(activity, R.id.RdoBtnPostJobDeleteJob);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("JobItemsPopUp")).getView()
                .findViewWithTag(String.valueOf(jobId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submitAndReopen(activity, "Job deleted successfully");

        assertEquals(activity.getString(R.string.NoJobsAvailableToEditOrDelete), latestAlertMessage());
        assertNull(request("srchForJobs.php", "PCategories", "", "PWord", "Deletable post").getjSONArrayFromOnlineSource());
    }

    @Test
    public void refusedEntriesGiveAlertsAndHelpAboutBackWork() throws Exception {
        Accounts.loggedIn("postjobs.refused@example.com", "Emp", "password1");
        PostJobsActivity activity = openPostJobs();

        type(activity, R.id.TxtPostJobBody, "Some job");
        click(activity, R.id.BtnPostJobSubmit);
        assertEquals(activity.getString(R.string.ValidationErrorPostEditDeleteJob), latestAlertMessage());
        type(activity, R.id.TxtPostJobJobTitle, "Some title");
        type(activity, R.id.TxtPostJobPostCode, "12345");
        click(activity, R.id.BtnPostJobSubmit);
        assertEquals(activity.getString(R.string.ValidationErrorPostCode), latestAlertMessage());

        click(activity, R.id.ImgBtnHelp);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HelpPopUp"));
        click(activity, R.id.ImgBtnPostJobAbout);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("EmployerMenuPopUp"));
    }

    /** The employer menu, shown where the app shows it after a log-in, starts the Post Jobs screen. */
    private static PostJobsActivity openPostJobs() {
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        new EmployerMenuPopUp().show(logIn.getSupportFragmentManager(), "EmployerMenuPopUp");
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) logIn.getSupportFragmentManager().findFragmentByTag("EmployerMenuPopUp")).getView()
                .findViewById(R.id.ImgBtnEmployerMenuPostJobs).performClick();
        return started(logIn);
    }

    private static PostJobsActivity started(android.app.Activity from) {
        PostJobsActivity activity = Robolectric.buildActivity(PostJobsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        Screens.waitFor("the employer's jobs", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof D4uProgressDialog && d.isShowing()));
        return activity;
    }

    private static PostJobsActivity submitAndReopen(PostJobsActivity activity, String message) {
        activity.findViewById(R.id.BtnPostJobSubmit).performClick();
        Screens.waitFor(message, () -> message.equals(latestAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return started(activity);
    }

    /** Opens the job picker with Edit and returns the box of the given job (or the last one). */
    private static CheckBox jobBox(PostJobsActivity activity, String jobId) {
        click(activity, R.id.RdoBtnPostJobEditJob);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("JobItemsPopUp");
        ViewGroup list = (ViewGroup) picker.getView().findViewById(R.id.LLayoutLblJobsListPopupContainer);
        return (CheckBox) (jobId != null ? list.findViewWithTag(jobId) : list.getChildAt(list.getChildCount() - 1));
    }

    private static int postJob(int empId, String title) throws Exception {
        return request("addEditJob.php", "ID", String.valueOf(empId), "JobID", "0", "JobDesc", title, "JobBody", "Old body",
                "ChkCntrls", "{\"ChkBespoke\":0,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":0,\"ChkOpenSrc\":1,\"ChkWepApp\":0}",
                "PostCode", "M1 1AE", "SrchPCode", "M1").getIntFromOnlineSource();
    }

    private static OnlineDataGeneric request(String name, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new NameValuePair(pairs[i], pairs[i + 1]));
        }
        return new OnlineDataGeneric(new URI(DGSession.getSessionStr("HttpPost", RuntimeEnvironment.getApplication()) + name), params);
    }

    private static CheckBox box(PostJobsActivity activity, String category) {
        return (CheckBox) activity.findViewById(R.id.LLayoutPostJobsCategoriesListContainer).findViewWithTag(category);
    }

    private static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    private static void click(PostJobsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(PostJobsActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(PostJobsActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
