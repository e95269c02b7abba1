/*
 * Hosts SearchForCandidateFragment and runs its network requests off the UI thread. A request
 * handed over through postBackFromSearchForCandidateFragment is stored in fields, a progress
 * dialog is shown and a worker thread runs run(), which fetches a JSON array or a string depending
 * on the script the URI names. The worker then signals the static handler, which dismisses the
 * dialog and passes search results back to the fragment. The static fragment, URI, result, dialog
 * and context fields are the state that the worker thread and the handler share.
 */
package com.SynoRo.developers4u.EmployerArea;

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

import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;
import com.SynoRo.developers4u.PopUps.HelpPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.json.JSONArray;

public class SearchForCandidatesActivity extends AppCompatActivity implements SearchForCandidateFragment.ISearchForCandidateFragment, Runnable {
    /**
     * Static so the static handler can reach it; onCreate repoints it after recreation.
     */
    private static SearchForCandidateFragment searchForCandidateFragment;
    private ActionBar actionBar;
    private Thread searchForCandidateThread;
    private OnlineDataGeneric onlineDataGeneric;
    private String stringResult;
    private static JSONArray jsonArray;
    private static URI uri;
    private static D4uProgressDialog d4uProgressDialog;
    private static Context context;

    /**
     * Created without an explicit Looper, so it handles messages on the thread that initialized
     * this class. Only a reply to the search script goes to the fragment; any other reply just
     * closes the dialog.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (d4uProgressDialog.isShowing()) {
                d4uProgressDialog.dismiss();
            }
            try {
                if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", context) + "populateCandidateSearchResults.php")) {
                    searchForCandidateFragment.populateSearchResults(jsonArray);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_for_candidates_activity);
        actionBar = getSupportActionBar();
        d4uProgressDialog = new D4uProgressDialog(this, R.drawable.custom_progress_icon);
        // Kept statically for the session lookup in the handler, which has no activity reference.
        context = getBaseContext();

        // The action bar view is set up on every creation, the fragment only on first creation.
        // After recreation, the static fragment reference is pointed at the restored instance.
        actionBar.setDisplayShowCustomEnabled(true);//enable it to display a custom view in the action bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);//Set options for the action bar to display
        actionBar.setCustomView(R.layout.custom_action_bar);//set the custom view that is displayed in the action bar.
        ImageButton helpButton = (ImageButton) findViewById(R.id.ImgBtnHelp);

        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogFragment helpPopUp = new HelpPopUp();
                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage",getString(R.string.HelpSearchForCandidateMain));
                helpPopUp.setArguments(args);
                helpPopUp.setCancelable(false);
                helpPopUp.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });
        if (savedInstanceState == null) {
            searchForCandidateFragment = new SearchForCandidateFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchForCandidateFragment).commit();
        } else {
            searchForCandidateFragment = (SearchForCandidateFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Opens the employer menu instead of calling super, so Back alone does not close this
     * activity.
     */
    @Override
    public void onBackPressed() {
        EmployerMenuPopUp employerMenuPopUp = new EmployerMenuPopUp();
        employerMenuPopUp.setCancelable(true);
        employerMenuPopUp.show(getSupportFragmentManager(), "EmployerMenuPopUp");
    }

    @Override
    public void postBackFromSearchForCandidateFragment(URI uri, OnlineDataGeneric onlineDataGeneric) {
        // uri is static, so this sets the shared field that the worker and the handler both read.
        this.uri = uri;
        this.onlineDataGeneric = onlineDataGeneric;
        searchForCandidateThread = new Thread(this);
        d4uProgressDialog.setCancelable(false);
        // Shown before the thread starts, so the handler or the timeout path finds it open to
        // dismiss; being non-cancelable, it stays up until the worker reports.
        d4uProgressDialog.show();
        searchForCandidateThread.start();
    }

    /**
     * Runs on the worker thread; results go into fields, and jsonArray is replaced only on a
     * search request.
     */
    public void run() {
        try {
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this) + "populateCandidateSearchResults.php")) {
                jsonArray = onlineDataGeneric.getjSONArrayFromOnlineSource();
            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this) + "getCandidateContact.php")) {
                stringResult = onlineDataGeneric.getStringFromOnlineSource();
            }
        }catch(MalformedURLException e){
            // A malformed URL only prints the trace and falls through to the message, so the
            // dialog is still dismissed.
            e.printStackTrace();
        }catch(SocketTimeoutException timeoutException){
            // Dialogs must be shown from the UI thread. The progress dialog is closed there too,
            // and no message is sent, so no earlier search's results are shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (d4uProgressDialog.isShowing()) {
                        d4uProgressDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchForCandidatesActivity.this);
                    builder.setTitle(getString(R.string.NetworkTimeoutMessage)).setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null).show();
                }
            });
            return;
        }
        // Sent on every other path, so the progress dialog is dismissed.
        handler.sendEmptyMessage(0);
    }

    public interface shareScopeWithCandidateSelectedSearchResultPopUp{
        void getCandidateContact();
    }
}
