/*
 * Hosts NewUserFragment and runs its network requests on worker threads: account creation, login,
 * and a follow-up fetch of the last-updated value. addNewUserFromHostActivity stores the URI and
 * form pairs, shows the progress dialog and starts a thread on run(), which picks the request by
 * comparing the URI with the session base plus newAcc.php, login.php or getLastUpdated.php. run()
 * stores the result in a static field and posts an empty message, and the static handler compares
 * the URI again to decide how to use that result. After a successful login the handler switches
 * the URI and starts the follow-up thread, then opens the role's menu.
 */
package com.SynoRo.developers4u.UserFunctions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.MainActivity;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;
import com.SynoRo.developers4u.PopUps.HelpPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewUserActivity extends AppCompatActivity
        implements NewUserFragment.INewUserFragment, Runnable {

    /**
     * These fields are static so the static handler can reach them; each onCreate replaces them,
     * so the latest instance's dialog, context, fragment and database helper are the ones used.
     */
    private static D4uProgressDialog d4uProgressDialog;

    private static Context context;

    /**
     * Selects the branch in both run() and the handler. It must be set before a worker thread
     * starts, and the handler overwrites it with getLastUpdated.php before starting the follow-up
     * thread.
     */
    private static URI uri;

    private static NewUserFragment newUserFragment;
    private static FragmentManager fragmentManager;

    private static DBHelper dbHelper;
    private static UserObject userObject;

    private ActionBar actionBar;

    /**
     * Result fields are written by the worker thread before it posts its message and are read by
     * the handler when that message arrives.
     */
    private static String resultNewUser = "";
    /**
     * Zero from login.php means failure; any other value is stored as the user's ID.
     */
    private static int resultLogin;
    private static String getLastUpdatedResult = "";

    private OnlineDataGeneric onlineDataGeneric;

    /**
     * Form fields for the current request; the getLastUpdated.php request is built without them.
     */
    private List<NameValuePair> pairs;

    private static boolean isNetAvailable;

    /**
     * Created in onCreate and again on each login, then started only by the handler after a
     * successful login.
     */
    private static Thread getLastUpdatedThread;

    /**
     * Messages carry no data; the branch comes from the current uri, so each message is
     * interpreted by whatever uri holds when it is handled.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", context) + "newAcc.php")) {
                    if (d4uProgressDialog.isShowing())
                        d4uProgressDialog.dismiss();

                    // The account has no ID until the login that follows its creation.
                    userObject.setID(0);

                    // The fragment receives the server's string result only if the local save
                    // succeeds.
                    if (dbHelper.updateUser(userObject))
                        newUserFragment.callBackNewUserResult(resultNewUser);

                } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", context) + "login.php")) {

                    if (d4uProgressDialog.isShowing())
                        d4uProgressDialog.dismiss();

                    Date date = new Date();
                    // The stored timestamp takes the yyyy-MM-dd HH:mm:ss shape, the same one as
                    // the placeholder that LogInFragment compares with.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattedDate = simpleDateFormat.format(date);

                    userObject.setID(resultLogin);
                    userObject.setRole(userObject.getRole());
                    userObject.setLastLoggedIn(formattedDate);

                    // Zero is the server's failure code: nothing is stored and no menu is shown.
                    if (resultLogin == 0) {
                        new AlertDialog.Builder(newUserFragment.getActivity())
                                .setTitle(context.getString(R.string.GenericFailure))
                                .setMessage(context.getString(R.string.LogInAttemptFailure))
                                .setNeutralButton("OK", null)
                                .show();
                    } else if (dbHelper.updateUser(userObject)) {
                        // The network is checked again before the second request; if it is gone,
                        // the login is stored but no menu is shown.
                        isNetAvailable = MyNetUtils.isNetworkAvailable(context);
                        if (isNetAvailable) {
                            try {
                                uri = new URI(DGSession.getSessionStr("HttpPost", context) + "getLastUpdated.php");
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            d4uProgressDialog.setTitle(context.getResources().getString(R.string.RetrievingLastUpdated));
                            // This thread runs run() again, which now takes the getLastUpdated.php
                            // branch because uri was changed just above.
                            getLastUpdatedThread.start();
                        }
                    }
                } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", context) + "getLastUpdated.php")) {
                    if (d4uProgressDialog.isShowing())
                        d4uProgressDialog.dismiss();

                    userObject.setLastUpdated(getLastUpdatedResult);

                    // The menu follows the stored role; any role other than Emp or Can saves the
                    // user but opens nothing.
                    if (dbHelper.updateUser(userObject)) {
                        if (userObject.getRole().equals("Emp")) {
                            DialogFragment dialogFragment = new EmployerMenuPopUp();
                            dialogFragment.setCancelable(true);
                            dialogFragment.show(fragmentManager, "EmployerMenuPopUp");
                        } else if (userObject.getRole().equals("Can")) {
                            DialogFragment dialogFragment = new CandidateMenuPopUp();
                            dialogFragment.setCancelable(true);
                            dialogFragment.show(fragmentManager, "CandidateMenuPopUp");
                        }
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
        setContentView(R.layout.new_user_activity);

        actionBar = getSupportActionBar();
        dbHelper = new DBHelper(this);
        userObject = new UserObject();
        // The base context is kept for the handler's session lookups and resource strings.
        context = getBaseContext();
        fragmentManager = getSupportFragmentManager();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        ImageButton ImgBtnHelp = (ImageButton) findViewById(R.id.ImgBtnHelp);
        ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = new HelpPopUp();
                Bundle bundle = new Bundle();
                // The help text is handed over in the arguments bundle under
                // contextSensitiveHelpMessage.
                bundle.putString("contextSensitiveHelpMessage", getString(R.string.HelpNewUserActivityMain));

                dialogFragment.setArguments(bundle);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });

        d4uProgressDialog = new D4uProgressDialog(this, R.drawable.custom_progress_icon);
        getLastUpdatedThread = new Thread(this);

        // On a fresh start the fragment is added. After recreation the FragmentManager has already
        // restored it, so it is looked up in the container instead of a second one being added.
        if (savedInstanceState == null) {
            newUserFragment = new NewUserFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, newUserFragment)
                    .commit();
        } else {
            newUserFragment = (NewUserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void addNewUserFromHostActivity(URI uri, List<NameValuePair> pairs, UserObject newUserObj) {
        // The static uri is assigned through the class name because the parameter shadows it.
        NewUserActivity.uri = uri;
        this.pairs = pairs;
        userObject = newUserObj;

        try {
            // Only the newAcc.php and login.php URIs start a thread; any other URI just stores the
            // values.
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this) + "newAcc.php")) {
                d4uProgressDialog.setTitle(getResources().getString(R.string.CreatingNewUserMessage));
                d4uProgressDialog.setCancelable(false);
                d4uProgressDialog.show();

                Thread t = new Thread(this);
                t.start();
            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this) + "login.php")) {
                d4uProgressDialog.setTitle(getResources().getString(R.string.LoggingInMessage));
                d4uProgressDialog.setCancelable(false);
                d4uProgressDialog.show();

                // A Thread can be started only once, so each login makes the one that the handler
                // starts after it.
                getLastUpdatedThread = new Thread(this);
                Thread t = new Thread(this);
                t.start();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the default finish is replaced by starting MainActivity;
        // FLAG_ACTIVITY_NO_HISTORY keeps that MainActivity off the history stack once the user
        // leaves it.
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void run() {
        try {
            // Each branch posts exactly one empty message after storing its result; a URI matching
            // none of the three scripts posts nothing.
            if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this) + "newAcc.php")) {
                onlineDataGeneric = new OnlineDataGeneric(uri, pairs);
                resultNewUser = onlineDataGeneric.getStringFromOnlineSource();
                handler.sendEmptyMessage(0);
            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this) + "login.php")) {
                onlineDataGeneric = new OnlineDataGeneric(uri, pairs);
                // Login reads an integer, either the user's ID or zero.
                resultLogin = onlineDataGeneric.getIntFromOnlineSource();
                handler.sendEmptyMessage(0);
            } else if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost", this) + "getLastUpdated.php")) {
                // The last-updated request is built without form pairs.
                onlineDataGeneric = new OnlineDataGeneric(uri);
                getLastUpdatedResult = onlineDataGeneric.getStringFromOnlineSource();
                handler.sendEmptyMessage(0);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // run() executes on a worker thread; dialogs must be shown on the UI thread, where the
            // progress dialog is closed first
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (d4uProgressDialog.isShowing())
                        d4uProgressDialog.dismiss();
                    new AlertDialog.Builder(NewUserActivity.this)
                            .setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            });
        }
    }
}
