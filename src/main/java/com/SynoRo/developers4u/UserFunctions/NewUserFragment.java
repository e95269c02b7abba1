/*
 * Runs the account sign-up screen: it checks the entered email, password, secret question and
 * answer, hashes the credentials with HexMD5, and gives a request URI plus name/value parameters
 * to the host activity through INewUserFragment. The host sends the request and reports the
 * server's reply back through callBackNewUserResult. A reply starting with 'E' or 'C' stores the
 * user locally through DBHelper. After the success dialog is confirmed, a second request for
 * login.php goes out through the same host method. The userObject and uri fields are shared
 * between these two steps, and caller must be set in onAttach before any button is pressed.
 */
package com.SynoRo.developers4u.UserFunctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.HexMD5;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class NewUserFragment extends Fragment {

    public Context           context;
    /**
     * Host activity cast in onAttach; both the sign-up and the follow-up login request are handed
     * to it rather than sent from here.
     */
    INewUserFragment         caller;
    private DBHelper         dbHelper;
    private View             rootView;
    private Button           BtnCreateAccount;
    private EditText         TxtNewUserName,
                             TxtNewUserPassword1,
                             TxtNewUserPassword2,
                             TxtNewUserSecretQuestion,
                             TxtNewUserSecretAnswer;
    private RadioButton      RdoNewUserEmployer,
                             RdoNewUserCandidate;
    private ImageButton      ImgBtnNewUserAbout;
    private TextView         LblNewUserStatus;
    private int              thisLayout       = 0;
    private UserObject       userObject;
    /**
     * Static, so every instance of this fragment shares it; it is refreshed from MyNetUtils right
     * before each request is built.
     */
    private static boolean   isNetAvailable;
    private String           TxtSecretQ       = "";
    private String           TxtSecretA       = "";
    /**
     * Rebuilt for each request; if URI parsing fails, it keeps whatever value it held before,
     * which is null the first time.
     */
    private URI              uri              = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        thisLayout               = R.layout.new_user_fragment;
        rootView                 = inflater.inflate(thisLayout, container, false);
        TxtNewUserName           = (EditText)rootView.findViewById(R.id.TxtLogInUsername);
        TxtNewUserPassword1      = (EditText)rootView.findViewById(R.id.TxtNewUserPassword1);
        TxtNewUserPassword2      = (EditText)rootView.findViewById(R.id.TxtNewUserPassword2);
        TxtNewUserSecretQuestion = (EditText)rootView.findViewById(R.id.TxtNewUserSecretQuestion);
        TxtNewUserSecretAnswer   = (EditText)rootView.findViewById(R.id.TxtNewUserSecretAnswer);
        RdoNewUserEmployer       = (RadioButton)rootView.findViewById(R.id.RdoLogInEmployer);
        RdoNewUserCandidate      = (RadioButton)rootView.findViewById(R.id.RdoLogInCandidate);
        BtnCreateAccount         = (Button)rootView.findViewById(R.id.BtnCreateAccount);
        ImgBtnNewUserAbout       = (ImageButton)rootView.findViewById(R.id.ImgBtnLogInAbout);
        LblNewUserStatus         = (TextView)rootView.findViewById(R.id.LblLogInStatus);
        ImgBtnNewUserAbout       = (ImageButton)rootView.findViewById(R.id.ImgBtnLogInAbout);
        // Created with each new view and used later in callBackNewUserResult to store the account
        // once the server accepts it.
        dbHelper                 = new DBHelper(getActivity());
        // Holds the entered data between the click handler and the server callback, so the
        // callback saves exactly the values that were sent.
        userObject               = new UserObject();

        // Load up the About PopUp.
        ImgBtnNewUserAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new AboutPopUp();
                newFragment.setCancelable(false);
                newFragment.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
            }
        });

        // Add a new User event listener.
        BtnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Add the values entered to the userObject to encapsulate the data.
                userObject.settUsername(TxtNewUserName.getText().toString().trim());
                userObject.setPassword(TxtNewUserPassword1.getText().toString().trim());

                // Show the trimmed values back in the fields.
                TxtNewUserName.setText(userObject.getUsername());
                // Writing the trimmed password back into field one matters for the match check
                // below, because field two is compared exactly as typed.
                TxtNewUserPassword1.setText(userObject.getPassword());
                // When offline, none of the validation runs and only the network alert is shown.
                isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
                if (isNetAvailable) {
                    // The whole username must match Android's email pattern. The name and password
                    // are already stored in userObject even when this check rejects them.
                    if (!Patterns.EMAIL_ADDRESS.matcher(userObject.getUsername()).matches()) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.ValidationErrorTitle))
                                .setMessage(getResources().getString(R.string.ValidationErrorEmail))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }
                    // Does the password match the minimum length?
                    if (userObject.getPassword().length() < 8) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.ValidationErrorTitle))
                                .setMessage(getResources().getString(R.string.ValidationErrorPassword))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }
                    // Do both password fields match?
                    if (!TxtNewUserPassword1.getText().toString().equals(TxtNewUserPassword2.getText().toString())) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.ValidationErrorTitle))
                                .setMessage(getResources().getString(R.string.ValidationErrorPasswordMustMatch))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }

                    // Secret Question must not be blank.
                    if (TxtNewUserSecretQuestion.getText().toString().equals("")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.ValidationErrorTitle))
                                .setMessage(getResources().getString(R.string.ValidationErrorPasswordSecretQuestion))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }

                    // Secret Answer must not be blank.
                    if (TxtNewUserSecretAnswer.getText().toString().equals("")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.ValidationErrorTitle))
                                .setMessage(getResources().getString(R.string.ValidationErrorPasswordSecretAnswer))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }
                    // If neither radio button is checked, the role keeps whatever value userObject
                    // already had.
                    if (RdoNewUserEmployer.isChecked()) {
                        userObject.setRole("Emp");
                    } else if (RdoNewUserCandidate.isChecked()) {
                        userObject.setRole("Can");
                    }
                    // Get the MD5 hash of the user credentials for onward transmission across the web.
                    String PCREDS = userObject.getUsername().toLowerCase() + ":" +
                                    userObject.getRole() + ":" +
                                    TxtNewUserPassword1.getText().toString();
                    try {
                        // Any exception is only printed, and PCREDS keeps the value it held when
                        // the call failed.
                        PCREDS = HexMD5.getMD5Str(PCREDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Set up the URI for the POST.
                    try {
                        // The base address is the "HttpPost" session value from DGSession with
                        // "newAcc.php" appended.
                        uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "newAcc.php");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    TxtSecretQ = TxtNewUserSecretQuestion.getText().toString().trim();
                    TxtSecretA = TxtNewUserSecretAnswer.getText().toString().trim();
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("TxtUN", userObject.getUsername()));
                    params.add(new NameValuePair("Realm", userObject.getRole()));
                    params.add(new NameValuePair("PCREDS", PCREDS));
                    // MD5 hash of the lower case question and answer, appended to the params in the POST
                    String TxtA = TxtSecretQ.toLowerCase() + ":" + TxtSecretA.toLowerCase();
                    try {
                        TxtA = HexMD5.getMD5Str(TxtA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.add(new NameValuePair("TxtQ", TxtSecretQ));
                    params.add(new NameValuePair("TxtA", TxtA));
                    // The host performs the request and is expected to pass the reply to
                    // callBackNewUserResult.
                    caller.addNewUserFromHostActivity(uri, params, userObject);
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.NetworkAlertTitle))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        });

        return rootView;
    }

    /**
     * Handles the server reply using its first character, so an empty string makes charAt(0)
     * throw. The full text is always shown in the status label.
     */
    public void callBackNewUserResult (String newUserCallBackResult) {
        char callBackType = newUserCallBackResult.charAt(0);
        LblNewUserStatus.setText(newUserCallBackResult);
        // Only 'E' or 'C' starts the local save. Before storing, the fields the form does not
        // collect are filled with id 0, an empty real name and fixed "1900-01-01 00:00:00"
        // timestamps.
        if (callBackType == 'E' || callBackType == 'C') {
            userObject.setID(0);
            userObject.setRealName("");
            userObject.setLastLoggedIn("1900-01-01 00:00:00");
            userObject.setLastUpdated("1900-01-01 00:00:00");
            // newUser returns a boolean. On true, a success dialog appears and its OK button
            // starts the login request; on false, a generic failure is shown and nothing is sent.
            if (dbHelper.newUser(userObject)) {
                new AlertDialog.Builder(getActivity())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The network is checked again because the dialog may be confirmed
                                // some time after it was shown.
                                isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
                                if (isNetAvailable) {
                                    // Uses the password stored in userObject, which is the same
                                    // trimmed text hashed at sign-up, so both requests carry the
                                    // same PCREDS.
                                    String PCREDS = userObject.getUsername().toLowerCase() + ":" +
                                            userObject.getRole() + ":" +
                                            userObject.getPassword();
                                    try {
                                        PCREDS = HexMD5.getMD5Str(PCREDS);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Set up the URI for the POST.
                                    try {
                                        // Same session base address as sign-up, with "login.php"
                                        // in place of "newAcc.php", and it overwrites the shared
                                        // uri field.
                                        uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "login.php");
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    List<NameValuePair> params = new ArrayList<>();
                                    // Read from the field, which the click handler already rewrote
                                    // with the trimmed username.
                                    params.add(new NameValuePair("TxtUN", TxtNewUserName.getText().toString()));
                                    params.add(new NameValuePair("Realm", userObject.getRole()));
                                    params.add(new NameValuePair("PCREDS", PCREDS));
                                    // Reuses the sign-up host method, so the host receives this
                                    // login request through the same entry point.
                                    caller.addNewUserFromHostActivity(uri, params, userObject);
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.NetworkAlertTitle))
                                            .setMessage(R.string.NetworkAlertMessage)
                                            .setNeutralButton("OK", null)
                                            .show();
                                }
                            }
                        })
                        .setMessage(getString(R.string.CreatingNewUserSuccessMessage))
                        .setTitle(getString(R.string.GenericSuccess))
                        .show();
            } else {
                LblNewUserStatus.setText(getString(R.string.GenericErrorUnknown));
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.GenericFailure))
                        .setMessage(getString(R.string.GenericErrorUnknown))
                        .setNeutralButton("OK", null)
                        .show();
            }
        } else {
            // Any other leading character is treated as a message to show as-is, in both the label
            // and an alert.
            LblNewUserStatus.setText(newUserCallBackResult);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.GenericAlertTitle))
                    .setMessage(newUserCallBackResult)
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails here, with a ClassCastException
            // naming the activity, rather than later on the first click.
            caller = (INewUserFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement INewUserFragment");
        }
    }

    /**
     * The host implements this to send the POST built here. It receives the target URI, the
     * ordered parameter list and the userObject that callBackNewUserResult will later save.
     */
    public interface INewUserFragment {
        void addNewUserFromHostActivity(URI uri, List<NameValuePair> params, UserObject userObject);
    }
}
