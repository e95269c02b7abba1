/*
 * Logs a user in, then refreshes the locally stored categories, platforms and skills when the
 * server reports newer data, and finally shows a menu for the user's role. The login fragment
 * hands over the URL, posted pairs and user object. Worker threads all run this activity's run(),
 * which performs one request and posts an empty message. The static handler then reads the
 * response from shared static fields, updates the local database and prepares uri, formAction and
 * the request object before starting the next thread. The steps run in a fixed chain: login,
 * last-updated check, categories, platforms, skills, then the menu.
 */
package com.SynoRo.developers4u.UserFunctions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.PlatformsObject;
import com.SynoRo.developers4u.DBObjects.SkillsObject;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.MainActivity;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;
import com.SynoRo.developers4u.PopUps.HelpPopUp;
import com.SynoRo.developers4u.PopUps.MainMenuPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the host for LogInFragment's login callback and as the single Runnable behind every
 * worker thread. Which request a thread makes is decided by uri and formAction when it runs, not
 * when the thread is built.
 */
public class LogInActivity extends AppCompatActivity
        implements LogInFragment.ILogInFragment, Runnable {
    // Handles the result of each background request, chosen by the current uri and formAction.
    private static Handler handler =
            new Handler() {
                // Runs once per sendEmptyMessage(0) from run(). The message carries nothing: the
                // branch comes from the uri left by the last request, and the uri checks are
                // tested before any formAction check. Each branch that continues sets the shared
                // request state before calling start(), because the worker reads it from those
                // fields.
                public void handleMessage(Message msg) {
                    int i;
                    int loopCount = 0;

                    // Closed on every response. Only the start of a sync shows it again.
                    if (d4uProgressDialog.isShowing())
                    {
                        d4uProgressDialog.dismiss();
                    }

                    try {
                        // Login response: result holds the integer the server returned for the
                        // posted credentials.
                        if (uri.toURL().toString().equals(DGSession.getSessionStr
                                ("HttpPost",context) + "login.php")) {
                            // Local time of this login, in the same pattern the code uses to parse
                            // the stored timestamps.
                            Date today = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String todayStr = sdf.format(today);

                            // Any nonzero result is taken as the user's ID. For example, 57
                            // becomes userObject's ID and the login time is set beside it.
                            if (result != 0) {
                                userObject.setID(result);
                                userObject.setLastLoggedIn(todayStr);

                                // Kept in the static field because the later stages reuse this
                                // helper for every table read and write.
                                dbHelper = new DBHelper(context);

                                // The update check runs only if the user row was written and the
                                // network is up. Otherwise handling stops here, with the dialog
                                // already closed and no menu shown.
                                if (dbHelper.updateUser(userObject)) {
                                    isNetAvailable = MyNetUtils.isNetworkAvailable(context);

                                    if (isNetAvailable)
                                    {
                                        try {
                                            uri = new URI(DGSession.getSessionStr
                                                    ("HttpPost",context)
                                                    + "getLastUpdated.php");
                                            // No parameters are posted for this request. run() on
                                            // the next thread uses this instance as it stands.
                                            onlineDataGeneric = new OnlineDataGeneric(uri);
                                        } catch (URISyntaxException e) {
                                            e.printStackTrace();
                                        }

                                        // Only the title changes here. The dialog stays hidden
                                        // until a sync actually begins.
                                        d4uProgressDialog.setTitle(context.getResources().getString
                                                (R.string.RetrievingLastUpdated));
                                        // A Thread can be started only once, so each login
                                        // makes a new one before this runs.
                                        getLastUpdatedThread.start();
                                    }
                                }
                            } else {
                                // Only a zero result reaches the fragment's callback. Nonzero
                                // results continue with the update check instead.
                                logInFragment.callBackLogInResult(result);
                            }
                        } else if (uri.toURL().toString().equals(DGSession.getSessionStr
                                ("HttpPost",context) + "getLastUpdated.php")) {
                            // Surrounding whitespace is removed so the value parses and is stored
                            // without it.
                            getLastUpdatedResult = getLastUpdatedResult.trim();

                            // A stored value equal to this default skips both the comparison and
                            // the sync. The server time is then saved below as the new stored
                            // value.
                            boolean lastUpdatedIsDefault =
                                    dbHelper.getUser().getLastUpdated().equals
                                            ("1900-01-01 00:00:00");

                            if(!lastUpdatedIsDefault)
                            {
                                try
                                {
                                    // Both values must match "yyyy-MM-dd HH:mm:ss". On a
                                    // ParseException no sync is started.
                                    dateStored = new SimpleDateFormat
                                            ("yyyy-MM-dd HH:mm:ss")
                                            .parse(dbHelper.getUser().getLastUpdated());
                                    dateRetrieved = new
                                            SimpleDateFormat
                                                    ("yyyy-MM-dd HH:mm:ss")
                                            .parse(getLastUpdatedResult);
                                }
                                catch (ParseException e)
                                {
                                    e.printStackTrace();
                                    dateRetrieved = null;
                                }
                                
                                // A sync starts only when the server time is strictly later than
                                // the stored one. Equal or earlier times leave the tables as they
                                // are.
                                if (dateRetrieved != null && dateRetrieved.compareTo(dateStored) > 0)
                                {
                                    // Set before the thread starts. From now on uri matches
                                    // neither login.php nor getLastUpdated.php, so both run() and
                                    // the next message are routed by formAction.
                                    formAction = "syncCategories";
                                    try {
                                        uri = new URI(DGSession.getSessionStr
                                                ("HttpPost", context)
                                                + "DynaCntrls.php");
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    // Built without parameters, unlike the platforms and skills
                                    // requests, which post an spName.
                                    onlineDataGeneric = new OnlineDataGeneric(uri);

                                    d4uProgressDialog.setTitle(context.getResources().getString
                                            (R.string.DialogTextApplicationSynchronising));
                                    d4uProgressDialog.setCancelable(false);
                                    // Shown again because the start of this method dismissed it.
                                    // It is non-cancelable, so the user waits through all three
                                    // stages.
                                    d4uProgressDialog.show();

                                    // Starts the first of three chained stages. Each stage's
                                    // branch starts the next thread only when its own table ended
                                    // up with rows.
                                    syncCategories.start();
                                }
                            }

                            // The server time is saved here when no sync started, else by the
                            // skills stage once the sync has stored all three tables, so a failed
                            // sync runs again at the next login, which compares against this value.
                            if (syncCategories.getState() == Thread.State.NEW)
                            {
                                userObject.setLastUpdated(getLastUpdatedResult);
                            }

                            // The user row is written on both paths. The new server time is
                            // included only when no sync was started.
                            if (dbHelper.updateUser(userObject))
                            {
                                // If the sync was started, the menu is deferred until the skills
                                // stage finishes (its thread may already have ended by now).
                                // Otherwise it is shown now.
                                if (syncCategories.getState() == Thread.State.NEW)
                                {
                                    // The role code picks the menu. "Emp" gives the employer menu,
                                    // "Can" gives the candidate menu, and any other value shows no
                                    // menu.
                                    if (userObject.getRole().equals("Emp"))
                                    {
                                        EmployerMenuPopUp employerMenuPopUp = new EmployerMenuPopUp();
                                        employerMenuPopUp.setCancelable(true);
                                        employerMenuPopUp.show(fragmentManager,"EmployerMenuPopUp");
                                    }
                                    else if (userObject.getRole().equals("Can"))
                                    {
                                        CandidateMenuPopUp candidateMenuPopUp = new CandidateMenuPopUp();
                                        candidateMenuPopUp.setCancelable(true);
                                        candidateMenuPopUp.show(fragmentManager,"CandidateMenuPopUp");
                                    }
                                }
                            }
                        } else if (formAction == "syncCategories") {
                            // Categories stage: each JSON object must have CatID and Description.
                            // An object missing either throws JSONException and is skipped, so an
                            // array of 3 with one bad entry yields 2 rows.
                            CategoriesObject categoriesObject;
                            categoriesObjectArray = new ArrayList<>();

                            // A null array counts as zero entries, which ends in the failure alert
                            // below.
                            if (jsonArray != null) {
                                i = jsonArray.length();
                            } else {
                                i = 0;
                            }

                            for (loopCount = 0; loopCount < i; loopCount++)
                            {
                                try {
                                    categoriesObject = new CategoriesObject(jsonArray
                                            .getJSONObject(loopCount).get("CatID").toString(),
                                            jsonArray.getJSONObject(loopCount)
                                                    .get("Description").toString());
                                    categoriesObjectArray.add(categoriesObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The old rows are removed before the new ones are inserted. When
                            // nothing parsed, the table is left empty and the check below fails.
                            dbHelper.deleteCategories();
                            dbHelper.insertCategories(categoriesObjectArray);

                            // The count is read back from the database, not from the parsed list,
                            // so the next stage starts only if rows were really stored.
                            if(dbHelper.getCategories().size() > 0)
                            {
                                List<NameValuePair> nvp = new ArrayList<>();

                                // spName selects the server-side procedure. Platforms and skills
                                // both come from populateCombos.php and differ only in this value.
                                nvp.add(new NameValuePair("spName",
                                        "SPGetPlatforms"));

                                try {
                                    uri = new URI(DGSession.getSessionStr
                                            ("HttpPost", context)
                                            + "populateCombos.php");
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                onlineDataGeneric = new OnlineDataGeneric(uri,nvp);

                                // Must change before start(), because run() on the new thread
                                // reads it to pick the platforms branch.
                                formAction = "syncPlatforms";
                                syncPlatforms.start();
                            }
                            else
                            {
                                // Alert the user and abort.
                                if (d4uProgressDialog.isShowing()) {
                                    if (d4uProgressDialog.isShowing()) {
                                        d4uProgressDialog.dismiss();
                                    }
                                }

                                // Built with the activity rather than the base context, since an
                                // AlertDialog needs an activity window. The base context is used
                                // here only for resource strings.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                                builder.setTitle(context.getResources().getString
                                        (R.string.GenericFailure))
                                        .setMessage(context.getResources()
                                                .getString(R.string
                                                        .DialogTextApplicationSynchronisationError))
                                        .setNegativeButton("Cancel", new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which)
                                            {
                                            }
                                        })
                                        .setPositiveButton("Yes", new DialogInterface
                                                .OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which)
                                            {
                                                // Yes clears the in-memory user's ID and username,
                                                // and nothing here writes that to the database.
                                                // Cancel only closes the alert.
                                                userObject.setID(0);
                                                userObject.settUsername("");
                                            }
                                        })
                                        .show();
                            }
                        }
                        else if (formAction == "syncPlatforms")
                        {
                            // Platforms stage: follows the categories pattern, reading one
                            // Platforms field per JSON object.
                            PlatformsObject platformsObject;
                            platformsObjects = new ArrayList<>();

                            if (jsonArray != null) {
                                i = jsonArray.length();
                            } else {
                                i = 0;
                            }

                            for (loopCount = 0; loopCount < i;loopCount++)
                            {
                                try {
                                    platformsObject = new PlatformsObject(jsonArray.getJSONObject
                                            (loopCount).get("Platforms").toString());
                                    platformsObjects.add(platformsObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            dbHelper.deletePlatforms();
                            dbHelper.insertPlatforms(platformsObjects);

                            // On success the skills stage follows. When the table is empty the
                            // chain stops here and the stored last-updated value is not advanced.
                            if(dbHelper.getPlatforms().size() > 0)
                            {
                                List<NameValuePair> nvp = new ArrayList<>();

                                nvp.add(new NameValuePair("spName",
                                        "SPGetSkills"));

                                try {
                                    uri = new URI(DGSession.getSessionStr
                                            ("HttpPost", context)
                                            + "populateCombos.php");
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                onlineDataGeneric = new OnlineDataGeneric(uri,nvp);

                                // Final stage: run() fetches skills and the syncSkills branch
                                // below completes the sync.
                                formAction = "syncSkills";
                                syncSkills.start();
                            }
                            else
                            {
                                // Alert the user and abort.
                                if (d4uProgressDialog.isShowing()) {
                                    if (d4uProgressDialog.isShowing()) {
                                        d4uProgressDialog.dismiss();
                                    }
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                                builder.setTitle(context.getResources().getString
                                        (R.string.GenericFailure))
                                        .setMessage(context.getResources()
                                                .getString(R.string
                                                        .DialogTextApplicationSynchronisationError))
                                        .setNegativeButton("Cancel", new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which)
                                            {
                                            }
                                        })
                                        .setPositiveButton("Yes", new DialogInterface
                                                .OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which)
                                            {
                                                userObject.setID(0);
                                                userObject.settUsername("");
                                            }
                                        })
                                        .show();
                            }
                        }
                        else if (formAction == "syncSkills")
                        {
                            // Skills stage: reads the Skills field of each object, then replaces
                            // the skills table.
                            SkillsObject skillsObject;
                            skillsObjects = new ArrayList<>();

                            if (jsonArray != null) {
                                i = jsonArray.length();
                            } else {
                                i = 0;
                            }

                            for (loopCount = 0; loopCount < i;loopCount++)
                            {
                                try {
                                    skillsObject = new SkillsObject(jsonArray.getJSONObject
                                            (loopCount).get("Skills").toString());
                                    skillsObjects.add(skillsObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            dbHelper.deleteSkills();
                            dbHelper.insertSkills(skillsObjects);

                            // Only this path saves the server time and shows the role menu after a
                            // sync, so a chain that stops at any stage does neither.
                            if (dbHelper.getSkills().size() > 0)
                            {
                                if (d4uProgressDialog.isShowing()) {
                                    d4uProgressDialog.dismiss();
                                }
                                // Still holds the trimmed server time from the update check, since
                                // no later stage changes it.
                                userObject.setLastUpdated(getLastUpdatedResult);
                                dbHelper.updateUser(userObject);

                                // Same role dispatch as the path with no sync.
                                if (userObject.getRole().equals("Emp"))
                                {
                                    EmployerMenuPopUp employerMenuPopUp = new EmployerMenuPopUp();
                                    employerMenuPopUp.setCancelable(true);
                                    employerMenuPopUp.show(fragmentManager, "EmployerMenuPopUp");
                                }
                                else if (userObject.getRole().equals("Can"))
                                {
                                    CandidateMenuPopUp candidateMenuPopUp = new CandidateMenuPopUp();
                                    candidateMenuPopUp.setCancelable(true);
                                    candidateMenuPopUp.show(fragmentManager,"CandidateMenuPopUp");
                                }
                            }
                            else
                            {
                                // Alert the user and abort.
                                if (d4uProgressDialog.isShowing())
                                {
                                    d4uProgressDialog.dismiss();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                                builder.setTitle(context.getResources().getString
                                        (R.string.GenericFailure))
                                        .setMessage(context.getResources()
                                                .getString(R.string
                                                        .DialogTextApplicationSynchronisationError))
                                        .setNegativeButton("Cancel", new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which)
                                            {
                                            }
                                        })
                                        .setPositiveButton("Yes", new DialogInterface
                                                .OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which)
                                            {
                                                userObject.setID(0);
                                                userObject.settUsername("");
                                            }
                                        })
                                        .show();
                            }
                        }
                        else if (formAction == "allSynchronised")
                        {
                            if (userObject.getRole().equals("Emp"))
                            {
                                EmployerMenuPopUp employerMenuPopUp = new EmployerMenuPopUp();
                                employerMenuPopUp.setCancelable(true);
                                employerMenuPopUp.show(fragmentManager,"EmployerMenuPopUp");
                            }
                            else if (userObject.getRole().equals("Can"))
                            {
                                CandidateMenuPopUp candidateMenuPopUp = new CandidateMenuPopUp();
                                candidateMenuPopUp.setCancelable(true);
                                candidateMenuPopUp.show(fragmentManager,"CandidateMenuPopUp");
                            }
                        }
                    } catch (MalformedURLException e) {
                        // Only logged. The dialog was already dismissed above, so the screen is
                        // left without a result or menu.
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Base context used by the static handler for resource strings, the DBHelper and session URL
     * lookups.
     */
    private static Context context;
    /**
     * The activity itself, kept for building alert dialogs from the static handler.
     */
    private static Context activityContext;
    /**
     * Held statically so the handler can return a failed login result to the fragment.
     */
    private static LogInFragment logInFragment;
    private static FragmentManager fragmentManager;
    /**
     * The request that run() executes. The login branch builds its own, and every later step uses
     * the one the handler prepared before start().
     */
    private static OnlineDataGeneric onlineDataGeneric;
    /**
     * Integer from the login request: zero is handled as a failed login, any other value as the
     * user ID.
     */
    private static int result;
    /**
     * Endpoint of the current step, compared with the session base URL plus a file name to tell
     * login and the update check apart.
     */
    private static URI uri;
    private static UserObject userObject;
    private static boolean isNetAvailable;
    private static D4uProgressDialog d4uProgressDialog;
    private static DBHelper dbHelper;
    /**
     * Runs this activity's run() to fetch the server's last-updated time, once a login has
     * succeeded.
     */
    private static Thread getLastUpdatedThread;
    private static String getLastUpdatedResult;
    private static Thread syncCategories,syncPlatforms,
            syncSkills;
    /**
     * Response of the current sync stage. It is written by the worker and read by the handler
     * after the message arrives.
     */
    private static JSONArray jsonArray;
    private static ArrayList<CategoriesObject> categoriesObjectArray;
    private static ArrayList<PlatformsObject> platformsObjects;
    private static ArrayList<SkillsObject> skillsObjects;
    /**
     * Compared with == in run() and the handler. That matches only because every assignment uses a
     * string literal and literals are interned; text built at runtime with the same characters
     * would not match.
     */
    private static String formAction = "";
    /**
     * Stored and server timestamps parsed for the comparison in the update-check branch.
     */
    private static Date dateStored, dateRetrieved;

    /**
     * Parameters posted with the login request, read by run() on the login thread.
     */
    private List<NameValuePair> pairs;
    private Thread logInThread;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in_activity);
        actionBar = getSupportActionBar();

        // Gives the field a thread before the first login. logInFromHostActivity replaces it on
        // every call.
        getLastUpdatedThread = new Thread(this);

        // Stored statically so the handler, which has no activity reference, can reach resources
        // and session values.
        context = getBaseContext();
        activityContext = this;

        fragmentManager = getSupportFragmentManager();

        // The custom bar and its help button are set on every create. On recreation the existing
        // fragment is reused, and no new sync threads are made.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.custom_action_bar);

        ImageButton imgBtnHelp = (ImageButton) findViewById(R.id.ImgBtnHelp);
        imgBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = new HelpPopUp();

                Bundle args = new Bundle();
                // The help text for this screen is passed to the dialog as an argument under this
                // key.
                args.putString("contextSensitiveHelpMessage",
                        getString(R.string.HelpLogInActivityMain));
                dialogFragment.setArguments(args);

                // With this set, pressing back or touching outside does not close the help dialog.
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), "HelpPopUp");
            }
        });

        // First creation only: the sync threads and the fragment are made here. On recreation the
        // fragment manager has already restored the fragment, so it is only looked up.
        if (savedInstanceState == null) {
            syncCategories = new Thread(this);
            syncPlatforms = new Thread(this);
            syncSkills = new Thread(this);

            logInFragment = new LogInFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.container, logInFragment).commit();
        } else {
            logInFragment = (LogInFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, so the main menu appears again each time the activity returns to
        // the foreground while its intent carries the extra.
        if (getIntent().getBooleanExtra("MainMenuPopUp", false)) {
            MainMenuPopUp mainMenuPopUp = new MainMenuPopUp();
            mainMenuPopUp.setCancelable(true);
            mainMenuPopUp.show(getSupportFragmentManager(), "MainMenuPopUp");
        }
    }

    @Override
    public void logInFromHostActivity(URI uri, List<NameValuePair> nvp, UserObject userobject) {
        // Stored in statics because run() and the static handler read them outside this call.
        LogInActivity.uri = uri;
        pairs = nvp;
        LogInActivity.userObject = userobject;

        // Fresh threads are made for every call, so repeated logins can each start them.
        logInThread = new Thread(this);
        getLastUpdatedThread = new Thread(this);
        syncCategories = new Thread(this);
        syncPlatforms = new Thread(this);
        syncSkills = new Thread(this);

        try {
            // Only a login URL starts work. Any other uri is stored, but no thread is started.
            if (uri.toURL().toString().equals(DGSession.getSessionStr
                    ("HttpPost",this) + "login.php")) {
                // A new dialog for each login, shown until the handler receives the result.
                d4uProgressDialog =
                        new D4uProgressDialog(this, R.drawable.custom_progress_icon);
                d4uProgressDialog.setTitle(getString(R.string.LoggingInMessage));
                d4uProgressDialog.setCancelable(false);
                d4uProgressDialog.show();

                logInThread.start();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        // Routes by uri first and then by formAction, matching the handler's order. Each branch
        // fills a shared field, then posts an empty message so the handler continues on its own
        // thread.
        try {
            if (uri.toURL().toString().equals(DGSession.getSessionStr
                    ("HttpPost",this) + "login.php")) {
                // Built here with the fragment's pairs. The handler reads result after the message
                // arrives.
                onlineDataGeneric = new OnlineDataGeneric(uri, pairs);
                result = onlineDataGeneric.getIntFromOnlineSource();
                handler.sendEmptyMessage(0);
            } else if (uri.toURL().toString().equals(
                    (DGSession.getSessionStr("HttpPost",getBaseContext()) + "getLastUpdated.php"))) {
                // Uses the request object the handler built for getLastUpdated.php.
                getLastUpdatedResult = onlineDataGeneric.getStringFromOnlineSource();
                handler.sendEmptyMessage(0);
            } else if (formAction == "syncCategories") {

                // The three sync branches differ only in the formAction that routes them. The
                // endpoint and spName were already set by the handler.
                jsonArray = onlineDataGeneric.getjSONArrayFromOnlineSource();

                handler.sendEmptyMessage(0);
            }
            else if (formAction == "syncPlatforms") {

                jsonArray = onlineDataGeneric.getjSONArrayFromOnlineSource();

                handler.sendEmptyMessage(0);
            }
            else if (formAction == "syncSkills") {

                jsonArray = onlineDataGeneric.getjSONArrayFromOnlineSource();

                handler.sendEmptyMessage(0);
            }
            else if (formAction == "allSynchronised") {

                handler.sendEmptyMessage(0);
            }
        } catch (MalformedURLException e) {
            // Logged only. No message is sent, so the progress dialog stays open.
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // run() executes on a worker thread; the progress dialog is closed and the alert shown
            // on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (d4uProgressDialog.isShowing())
                        d4uProgressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
                    builder.setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity as a new task with no history entry. super.onBackPressed() is not
        // called, so the back press does not finish this activity.
        Intent startMainActivity = new Intent(getBaseContext(),
                MainActivity.class);
        // The two flags are distinct bits, so adding them gives the same value as a bitwise OR.
        startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                + Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMainActivity);
    }
}
