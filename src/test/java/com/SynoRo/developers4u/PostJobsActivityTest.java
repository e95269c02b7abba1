/*
 * Robolectric tests of adding, editing and deleting job posts on PostJobsActivity against the
 * server. Each test sets up a logged-in employer and seeds jobs with postJob. It then opens the
 * screen from the employer menu, as the app does after a log-in, or builds it directly. jobBox
 * picks a job in the JobItemsPopUp list. submitAndReopen presses Submit, waits for the result
 * alert, presses OK and builds the PostJobsActivity that OK starts, so each check reads the
 * refreshed list from a new screen.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.SynoRo.developers4u.EmployerArea.PostJobsActivity;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PostJobsActivityTest {

    @Test
    public void addJobThenReopenedScreenListsIt() throws Exception {
        Accounts.loggedIn("postjobs.add@example.com", "Emp", "password1");
        PostJobsActivity activity = openPostJobs();
        // With no jobs posted, the first load shows the no-jobs alert.
        assertEquals(activity.getString(R.string.NoJobsAvailableToEditOrDelete), Screens.alertMessage());
        // Choosing Edit when there is nothing to edit must leave Add checked.
        Screens.click(activity, R.id.RdoBtnPostJobEditJob);
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.RdoBtnPostJobAddJob)).isChecked());

        Screens.type(activity, R.id.TxtPostJobJobTitle, "Android tester");
        Screens.type(activity, R.id.TxtPostJobBody, "Tests apps all day");
        Screens.type(activity, R.id.TxtPostJobPostCode, "SW1A 1AA");
        box(activity, "ChkMobile").performClick();
        PostJobsActivity reopened = submitAndReopen(activity, "Job added successfully");

        // null picks the last box; with one job posted the list must have exactly one child.
        CheckBox job = jobBox(reopened, null);
        assertEquals(1, ((ViewGroup) job.getParent()).getChildCount());
        assertEquals("Android tester", job.getText().toString());
    }

    @Test
    public void editPickedJobUpdatesIt() throws Exception {
        // postJob returns the new job's ID from the server's answer, and the box for that job
        // carries the ID as its tag.
        int jobId = postJob(Accounts.loggedIn("postjobs.edit@example.com", "Emp", "password1").getID(), "Old title");
        PostJobsActivity activity = openPostJobs();

        jobBox(activity, String.valueOf(jobId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old title", Screens.text(activity, R.id.TxtPostJobJobTitle));
        // The date field must hold 19 characters, each a digit, '-', ' ' or ':'.
        assertTrue(Screens.text(activity, R.id.TxtPostJobDateInfo).matches("[-\\d :]{19}"));
        assertEquals("Old body", Screens.text(activity, R.id.TxtPostJobBody));
        assertEquals("M1 1AE", Screens.text(activity, R.id.TxtPostJobPostCode));
        // postJob sends ChkOpenSrc as 1 and every other category as 0, so this box must be ticked.
        assertTrue(box(activity, "ChkOpenSrc").isChecked());

        Screens.type(activity, R.id.TxtPostJobJobTitle, "New title");
        Screens.type(activity, R.id.TxtPostJobPostCode, "EH1 1YZ");
        box(activity, "ChkMobile").performClick();
        PostJobsActivity reopened = submitAndReopen(activity, "Job edited successfully");

        CheckBox job = jobBox(reopened, String.valueOf(jobId));
        assertEquals("New title", job.getText().toString());
        job.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EH1 1YZ", Screens.text(reopened, R.id.TxtPostJobPostCode));
        // After the reload the Mobile tick added in the edit must have been saved.
        assertTrue(box(reopened, "ChkMobile").isChecked());
    }

    @Test
    public void deletePickedJobRemovesIt() throws Exception {
        int jobId = postJob(Accounts.loggedIn("postjobs.delete@example.com", "Emp", "password1").getID(), "Deletable post");
        PostJobsActivity activity = openPostJobs();

        Screens.click(activity, R.id.RdoBtnPostJobDeleteJob);
        // In Delete mode the job's box is found directly in the picker by its ID tag, without
        // going through Edit.
        Screens.popup(activity, "JobItemsPopUp").findViewWithTag(String.valueOf(jobId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submitAndReopen(activity, "Job deleted successfully");

        assertEquals(activity.getString(R.string.NoJobsAvailableToEditOrDelete), Screens.alertMessage());
        // A word search for the deleted title with no categories must return no array, so the row
        // is gone on the server as well.
        assertNull(Accounts.request("srchForJobs.php", "PCategories", "", "PWord", "Deletable post").getjSONArrayFromOnlineSource());
    }

    @Test
    public void refusedEntriesGiveAlertsAndHelpAboutBackWork() throws Exception {
        Accounts.loggedIn("postjobs.refused@example.com", "Emp", "password1");
        PostJobsActivity activity = openPostJobs();

        Screens.type(activity, R.id.TxtPostJobBody, "Some job");
        Screens.click(activity, R.id.BtnPostJobSubmit);
        // With a body but no title or post code, the general post/edit/delete check fires.
        assertEquals(activity.getString(R.string.ValidationErrorPostEditDeleteJob), Screens.alertMessage());
        Screens.type(activity, R.id.TxtPostJobJobTitle, "Some title");
        // With a title now set, a five-digit post code is refused by the post code check.
        Screens.type(activity, R.id.TxtPostJobPostCode, "12345");
        Screens.click(activity, R.id.BtnPostJobSubmit);
        assertEquals(activity.getString(R.string.ValidationErrorPostCode), Screens.alertMessage());

        Screens.click(activity, R.id.ImgBtnHelp);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HelpPopUp"));
        Screens.click(activity, R.id.ImgBtnPostJobAbout);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));
        // Back must put the employer menu up on this activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("EmployerMenuPopUp"));
    }

    @Test
    public void deleteOrEditActsOnlyOnThePickedJob() throws Exception {
        int empId = Accounts.loggedIn("postjobs.picked@example.com", "Emp", "password1").getID();
        int picked = postJob(empId, "Picked job");
        int other = postJob(empId, "Other job");
        ActivityController<PostJobsActivity> controller = Robolectric.buildActivity(PostJobsActivity.class).setup();
        // The screen loads its jobs behind a progress dialog, so wait for it to close before using
        // the list.
        Screens.waitForProgress("jobs");
        PostJobsActivity activity = controller.get();

        Screens.click(activity, R.id.RdoBtnPostJobDeleteJob);
        // Choosing Delete and then cancelling the picker leaves no job chosen, so Submit must
        // refuse with the select-a-job alert.
        Screens.popup(activity, "JobItemsPopUp").findViewById(R.id.BtnEditDeleteJobsCancel).performClick();
        Screens.click(activity, R.id.BtnPostJobSubmit);
        assertEquals("Select a job that you wish to delete.", Screens.alertMessage());

        jobBox(activity, String.valueOf(picked)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A pause and resume between the pick and the submit must keep the pick, so the edit
        // changes the picked job and leaves the other one unchanged.
        controller.pause().resume();
        Screens.type(activity, R.id.TxtPostJobJobTitle, "Picked job edited");
        ViewGroup list = (ViewGroup) jobBox(submitAndReopen(activity, "Job edited successfully"), null).getParent();
        assertEquals("Picked job edited", ((CheckBox) list.findViewWithTag(String.valueOf(picked))).getText().toString());
        assertEquals("Other job", ((CheckBox) list.findViewWithTag(String.valueOf(other))).getText().toString());
    }

    @Test
    public void afterRotationHelpShowsAndPickedJobIsEdited() throws Exception {
        int jobId = postJob(Accounts.loggedIn("postjobs.rotate@example.com", "Emp", "password1").getID(), "Before rotation");
        ActivityController<PostJobsActivity> controller = Robolectric.buildActivity(PostJobsActivity.class).setup();
        Screens.waitForProgress("jobs");
        // Recreation loads the jobs again, hence the second wait.
        controller.recreate();
        Screens.waitForProgress("jobs after rotation");
        PostJobsActivity activity = controller.get();

        Screens.click(activity, R.id.ImgBtnHelp);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HelpPopUp"));
        jobBox(activity, String.valueOf(jobId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.type(activity, R.id.TxtPostJobJobTitle, "After rotation");
        assertEquals("After rotation", jobBox(submitAndReopen(activity, "Job edited successfully"), String.valueOf(jobId)).getText().toString());
    }

    @Test
    public void failedAddClosesProgressAndShowsNetworkAlert() throws Exception {
        Accounts.loggedIn("postjobs.down@example.com", "Emp", "password1");
        PostJobsActivity activity = openPostJobs();
        Screens.type(activity, R.id.TxtPostJobJobTitle, "Offline job");
        Screens.type(activity, R.id.TxtPostJobBody, "Never sent");
        Screens.type(activity, R.id.TxtPostJobPostCode, "SW1A 1AA");
        Screens.serverDown(activity);
        activity.findViewById(R.id.BtnPostJobSubmit).performClick();
        Screens.alert(activity.getString(R.string.NetworkAlertMessage));
        // The progress dialog for the failed add must also have closed.
        Screens.waitForProgress("add job");
    }

    /** The employer menu, shown where the app shows it after a log-in, starts the Post Jobs screen. */
    private static PostJobsActivity openPostJobs() {
        return Screens.fromLogIn(new EmployerMenuPopUp(), R.id.ImgBtnEmployerMenuPostJobs, PostJobsActivity.class);
    }

    private static PostJobsActivity submitAndReopen(PostJobsActivity activity, String message) {
        activity.findViewById(R.id.BtnPostJobSubmit).performClick();
        // The result comes back from a request, so waitFor keeps idling the looper until the alert
        // carries this exact message.
        Screens.waitFor(message, () -> message.equals(Screens.alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK starts a fresh PostJobsActivity; started() builds it from the recorded intent and
        // waits for its list to load.
        return Screens.started(activity, PostJobsActivity.class);
    }

    /** Opens the job picker with Edit and returns the box of the given job (or the last one). */
    private static CheckBox jobBox(PostJobsActivity activity, String jobId) {
        // Each call clicks Edit, which shows the picker again, so the box is taken from the
        // current popup.
        Screens.click(activity, R.id.RdoBtnPostJobEditJob);
        ViewGroup list = Screens.popup(activity, "JobItemsPopUp").findViewById(R.id.LLayoutLblJobsListPopupContainer);
        // With jobId null, the last child in the list's order is returned.
        return (CheckBox) (jobId != null ? list.findViewWithTag(jobId) : list.getChildAt(list.getChildCount() - 1));
    }

    private static int postJob(int empId, String title) throws Exception {
        // These tests create a new post by sending a JobID of "0" with the employer ID; the
        // category JSON ticks only ChkOpenSrc.
        return Accounts.request("addEditJob.php", "ID", String.valueOf(empId), "JobID", "0", "JobDesc", title, "JobBody", "Old body",
                "ChkCntrls", "{\"ChkBespoke\":0,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":0,\"ChkOpenSrc\":1,\"ChkWepApp\":0}",
                "PostCode", "M1 1AE", "SrchPCode", "M1").getIntFromOnlineSource();
    }

    private static CheckBox box(PostJobsActivity activity, String category) {
        // Category boxes carry their names as tags, for example ChkMobile, so they are looked up
        // by tag within the container.
        return activity.findViewById(R.id.LLayoutPostJobsCategoriesListContainer).findViewWithTag(category);
    }
}
