package com.SynoRo.developers4u;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.PopUps.MainMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

/**
 * Launcher screen: attaches the main fragment, opens the local user database and routes to the
 * menu popup or to the user functions screen.
 */
public class MainActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private DBHelper dbHelper;
    private UserObject userObject;
    private Context context;
    private String dbFileName;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        actionBar = getSupportActionBar();

        // Stores the base post address in the session on every create, before anything below reads
        // it.
        DGSession.setSessionStr("HttpPost", "https://www.jobsite.example/",getBaseContext());

        // The custom bar is set on every create. The fragment is added only on a first create;
        // after recreation the fragment manager restores it, so adding again would stack a second
        // fragment.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new MainFragment())
                    .commit();
        }

        //Instantiate local DB
        context = this;
        dbFileName = "DEVELOPERS4U.db";
        // DB_NAME is static, so it must be set before the helper is constructed for the file name
        // to apply.
        DBHelper.DB_NAME = dbFileName;
        dbHelper = new DBHelper(context);
        // Read here and again on every resume, so a login made in another screen is seen when
        // the user comes back to this activity.
        userObject = dbHelper.getUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userObject = dbHelper.getUser();

        // A menu still shown from before this resume stays; no second one is stacked on it.
        if (getSupportFragmentManager().findFragmentByTag("MainMenuPopUp") != null) {
            return;
        }

        // An ID above zero and a non-empty username both lead to the same menu popup; only an
        // empty username sends the user to user functions.
        if(userObject.getID() > 0) { //already logged on
            DialogFragment mainMenuPopupFragment = new MainMenuPopUp();
            mainMenuPopupFragment.setCancelable(true);
            mainMenuPopupFragment.show(getSupportFragmentManager(),"MainMenuPopUp");
        } else if("".equals(userObject.getUsername())){ //haven't logged on before
            intent = new Intent(this,UserFunctionsActivity.class);
            // NO_HISTORY keeps the user functions screen off the back stack once the user leaves
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else { //logged on before
            DialogFragment mainMenuPopupFragment = new MainMenuPopUp();
            mainMenuPopupFragment.setCancelable(true);
            mainMenuPopupFragment.show(getSupportFragmentManager(),"MainMenuPopUp");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

}
