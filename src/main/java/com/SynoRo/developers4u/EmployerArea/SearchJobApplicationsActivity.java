/*
 * Loads an employer's job applications from a web script and hands them to a fragment that shows
 * them in a pop-up. It also sends the fragment's candidate-contact request and shows the result.
 * onCreate, or the fragment through postBackToActivityFromSearchJobApplicationsFragment, sets the
 * shared static uri and request, shows a progress dialog and starts a thread on this class's run
 * method. run stores the reply in static fields and always posts a message to the static handler.
 * The handler then dismisses the dialog and chooses what to show by comparing uri with the two
 * script URLs, so uri must be set before each thread starts.
 */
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

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.JobApplicationsObject;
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
import org.json.JSONException;

public class SearchJobApplicationsActivity extends AppCompatActivity implements SearchJobApplicationsFragment.ISearchJobApplicationsFragment, Runnable
{
    //---------------------------------- Fields -----------------------------------------------
    private OnlineDataGeneric onlineDataGeneric;
    private ActionBar actionBar;
    private DBHelper dbHelper;
    /**
     * Base context saved in onCreate so the static handler can look up the session's HttpPost base
     * URL.
     */
    private static Context context;
    /**
     * Written by the background thread for the search script and read by the handler; null after a
     * timeout.
     */
    private static JSONArray jsonArray;
    /**
     * Last parsed search results; the contact branch shows this same list again alongside the
     * contact text.
     */
    private static ArrayList<JobApplicationsObject> jobApplicationsObjects;
    /**
     * The fragment that receives results; reassigned on every onCreate so the static handler calls
     * the current instance.
     */
    private static SearchJobApplicationsFragment searchJobApplicationsFragment;
    /**
     * Reply of the contact script; written by the background thread and read by the handler.
     */
    private static String stringResult;

    /**
     * Set once in onCreate; decides whether the initial search is sent at all.
     */
    private boolean isNetAvailable = false;
    /**
     * Chooses the script in run and the result branch in the handler, so it must match one of the
     * two script URLs for anything to be shown.
     */
    private static URI uri;
    private Thread thread;
    /**
     * Static so the handler can dismiss whichever dialog was shown last; postBack replaces it with
     * a new one.
     */
    private static D4uProgressDialog d4uProgressDialog;
    //-----------------------------------------------------------------------------------------

