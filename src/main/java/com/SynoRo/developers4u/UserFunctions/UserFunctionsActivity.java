/*
 * An Android screen that hosts the main fragment and, on each resume with a network, decides
 * whether to download the reference tables or go straight to the main menu. Categories, platforms
 * and skills are fetched one after another: run() does each download on a worker thread, and the
 * handler stores each result in the local database and starts the next step. The static fields
 * formAction and jSONArrayResult are the shared state between the two. formAction names the
 * current step, and the handler sets it before starting each next thread so that run() takes the
 * matching branch.
 */
package com.SynoRo.developers4u.UserFunctions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.PlatformsObject;
import com.SynoRo.developers4u.DBObjects.SkillsObject;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.MainFragment;
import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.PopUps.MainMenuPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserFunctionsActivity extends AppCompatActivity implements Runnable {
    private Context context;
    private MainFragment userFunctionsFragment;
    /**
     * Holds the last downloaded array between a worker thread's run() and the handler; each step
     * overwrites it.
     */
    private static JSONArray jSONArrayResult;
    /**
     * The current step name; run() and the handler both branch on it, so it must be set before a
     * thread is started.
     */
    private static String formAction;
    private URI uri;
    private OnlineDataGeneric onlineDataGeneric;
    private MyNetUtils myNetUtils;
    private ActionBar actionBar;
    private DBHelper dbHelper;
    private ArrayList<CategoriesObject> categoriesObjectArray;
    private ArrayList<PlatformsObject> platformsObjects;
    private ArrayList<SkillsObject> skillsObjects;
    private UserObject userObject;
    /**
     * syncPlatforms and syncSkills are created in onResume but started by the handler; each Thread
     * object can be started once, so a retry needs the fresh ones onResume builds.
     */
    private Thread syncCategories, syncPlatforms, syncSkills, allSynchronised;
    private String dbFileName;
    private D4uProgressDialog d4uProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_functions_activity);
        actionBar = getSupportActionBar();
        d4uProgressDialog = new D4uProgressDialog(this, R.drawable.custom_progress_icon);
        context = this;
        // The static database name is set before the helper is constructed, so the helper uses
        // this file.
        dbFileName = "DEVELOPERS4U.db";
        DBHelper.DB_NAME = dbFileName;
        dbHelper = new DBHelper(context);
        // The user is read once here; onResume tests this cached object, not a fresh database
        // read.
        userObject = dbHelper.getUser();
        // The custom bar is set on every create. The fragment is added only on a fresh start;
        // after recreation the fragment manager restores the one already added.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);
        if (savedInstanceState == null) {
            userFunctionsFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, userFunctionsFragment).commit();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        myNetUtils = new MyNetUtils();
        if (MyNetUtils.isNetworkAvailable(this)) {
            // A full download only happens when no user is stored (ID 0 and empty name), and only
            // when no download is running and no main menu is shown yet; otherwise this method does
            // nothing after the network check.
            if (userObject.getID() == 0 && userObject.getUsername() == "" && !d4uProgressDialog.isShowing()
                    && getSupportFragmentManager().findFragmentByTag("MainMenuPopUp") == null) {
                // The download chain fills skills last, so a non-empty skills table means a full
                // sync has finished; then only the menu is shown.
                if (dbHelper.getSkills().size() < 1) {
                    formAction = "syncCategories";
                    try {
                        // The address is the session string for HttpPost plus the script name; if
                        // it fails to parse, the error is printed and the previous uri value is
                        // used.
                        uri = new URI(DGSession.getSessionStr("HttpPost", this) +
                                "DynaCntrls.php");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    onlineDataGeneric = new OnlineDataGeneric(uri);
                    d4uProgressDialog.setTitle(getString(R.string.DialogTextApplicationSynchronising));
                    // Not cancelable, so the user cannot dismiss it mid-download; onResume's
                    // isShowing() check also depends on it staying up until a step ends.
                    d4uProgressDialog.setCancelable(false);
                    d4uProgressDialog.show();
                    // Only the categories thread runs now; the other two are started in turn from
                    // the handler.
                    syncCategories = new Thread(this);
                    syncCategories.start();
                    syncPlatforms = new Thread(this);
                    syncSkills = new Thread(this);
                } else {
                    // No download is needed; this thread only posts a message so the menu is shown
                    // from the handler.
                    formAction = "allSynchronised";
                    allSynchronised = new Thread(this);
                    allSynchronised.start();

                }
            }
        } else {
            // Without a network nothing is synced or shown beyond this alert.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.NetworkAlertTitle))
                    .setMessage(getString(R.string.NetworkAlertMessage))
                    .setNeutralButton("OK", null).show();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void run() {
        // The three download branches do the same fetch; what is fetched depends on which
        // OnlineDataGeneric the previous step assigned. The message value 0 carries no meaning,
        // because the handler dispatches on formAction.
        try {
            if (formAction == "syncCategories") {
                jSONArrayResult = onlineDataGeneric.getjSONArrayFromOnlineSource();
                handler.sendEmptyMessage(0);
            } else if (formAction == "syncPlatforms") {
                jSONArrayResult = onlineDataGeneric.getjSONArrayFromOnlineSource();
                handler.sendEmptyMessage(0);
            } else if (formAction == "syncSkills") {
                jSONArrayResult = onlineDataGeneric.getjSONArrayFromOnlineSource();
                handler.sendEmptyMessage(0);
            } else if (formAction == "allSynchronised") {
                handler.sendEmptyMessage(0);
            }
        } catch (SocketTimeoutException ste) {
            // run() executes on a worker thread; the progress dialog is closed and the alert shown
            // on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (d4uProgressDialog.isShowing()) {
                        d4uProgressDialog.dismiss();
                    }
                    new AlertDialog.Builder(UserFunctionsActivity.this)
                            .setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null).show();
                }
            });
        }
    }

    // Stores each downloaded table and starts the next step of the chain: categories, platforms, skills
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (formAction == "syncCategories") {
                categoriesObjectArray = new ArrayList<>();
                int i;
                // A null result gives size 0. The loop then adds nothing, the table is cleared and
                // stays empty, and the check below shows the failure dialog.
                int size = jSONArrayResult != null ? jSONArrayResult.length() : 0;
                for (i = 0; i < size; i++) {
                    try {
                        // A malformed element only drops that one row; the loop goes on with the
                        // rest.
                        categoriesObjectArray.add(new CategoriesObject(
                                jSONArrayResult.getJSONObject(i).get("CatID").toString(),
                                jSONArrayResult.getJSONObject(i).get("Description").toString()
                        ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Delete then insert, so the table holds only this download rather than a mix with
                // older rows.
                dbHelper.deleteCategories();
                dbHelper.insertCategories(categoriesObjectArray);
                // Success is judged by reading the table back, not by the size of the download.
                if (dbHelper.getCategories().size() > 0) {
                    List<NameValuePair> params = new ArrayList<>();
                    // The platforms request differs from the categories one by this spName
                    // parameter and the populateCombos.php script.
                    params.add(new NameValuePair("spName", "SPGetPlatforms"));
                    try {
                        uri = new URI(DGSession.getSessionStr("HttpPost", getBaseContext()) +
                                "populateCombos.php");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    onlineDataGeneric = new OnlineDataGeneric(uri, params);
                    // The step name changes before the thread starts, so run() takes the
                    // syncPlatforms branch.
                    formAction = "syncPlatforms";
                    syncPlatforms.start();
                } else {
                    if (d4uProgressDialog.isShowing() && d4uProgressDialog.isShowing()) {
                        d4uProgressDialog.dismiss();
                    }
                    // Yes clears the cached user's ID and name, then calls onResume, which can
                    // start the whole chain again from categories. The dialog was dismissed just
                    // before, so onResume's isShowing() check does not block it.
                    new AlertDialog.Builder(UserFunctionsActivity.this)
                            .setTitle(getString(R.string.GenericFailure))
                            .setMessage(getString(R.string.DialogTextApplicationSynchronisationError))
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    userObject.setID(0);
                                    userObject.settUsername("");
                                    onResume();
                                }
                            }).show();
                }
            } else if (formAction == "syncPlatforms") {
                platformsObjects = new ArrayList<>();
                int i;
                int size = jSONArrayResult != null ? jSONArrayResult.length() : 0;
                for (i = 0; i < size; i++) {
                    try {
                        // Each platform row reads only the "Platforms" key.
                        platformsObjects.add(new PlatformsObject(
                                jSONArrayResult.getJSONObject(i).get("Platforms").toString()
                        ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dbHelper.deletePlatforms();
                dbHelper.insertPlatforms(platformsObjects);
                if (dbHelper.getPlatforms().size() > 0) {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("spName", "SPGetSkills"));
                    try {
                        uri = new URI(DGSession.getSessionStr("HttpPost", getBaseContext()) +
                                "populateCombos.php");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // Same script as platforms, with SPGetSkills as the spName value.
                    onlineDataGeneric = new OnlineDataGeneric(uri, params);
                    // Set before start so run() takes the syncSkills branch.
                    formAction = "syncSkills";
                    syncSkills.start();
                } else {
                    if (d4uProgressDialog.isShowing() && d4uProgressDialog.isShowing()) {
                        d4uProgressDialog.dismiss();
                    }
                    new AlertDialog.Builder(UserFunctionsActivity.this)
                            .setTitle(getString(R.string.GenericFailure))
                            .setMessage(getString(R.string.DialogTextApplicationSynchronisationError))
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    userObject.setID(0);
                                    userObject.settUsername("");
                                    onResume();
                                }
                            }).show();
                }

            } else if (formAction == "syncSkills") {
                skillsObjects = new ArrayList<>();
                int i;
                int size = jSONArrayResult != null ? jSONArrayResult.length() : 0;
                for (i = 0; i < size; i++) {
                    try {
                        // Each skill row reads only the "Skills" key.
                        skillsObjects.add(new SkillsObject(
                                jSONArrayResult.getJSONObject(i).get("Skills").toString()
                        ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dbHelper.deleteSkills();
                dbHelper.insertSkills(skillsObjects);

                // The chain ends here. On success the dialog closes and the menu is shown under
                // the tag "MainMenuPopUp", which onResume checks to avoid starting another
                // download while it is shown.
                if (dbHelper.getSkills().size() > 0) {
                    if (d4uProgressDialog.isShowing()) {
                        d4uProgressDialog.dismiss();
                    }
                    DialogFragment mainMenuPopUp = new MainMenuPopUp();
                    mainMenuPopUp.setCancelable(true);
                    mainMenuPopUp.show(getSupportFragmentManager(), "MainMenuPopUp");
                } else {
                    if (d4uProgressDialog.isShowing()) {
                        d4uProgressDialog.dismiss();
                    }
                    // As in the earlier steps, Yes restarts from categories rather than retrying
                    // skills only.
                    new AlertDialog.Builder(UserFunctionsActivity.this)
                            .setTitle(getString(R.string.GenericFailure))
                            .setMessage(getString(R.string.DialogTextApplicationSynchronisationError))
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    userObject.setID(0);
                                    userObject.settUsername("");
                                    onResume();
                                }
                            }).show();
                }
            }else if (formAction == "allSynchronised") {
                // No progress dialog was shown on this path, so the menu is shown directly.
                DialogFragment mainMenuPopUp = new MainMenuPopUp();
                mainMenuPopUp.setCancelable(true);
                mainMenuPopUp.show(getSupportFragmentManager(), "MainMenuPopUp");
            }

        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling, finish() closes this screen.
        super.onBackPressed();
        finish();
    }
}
