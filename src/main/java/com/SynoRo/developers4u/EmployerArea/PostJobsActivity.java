package com.SynoRo.developers4u.EmployerArea;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;
import com.SynoRo.developers4u.PopUps.HelpPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * This is the host activity for the fragment that posts jobs.
 */

public class PostJobsActivity extends AppCompatActivity implements
        PostJobsFragment.IPostJobsFragment, Runnable {

    // Context for the activity, used by the static handler.
    private static Context context;

    // URI of the online data request, data source and action
    // as set here or by the callback from 'PostJobsFragment'.
    private static URI uri;
    private OnlineDataGeneric onlineDataGeneric;
    private static String action = "";

    // This is incoming from OnlineData object
    private static JSONArray jsonResult;
    private static Integer integerResult = 0;

    // Only call backs from 'PostJobsFragment'
    private static PostJobsFragment postJobsFragment;

    // Support Action Bar
    private ActionBar actionBar;

    /**
     * Runs on the UI thread and hands the result of the background
     * request over to 'PostJobsFragment'.
     */
    private static Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // Dismiss the progress dialog
            if (d4uProgressDialog.isShowing()) {

                d4uProgressDialog.dismiss();
            }

            // The branch is chosen by comparing the request URL with the populateCombos.php
            // address built from the same session string as in onCreate. A URL built any other way
            // falls through to the action check.
            try {

                // From the online data source
                if (uri.toURL().toString().equals(DGSession.getSessionStr
                        ("HttpPost", context) + "populateCombos.php")) {
                    // Both branches clear the static thread reference before calling back, so a
                    // finished request leaves no worker thread held; the next request always
                    // creates a new one.
                    thread = null;
                    postJobsFragment.callBackRetrievedJobsResult(jsonResult, 0);
                }

                // New, updated or deleted job item:
                // pass the integerResult returned from the online call
                // so the job list can be updated
                else if (action.equals("Add Job") || action.equals("Edit Job") ||
                        action.equals("Delete Job")) {

                    if (action.equals("Add Job")) {

                        Toast.makeText(context, "Job information successfully added.\n" +
                                "Retrieving new job list.", Toast.LENGTH_LONG).show();
                    } else if (action.equals("Edit Job")) {

                        Toast.makeText(context, "Job information successfully edited.\n" +
                                "Retrieving new job list.", Toast.LENGTH_LONG).show();
                    } else if (action.equals("Delete Job")) {

                        Toast.makeText(context, "Job information successfully deleted.\n" +
                                "Retrieving new job list.", Toast.LENGTH_LONG).show();
                    }
                    thread = null;
                    // The JSON argument is null here, which the fragment receives as a signal to
                    // refresh its list using integerResult.
                    postJobsFragment.callBackRetrievedJobsResult(null, integerResult);
                }
            } catch (MalformedURLException e) {

                // TODO: handle exception
                e.printStackTrace();
            }
        }
    };

    // Progress Dialogue object
    private static D4uProgressDialog d4uProgressDialog;

    // Thread object for actions in this activity
    private static Thread thread = null;

    // See if there is a network connection available
    private boolean isNetAvailable = false;

    // Local SQLite database helper class
    private DBHelper dbHelper;

    // User data from SQLite database
    private UserObject userObject;
    private Integer PID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_jobs_activity);

        // Progress dialog object
        d4uProgressDialog = new D4uProgressDialog(this,
                R.drawable.custom_progress_icon);

        // Action bar object
        actionBar = getSupportActionBar();

        // The static handler has no activity reference and uses this context for its toasts and
        // the session lookup.
        context = getBaseContext();

        // The action bar view and the job fetch are set up on every creation. After a recreation
        // the fragment manager restores the fragment, and postJobsFragment is pointed at it.

        // Setup the action bar with the custom view containing the help button
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        ImageButton imgBtnHelp = (ImageButton)findViewById(R.id.ImgBtnHelp);

        // Show the context sensitive help pop-up when the help button is clicked
        imgBtnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                DialogFragment newFragment = new HelpPopUp();

                // Add the context sensitive information to the pop-up
                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpPostJobMain));
                newFragment.setArguments(args);

                // Not cancellable, so the help pop-up closes only through its own controls.
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });

        if (savedInstanceState == null) {

            // Keep the reference in the static field so the handler and onBackPressed can send
            // callbacks to this fragment.
            postJobsFragment = new PostJobsFragment();

            // Add the fragment's code to the layout
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, postJobsFragment)
                    .commit();
        } else {

            postJobsFragment = (PostJobsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        isNetAvailable = MyNetUtils.isNetworkAvailable(this);
        if (isNetAvailable) {

            dbHelper = new DBHelper(this);
            userObject = dbHelper.getUser();
            // The user's ID goes to the SPgetEmpJobs stored procedure as the "ID" parameter.
            PID = userObject.getID();

            // Fetch the employer's job list
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new NameValuePair("spName", "SPgetEmpJobs"));
            nameValuePairs.add(new NameValuePair("ID", PID.toString()));

            try {
                // If the session string yields an invalid URI, the exception is only printed.
                // uri then keeps any earlier value, or stays null on the first run, and the
                // request is still started with it.
                uri = new URI(DGSession.getSessionStr("HttpPost", this) + "populateCombos.php");
            } catch (URISyntaxException e) {

                e.printStackTrace();
            }

            onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairs);

            // Show progress dialogue
            d4uProgressDialog.setTitle("Retrieving Jobs.\nPlease Wait ...");
            // Not cancellable, because it must stay up until the handler or run() dismisses it
            // once the request ends.
            d4uProgressDialog.setCancelable(false);
            d4uProgressDialog.show();
            thread = new Thread(this);
            thread.start();
        } else {

            // Without a network there is no fetch, and the fragment stays empty until
            // something else starts a request.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.NetworkAlertTitle)
                    .setMessage(R.string.NetworkAlertMessage)
                    .setNeutralButton("OK", null).show();
        }
    }

    // Respond to the hardware 'back' button
    @Override
    public void onBackPressed() {

        String jobID = getIntent().getStringExtra("JobID");
        // A non-empty "JobID" extra means a single job is being handled, so back returns to the
        // fragment instead of opening the employer menu.
        if (jobID != null && !jobID.equals("")) {

            // Return to the 'PostJobsFragment' screen
            postJobsFragment.onResume();
        } else {
            // Show menu pop-up
            EmployerMenuPopUp employerMenuPopUp = new EmployerMenuPopUp();
            employerMenuPopUp.setCancelable(true);
            employerMenuPopUp.show(getSupportFragmentManager(), "EmployerMenuPopUp");
        }
    }

    // Callback from 'PostJobsFragment' when a job is added, edited or deleted.
    @Override
    public void postEditDeleteJobFromHostActivity(URI uri, OnlineDataGeneric onlineDataGeneric, String action) {

        // These fields are static, so the assignments through 'this' replace the values shared by
        // every instance. A second request started before the first finishes overwrites the uri
        // and action the handler compares against.
        this.uri = uri;
        this.onlineDataGeneric = onlineDataGeneric;
        this.action = action;

        // Show progress dialogue
        d4uProgressDialog.setTitle("Committing job changes.\nPlease wait ....");
        d4uProgressDialog.setCancelable(false);
        d4uProgressDialog.show();
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {

        try {

            // Are we actually in the data fetch from online store section ?
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",
                    getBaseContext()) + "populateCombos.php")) {

                // Retrieved JSONArray type
                jsonResult = onlineDataGeneric.getjSONArrayFromOnlineSource();
                // The fields are written on the worker thread and then read in handleMessage. Each
                // field is assigned before sendEmptyMessage, so the handler sees the new value.
                handler.sendEmptyMessage(0);
            } else {

                // New. Edit or Delete job
                if (action.equals("Add Job") || action.equals("Edit Job") ||
                        action.equals("Delete Job")) {

                    // Add, edit and delete return a single integer, not a JSON array. It is stored
                    // in the static integerResult for the handler to read.
                    integerResult = onlineDataGeneric.getIntFromOnlineSource();
                    handler.sendEmptyMessage(0);
                } else {

                    // Neither a fetch nor a recognised action: no message is sent, so the progress
                    // dialog has to be closed here.
                    if (d4uProgressDialog.isShowing()) {

                        d4uProgressDialog.dismiss();
                    }
                }
            }
        } catch (MalformedURLException e) {

            // TODO: handle exception
            e.printStackTrace();
        } catch (SocketTimeoutException e) {

            // The network request timed out; dialogs must be shown on the UI thread, and no
            // message is sent, so the progress dialog is closed there too
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (d4uProgressDialog.isShowing()) {

                        d4uProgressDialog.dismiss();
                    }
                    new AlertDialog.Builder(PostJobsActivity.this)
                            .setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null).show();
                }
            });
        }
    }
}