    //----------------------------------  Non-instance variables ------------------------------
    private static Handler handler = new Handler()
    {
        // Receives the message sent at the end of every run call, so the dialog is closed even
        // when the request failed.
        @Override
        public void handleMessage(Message msg)
        {
            // Dismisses only a dialog that is still open.
            if(d4uProgressDialog.isShowing())
            {
                d4uProgressDialog.dismiss();
            }

            try
            {
                // The base URL from the session plus the script name; for a base "B/" the URL
                // "B/populateJobApplicationsSearchResults.php" picks this branch.
                if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", context) + "populateJobApplicationsSearchResults.php"))
                {
                    // A null array, as after a timeout, counts as length 0 and nothing is shown.
                    int jsonLen = 0;

                    if(jsonArray != null)
                    {
                        jsonLen = jsonArray.length();
                    }

                    // An empty result leaves the fragment untouched, with no pop-up.
                    if (jsonLen > 0)
                    {
                        // populate the array of beans/objects
                        jobApplicationsObjects = new ArrayList<>();

                        // Declared outside the loop, so a row whose key is missing or unreadable
                        // keeps the previous row's value; the first row falls back to 0 or an
                        // empty string.
                        int canID = 0;
                        String genEssay = "";
                        String skills = "";
                        String categories = "";
                        String platforms = "";
                        String quals = "";
                        String demo = "";
                        String lastUpdated = "";

                        for (int i = 0; i < jsonLen; i++)
                        {
                            try
                            {
                                // CanID arrives as a string and is converted, for example "12" to
                                // 12.
                                canID = Integer.parseInt(jsonArray.getJSONObject(i).getString("CanID"));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                genEssay = jsonArray.getJSONObject(i).getString("GenEssay");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                skills = jsonArray.getJSONObject(i).getString("Skills");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                categories = jsonArray.getJSONObject(i).getString("Categories");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                platforms = jsonArray.getJSONObject(i).getString("Platforms");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                quals = jsonArray.getJSONObject(i).getString("Quals");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                demo = jsonArray.getJSONObject(i).getString("Demo");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                lastUpdated = jsonArray.getJSONObject(i).getString("LastUpdated");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            // Arguments are passed in the order of the JobApplicationsObject
                            // constructor.
                            jobApplicationsObjects.add(new JobApplicationsObject(canID, genEssay, skills, categories, platforms, quals, demo, lastUpdated));
                        }

                        // An empty contact string marks this as a plain search result.
                        searchJobApplicationsFragment.showApplicationsPopUp(jobApplicationsObjects, "");
                    }
                }
                else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", context) + "getCandidateContact.php"))
                {
                    // stringResult stays null when the request timed out
                    if (stringResult != null)
                    {
                        // HTML line breaks become blank lines, so "Name<br />Phone" is shown as
                        // "Name", an empty line, then "Phone".
                        stringResult = stringResult.replace("<br />", "\n\n");
                        // Shows the earlier search list again, now with the contact text.
                        searchJobApplicationsFragment.showApplicationsPopUp(jobApplicationsObjects, stringResult);
                    }
                }
            }
            catch (MalformedURLException e)
            {
                // Only logged; the dialog has already been dismissed above.
                e.printStackTrace();
            }
        }
    };
    //-----------------------------------------------------------------------------------------

    //===========================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_job_applications_activity);

        actionBar = getSupportActionBar();
        // Supplies the logged-in user whose ID and username go into requests and dialog titles.
        dbHelper = new DBHelper(this);
        // Starts as an empty list, so the contact branch never passes null even before any search
        // result arrives.
        jobApplicationsObjects = new ArrayList<>();
        d4uProgressDialog = new D4uProgressDialog(this, R.drawable.custom_progress_icon);
        // Stored in the static field for the handler, which has no activity reference.
        context = this.getBaseContext();

        // The action bar view is set up on every start, the fragment only on a first start. On
        // recreation the fragment manager restores the fragment itself, and adding it again would
        // duplicate it; searchJobApplicationsFragment is pointed at the restored instance instead.
        ImageButton HelpBtn;

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        HelpBtn = (ImageButton) findViewById(R.id.ImgBtnHelp);
        HelpBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment helpPopUp = new HelpPopUp();
                Bundle bundle = new Bundle();
                // HelpPopUp reads its text from the contextSensitiveHelpMessage argument.
                bundle.putString("contextSensitiveHelpMessage", getString(R.string.HelpJobApplicationsMain));
                helpPopUp.setArguments(bundle);
                // The help pop-up cannot be dismissed by tapping outside it or pressing back.
                helpPopUp.setCancelable(false);
                helpPopUp.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });

        if (savedInstanceState == null)
        {
            searchJobApplicationsFragment = new SearchJobApplicationsFragment();

            // Added into R.id.container, the same id used to find it again after recreation.
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchJobApplicationsFragment).commit();
        }
        else
        {
            searchJobApplicationsFragment = (SearchJobApplicationsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // Without a network only an alert is shown, and no request, thread or results follow.
        isNetAvailable = MyNetUtils.isNetworkAvailable(this.getBaseContext());

        if(isNetAvailable)
        {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The employer is identified by the user's ID sent as text, for example 7 becomes "7".
            nameValuePairs.add(new NameValuePair("PEmpID", Integer.toString(dbHelper.getUser().getID())));

            try
            {
                // If the URI cannot be built, the exception is only logged and uri keeps its
                // earlier value.
                uri = new URI(DGSession.getSessionStr("HttpPost", this) + "populateJobApplicationsSearchResults.php");
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }

            // Holds the URI and parameters until the background thread performs the request.
            onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairs);
            thread = new Thread(this);
            // Not cancelable, so the user cannot close it; the handler closes it when the thread
            // posts its message.
            d4uProgressDialog.setCancelable(false);
            d4uProgressDialog.setTitle("Retrieving Your Job Applications.\nPlease wait ....");
            d4uProgressDialog.show();
            thread.start();
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.NetworkAlertTitle))
                    .setMessage(getString(R.string.NetworkAlertMessage))
                    .setNeutralButton("OK", null)
                    .show();
        }
    }
    //===========================================================================================

    //===========================================================================================
    @Override
    public void onBackPressed()
    {
        // Back shows the employer menu pop-up instead of the default back behaviour.
        DialogFragment employerMenuPopUp = new EmployerMenuPopUp();
        employerMenuPopUp.setCancelable(true);
        employerMenuPopUp.show(getSupportFragmentManager(), "EmployerMenuPopUp");
    }
    //===========================================================================================

    @Override
    public void postBackToActivityFromSearchJobApplicationsFragment(URI postedUri, OnlineDataGeneric postedOnlineDataGeneric)
    {
        // Sets the shared uri before the thread starts, because run and the handler both branch on
        // it.
        uri = postedUri;
        onlineDataGeneric = postedOnlineDataGeneric;
        // A fresh dialog replaces the static one, so the handler dismisses this dialog.
        d4uProgressDialog = new D4uProgressDialog(this, R.drawable.custom_progress_icon);
        d4uProgressDialog.setCancelable(false);
        // The title names the logged-in user's username from the database.
        d4uProgressDialog.setTitle("Sending email to: " + dbHelper.getUser().getUsername() + "\nPlease wait ....");
        d4uProgressDialog.show();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Runs on the worker thread started by onCreate or postBack; it only fills the static result
     * fields and leaves all display to the handler.
     */
    @Override
    public void run()
    {
        try
        {
            // If uri matches neither script, no result field is written and the handler only
            // closes the dialog.
            if(uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this.getBaseContext()) + "populateJobApplicationsSearchResults.php"))
            {
                // A JSON array reply, parsed by the handler into JobApplicationsObject rows.
                jsonArray = onlineDataGeneric.getjSONArrayFromOnlineSource();
            }
            else if(uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this.getBaseContext()) + "getCandidateContact.php"))
            {
                // A plain string reply, shown by the handler as contact text.
                stringResult = onlineDataGeneric.getStringFromOnlineSource();
            }
        }
        catch (MalformedURLException e)
        {
            // Logged only; the message below is still sent so the dialog is dismissed.
            e.printStackTrace();
        }
        catch (SocketTimeoutException e)
        {
            // No earlier result is shown again as this request's result
            jsonArray = null;
            stringResult = null;
            // dialogs must be shown from the UI thread
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    new AlertDialog.Builder(SearchJobApplicationsActivity.this)
                        .setTitle(getString(R.string.NetworkTimeoutMessage))
                        .setMessage(getString(R.string.NetworkAlertMessage))
                        .setNeutralButton("OK", null)
                        .show();
                }
            });
        }

        // The message is sent on every path, including timeout and malformed URL. The handler then
        // always runs and dismisses the dialog, and the shared fields, cleared after a timeout,
        // decide what it shows.
        handler.sendEmptyMessage(0);
    }
}
