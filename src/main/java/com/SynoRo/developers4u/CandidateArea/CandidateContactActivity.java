/*
 * Hosts the candidate contact form fragment and runs that fragment's network requests off the UI
 * thread. The fragment passes in a URI and a prepared request object. The activity then shows a
 * blocking progress dialog, stores both on fields and starts a thread whose run method fetches
 * either a JSON array or an integer, depending on which script the URL names. A handler created on
 * the UI thread dismisses the dialog and routes the result back to the fragment by the same URL
 * test. The fields uri, jsonResult and intResult are shared between the worker thread and the
 * handler.
 */
package com.SynoRo.developers4u.CandidateArea;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.HelpPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;

public class CandidateContactActivity extends AppCompatActivity
        implements CandidateContactFragment.ICandidateContactFragment, Runnable {

    /**
     * Written by run on the worker thread and read by the handler after it is signalled;
     * jsonResult keeps its last value between requests.
     */
    private JSONArray jsonResult = null;
    private int intResult = 0;
    private URI uri;
    private ActionBar actionBar;
    /**
     * Created with each instance, so it always belongs to the activity that shows it.
     */
    private D4uProgressDialog d4uProgressDialog;
    private CandidateContactFragment candidateContactFragment;
    private Thread thread;
    private OnlineDataGeneric onlineDataGeneric;

    /**
     * Built while the activity is constructed on the UI thread, so handleMessage runs there and
     * may touch the dialog and the fragment's views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (d4uProgressDialog.isShowing())
                d4uProgressDialog.dismiss();

            try
            {
                // The endpoint is chosen by comparing the full URL with the session's HttpPost
                // base plus the script name; postBackToActivityFromCandidateContactFragment and
                // run use the same test, so all three must change together.
                if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",
                        getBaseContext()) + "populateContact.php")) {
                    if (jsonResult != null) {
                        try
                        {
                            // Only the first object of the returned array is used to fill the
                            // form.
                            candidateContactFragment.populateFormFromCandidateContactActivity(jsonResult.getJSONObject(0));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",
                        getBaseContext()) + "canProfile.php"))
                {
                    // Only a positive result reaches the fragment; a zero left by the reset before
                    // the request, or by a timeout, calls nothing.
                    if (intResult > 0)
                        candidateContactFragment.getSubmissionResultFromActivity(intResult);
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.candidate_contact_activity);
        actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        // Created before the fragment is added, because the fragment's first load request shows
        // this dialog.
        d4uProgressDialog = new D4uProgressDialog(CandidateContactActivity.this, R.drawable.custom_progress_icon);

        findViewById(R.id.ImgBtnHelp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment newFragment = new HelpPopUp();
                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpCandidateContactMain));
                newFragment.setArguments(args);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });

        // On recreation the fragment manager restores the fragment, so only the field is set to it.
        if (savedInstanceState == null)
        {
            candidateContactFragment = new CandidateContactFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, candidateContactFragment).commit();
        }
        else
            candidateContactFragment = (CandidateContactFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onBackPressed()
    {
        // The back press opens the candidate menu popup instead of calling super, so the activity
        // is not closed here.
        CandidateMenuPopUp popUp = new CandidateMenuPopUp();
        popUp.setCancelable(true);
        popUp.show(getSupportFragmentManager(), "CandidateMenuPopUp");
    }

    @Override
    public void postBackToActivityFromCandidateContactFragment(URI uri, OnlineDataGeneric onlineDataGeneric)
    {
        // Stored before the thread starts, because run reads them on the worker thread and the
        // handler reads them afterwards.
        this.uri = uri;
        this.onlineDataGeneric = onlineDataGeneric;
        // Cleared, so a failed submit does not pass on an earlier submit's result.
        intResult = 0;
        // Each request gets a new thread. The dialog title is chosen from the URL, and a URL
        // matching neither script keeps the previous title.
        thread = new Thread(this);
        try {
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) + "populateContact.php")) {
                d4uProgressDialog.setTitle("Populating contact details.\nPlease wait ....");
            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) + "canProfile.php"))
                d4uProgressDialog.setTitle("Submitting contact details.\nPlease wait ....");
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The dialog cannot be cancelled, so it stays up until the handler dismisses it.
        d4uProgressDialog.setCancelable(false);
        d4uProgressDialog.show();
        thread.start();
    }

    @Override
    public void run()
    {
        try {
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) + "populateContact.php"))
                jsonResult = onlineDataGeneric.getjSONArrayFromOnlineSource();
            else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) + "canProfile.php"))
                intResult = onlineDataGeneric.getIntFromOnlineSource();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (SocketTimeoutException se)
        {
            // Dialogs must be created on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(CandidateContactActivity.this)
                            .setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            });
        }
        // Sent after success, after a malformed URL and after a timeout, so in each of these cases
        // the handler dismisses the progress dialog.
        handler.sendEmptyMessage(0);
    }
}
