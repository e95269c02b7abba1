/*
 * Hosts SearchForJobsFragment, runs its job search off the UI thread and hands parsed results back
 * to it. The fragment calls postBackFromSearchForJobsFragment with a URI and an OnlineDataGeneric.
 * For the srchForJobs.php endpoint this shows a progress dialog and starts a thread whose run
 * fetches a JSON array into a static field. run then messages the static handler, even after a
 * caught timeout, and the handler dismisses the dialog, turns each array entry into a
 * JobSearchObject and passes the list to the fragment. The handler reaches state only through
 * static fields, so uri, context, jsonResult, the dialog and the fragment are static and are
 * replaced by each onCreate or search.
 */
package com.SynoRo.developers4u.CandidateArea;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.SynoRo.developers4u.DBObjects.JobSearchObject;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.HelpPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchForJobsActivity extends AppCompatActivity implements SearchForJobsFragment.ISearchForJobsFragment, Runnable {

    /**
     * Static so the handler can reach it; onCreate points it at the current instance, including
     * one restored by the fragment manager.
     */
    private static SearchForJobsFragment searchForJobsFragment;
    private OnlineDataGeneric onlineDataGeneric;
    private static URI uri;
    private static Context context;
    private int integerResult;
    private static JSONArray jsonResult;
    private static ArrayList<JobSearchObject> jobSearchObjects;
    private ActionBar actionBar;
    private static D4uProgressDialog d4uProgressDialog;
    private Thread thread;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that initialises
     * this class; every message, whatever its what value, goes through the same URI check.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Acts only when the latest search targeted srchForJobs.php, and the progress
                // dialog is dismissed only inside this branch.
                if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", context) + "srchForJobs.php")) {
                    d4uProgressDialog.dismiss();
                    // A null array, as left after a failed or timed-out fetch, counts as zero
                    // entries.
                    int length = jsonResult == null ? 0 : jsonResult.length(); //This could come back with no entries
                    if (length > 0) { //there is content
                        JSONObject jsonObject;
                        jobSearchObjects = new ArrayList<JobSearchObject>();
                        // An entry missing any of the keys throws JSONException and is skipped, so
                        // the list can be shorter than length.
                        for (int i = 0; i < length; i++) {
                            try {
                                jsonObject = jsonResult.getJSONObject(i);
                                // IDs arrive as strings and are parsed, e.g. "42" gives 42.
                                int EmpID = Integer.parseInt(jsonObject.getString("EmpID"));
                                int JobID = Integer.parseInt(jsonObject.getString("JobID"));
                                String JobDesc = jsonObject.getString("JobDesc");
                                String JobBody = jsonObject.getString("JobBody");
                                String Categories = jsonObject.getString("Categories");
                                String PostCode = jsonObject.getString("PostCode");
                                String DateCreated = jsonObject.getString("DateCreated");
                                String LastUpdated = jsonObject.getString("LastUpdated");
                                jobSearchObjects.add(new JobSearchObject(EmpID, JobID, JobDesc, JobBody, Categories, PostCode, DateCreated, LastUpdated));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        searchForJobsFragment.postBacJobSearchObjectsFromHostActivity(jobSearchObjects);
                    } else {
                        // With no entries the fragment is not called, so it keeps what it showed
                        // before.
                        jobSearchObjects = new ArrayList<JobSearchObject>();
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_for_jobs_activity);
        actionBar = getSupportActionBar();
        // One dialog per activity instance; the handler dismisses whichever one was created last.
        d4uProgressDialog = new D4uProgressDialog(this, R.drawable.custom_progress_icon);
        // Kept statically for the handler, which has no activity of its own; the application
        // context, so no finished activity stays reachable.
        context = getApplicationContext();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        ImageButton imgBtnAbHelp = (ImageButton) findViewById(R.id.ImgBtnHelp);

        imgBtnAbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment helpPopUp = new HelpPopUp();
                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpSearchForJobMain));
                helpPopUp.setArguments(args);
                helpPopUp.setCancelable(false);
                helpPopUp.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });

        if (savedInstanceState == null) {

            // Added only on first creation; after recreation the fragment manager restores it, and
            // this static field is set to the restored instance.
            searchForJobsFragment = new SearchForJobsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchForJobsFragment).commit();
        } else {
            searchForJobsFragment = (SearchForJobsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back opens the candidate menu popup instead of finishing the
        // activity.
        DialogFragment candidateMenuPopUp = new CandidateMenuPopUp();
        candidateMenuPopUp.setCancelable(true);
        candidateMenuPopUp.show(getSupportFragmentManager(),"CandidateMenuPopUp");
    }

    @Override
    public void postBackFromSearchForJobsFragment(URI uri, OnlineDataGeneric onlineDataGeneric) {
        // Stored for the handler and the worker thread; a second search before the first ends
        // replaces these values.
        SearchForJobsActivity.uri = uri;
        this.onlineDataGeneric = onlineDataGeneric;
        // Cleared, so a failed search does not post the previous search's results.
        jsonResult = null;
        try {
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) + "srchForJobs.php")) {
                // Not cancelable, so it stays up until the handler dismisses it.
                d4uProgressDialog.setCancelable(false);
                d4uProgressDialog.setTitle("Committing job search: \nPlease wait ....");
                d4uProgressDialog.show();

                // A new thread is started for each search, with this activity as its Runnable.
                this.thread = new Thread(this);
                thread.start();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        try {
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) + "srchForJobs.php")) {
                // Runs on the worker thread; the result is left in the static field for the
                // handler to read.
                jsonResult = onlineDataGeneric.getjSONArrayFromOnlineSource();

            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) + "applyForJob.php.php")) {
                integerResult = onlineDataGeneric.getIntFromOnlineSource();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // Dialogs must be shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(SearchForJobsActivity.this)
                            .setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            });
        }

        // Also reached after a caught timeout or malformed URL, so the handler still dismisses the
        // dialog; with jsonResult null it posts nothing to the fragment.
        handler.sendEmptyMessage(0);
    }
}
