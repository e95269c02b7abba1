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

import com.SynoRo.developers4u.DBObjects.CandidateSkillsObject;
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
import org.json.JSONObject;

/**
 * Hosts the Part 1 fragment and runs its network requests on a worker thread. The URI's file name
 * picks the job: "populateSkill.php" loads saved skills and "canSkill.php" submits them.
 */
public class CandidateSkillsActivity
        extends AppCompatActivity
        implements CandidateSkillPart1Fragment.ICandidateSkillsFragment,
        Runnable {
    // Variables suited to executing on a different thread from the UI thread:
    private static D4uProgressDialog d4uProgressDialog;
    private Thread thread;
    /**
     * The static Handler has no Activity reference, so it reaches the session prefix through this
     * context.
     */
    private static Context context;








    // Request details and results passed between the Fragment and the worker thread:
    private static URI uri;
    private OnlineDataGeneric onlineDataGeneric;
    private static int intResult;
    private static JSONArray jsonResult;



    private static CandidateSkillsObject candidateSkillsObject;
    private static CandidateSkillPart1Fragment candidateSkillsFragment;
    private ActionBar actionBar;

    private static JSONObject jsonObjectPopulate;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.candidate_skills_activity);
        actionBar = getSupportActionBar();
        // Progress dialogue for intensive network I/O tasks on separate thread:
        d4uProgressDialog = new D4uProgressDialog(this, R.drawable.custom_progress_icon);
        // Instantiate the Parcelable object used to communicate between the Activity and Fragment(s):
        candidateSkillsObject = new CandidateSkillsObject();
        // Used by the static Handler to rebuild the prefix it compares URIs against; the
        // application context, so the static field keeps no finished Activity alive.
        context = getApplicationContext();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);
        ImageButton ImgBtnHelp = (ImageButton)findViewById(R.id.ImgBtnHelp);
        ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment helpPopup = new HelpPopUp();
                // Parcel the required data from the view to the fragment (with arguments):
                final String key = "contextSensitiveHelpMessage";
                Bundle args = new Bundle();
                args.putString(key, getString(R.string.HelpCandidateSkillPart1Main));
                helpPopup.setArguments(args);
                helpPopup.setCancelable(false);
                helpPopup.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });
        // Determine if building UI the first time, or we are returning to this Activity's UI ...
        if (savedInstanceState == null) {
            candidateSkillsFragment = new CandidateSkillPart1Fragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, candidateSkillsFragment,"CandidateSkillPart1Fragment")
                    .commit();
        } else {
            // ... the fragment manager restored the fragment, which then gets the results:
            candidateSkillsFragment = (CandidateSkillPart1Fragment) getSupportFragmentManager()
                    .findFragmentByTag("CandidateSkillPart1Fragment");
        }
    }




    @Override
    public void onBackPressed()
    {

        DialogFragment candidateMenuPopUp = new CandidateMenuPopUp();
        candidateMenuPopUp.setCancelable(true);
        candidateMenuPopUp.show(getSupportFragmentManager(), "CandidateMenuPopUp");
    }




    /**
     * A URI matching neither file name starts no thread and shows no progress dialog.
     */
    @Override
    public void postBackToActivityFromCandidateSkillsFragment(URI uri,
                                                              OnlineDataGeneric onlineDataGeneric) {
        // Set instance variables from arguments passed up from CandidateSkillsFragment:
        this.uri = uri;
        this.onlineDataGeneric = onlineDataGeneric;
        // Cleared, so a failed request does not report an earlier request's result:
        intResult = 0;
        jsonResult = null;
        try {
            // Runs on separate thread either the populate or the commit:
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) +
                    "populateSkill.php")) {
                // Non-cancelable, so the dialog stays up until the Handler dismisses it.
                d4uProgressDialog.setCancelable(false);
                d4uProgressDialog.setTitle("Populating skills from server: \nPlease wait ....");
                d4uProgressDialog.show();
                thread = new Thread(this);
                thread.start();
            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",
                    getBaseContext()) + "canSkill.php")) {
                d4uProgressDialog.setCancelable(false);
                d4uProgressDialog.setTitle("Submitting skills to server: \nPlease wait ....");
                d4uProgressDialog.show();
                thread = new Thread(this);
                thread.start();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }




    /**
     * Runs on the thread that created it, which is the main thread because this static field is
     * first loaded there. That lets it update the UI after run() finishes.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checked because the same Handler fires after every request and after a timeout.
            if (d4uProgressDialog.isShowing()) d4uProgressDialog.dismiss();
            try {
                if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",
                        context) + "populateSkill.php")) {
                    // A null result, from a timeout or no data, replaces the object and returns
                    // without updating the fragment, so the form keeps its current contents.
                    if (jsonResult == null) {
                        // If the server returned nothing, create an empty object:
                        candidateSkillsObject = new CandidateSkillsObject();
                        return;
                    } else { // jsonResult contains data from database:
                        jsonObjectPopulate = new JSONObject();
                        // The 0 is required as the server returns a single object within a [JSONArray]:
                        try {
                            // If this throws, jsonObjectPopulate stays an empty object, every
                            // getString below throws, and no fields are set.
                            jsonObjectPopulate = jsonResult.getJSONObject(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Set instance object variable with data from jsonResult
                        try {
                            // The fields are set in order, and a missing key stops at that point.
                            // For example, if "Quals" is absent, Skills, Categories and Platforms
                            // are already set and the rest are not.
                            candidateSkillsObject.setSkills(jsonObjectPopulate.getString("Skills"));
                            candidateSkillsObject.setCategories(jsonObjectPopulate.getString("Categories"));
                            candidateSkillsObject.setPlatforms(jsonObjectPopulate.getString("Platforms"));
                            candidateSkillsObject.setQuals(jsonObjectPopulate.getString("Quals"));
                            candidateSkillsObject.setDemo(jsonObjectPopulate.getString("Demo"));
                            candidateSkillsObject.setGenEssay(jsonObjectPopulate.getString("GenEssay"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Pass the populated object on to CandidateSkillPart1Fragment:
                    candidateSkillsFragment.getCandidateSkillsObjectFromHostActivity(candidateSkillsObject);
                } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",
                        context) + "canSkill.php")) {
                    // intResult is 0 if the submit timed out, so the failure is shown.
                    candidateSkillsFragment.getSubmissionResultFromHostActivity(intResult);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    };




    /**
     * Execute the online data portal access code on a separate thread.
     * The Handler above will dismiss the progress dialogue once the thread is complete.
     */
    @Override
    public void run() {
        try {
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", getBaseContext()) +
                    "populateSkill.php")) {
                // Blocking network I/O, which is why it runs off the UI thread.
                jsonResult = onlineDataGeneric.getjSONArrayFromOnlineSource();
            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",
                    getBaseContext()) + "canSkill.php")) {
                intResult = onlineDataGeneric.getIntFromOnlineSource();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // Handle a failure to connect; the dialog must be shown on the UI thread:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CandidateSkillsActivity.this)
                            .setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        // Sent even after a timeout or an exception, so the progress dialog is always dismissed.
        handler.sendEmptyMessage(0);
    }
}
