/*
 * Login screen that prefills its fields from the locally stored user, checks the typed email and
 * password, and hands a hashed credential request to the host activity, which must implement
 * ILogInFragment. onCreateView wires the buttons, then loads the saved user through DBHelper to
 * pick a greeting and set the username, password and role. On a login click the shared userObject
 * takes the typed values, is validated, and the URI, form pairs and user object go to
 * logInFromHostActivity; the request is not sent here. The password dialogs get this fragment as
 * their callback and write their results back into the text fields.
 */
package com.SynoRo.developers4u.UserFunctions;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.SynoRo.developers4u.PopUps.ChangePasswordFragment;
import com.SynoRo.developers4u.PopUps.ResetPasswordFragment;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.HexMD5;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both dialog callback interfaces so the password dialogs can push their UserObject
 * back into this screen's fields.
 */
public class LogInFragment extends Fragment
        implements ChangePasswordFragment.IChangePasswordFragment,
        ResetPasswordFragment.IResetPasswordFragment {

    /**
     * Recomputed on every login click and not read anywhere else in this class.
     */
    private boolean isNetAvailable = false;
    /**
     * Role code sent to the server and mixed into the hash: "Emp" when the employer radio is
     * checked, "Can" for candidate. If neither is checked it keeps its value from the previous
     * click, and it starts empty.
     */
    private String realm = "";

    private EditText TxtLogInUsername;
    private EditText TxtLogInPassword;
    private Button BtnLogIn;

    private ImageButton ImgBtnLogInAbout;
    private RadioButton RdoLogInEmployer;
    private RadioButton RdoLogInCandidate;

    private Button BtnLogInChangePassword;
    private Button BtnLogInResetPassword;

    private TextView LblLogInStatus;

    /**
     * The host activity, set in onAttach; login requests are delegated to it.
     */
    private ILogInFragment caller;
    private DBHelper dbHelper;
    /**
     * Loaded from the database in onCreateView and reloaded on each change-password click. The
     * login click overwrites its role, username and password before validation, so those values
     * are copied even when validation then fails.
     */
    private UserObject userObject;

    private ChangePasswordFragment changePasswordFragment;
    /**
     * Points at this fragment itself; registered with the change-password dialog so its result
     * comes back through updateUnderlyingWidgetsFromChangePasswordFragment.
     */
    private ChangePasswordFragment.IChangePasswordFragment iChangePasswordFragment = this;

    private ResetPasswordFragment resetPasswordFragment;
    /**
     * Same arrangement for the reset dialog, whose result arrives in
     * updateUnderlyingWidgetsFromResetPasswordFragment.
     */
    private ResetPasswordFragment.IResetPasswordFragment iResetPasswordFragment = this;

    /**
     * Rebuilt on each login click and passed on to the host with the form pairs.
     */
    private URI uri;

    /**
     * The host sends the request; it receives the target URI, the form fields TxtUN, Realm and
     * PCREDS, and the user object holding the typed values.
     */
    public interface ILogInFragment {
        void logInFromHostActivity(URI uri, List<NameValuePair> pairs, UserObject userObject);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {

        final View rootView = layoutInflater.inflate(R.layout.log_in_fragment, viewGroup, false);
        TxtLogInUsername = (EditText) rootView.findViewById(R.id.TxtLogInUsername);
        TxtLogInPassword = (EditText) rootView.findViewById(R.id.TxtLogInPassword);
        BtnLogIn = (Button) rootView.findViewById(R.id.BtnLogIn);
        ImgBtnLogInAbout = (ImageButton) rootView.findViewById(R.id.ImgBtnLogInAbout);
        LblLogInStatus = (TextView) rootView.findViewById(R.id.LblLogInStatus);
        RdoLogInEmployer = (RadioButton) rootView.findViewById(R.id.RdoLogInEmployer);
        RdoLogInCandidate = (RadioButton) rootView.findViewById(R.id.RdoLogInCandidate);
        BtnLogInChangePassword = (Button) rootView.findViewById(R.id.BtnLogInChangePassword);
        BtnLogInResetPassword = (Button) rootView.findViewById(R.id.BtnLogInResetPassword);

        BtnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The base address is the session string stored under HttpPost, with the
                    // script name appended.
                    uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "login.php");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                // Without a network connection nothing is validated or handed on; only the network
                // alert is shown.
                isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
                if (isNetAvailable) {

                    if (RdoLogInEmployer.isChecked()) {
                        realm = "Emp";
                    } else if (RdoLogInCandidate.isChecked()) {
                        realm = "Can";
                    }

                    userObject.setRole(realm);
                    userObject.settUsername(TxtLogInUsername.getText().toString());
                    userObject.setPassword(TxtLogInPassword.getText().toString());

                    // The username must match Android's Patterns.EMAIL_ADDRESS and the password
                    // needs at least 8 characters, so a valid email with a 7-character password
                    // stops at the second alert.
                    if (!Patterns.EMAIL_ADDRESS.matcher(TxtLogInUsername.getText()).matches()) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.ValidationErrorTitle))
                                .setMessage(R.string.ValidationErrorEmail)
                                .setNeutralButton("OK", null)
                                .show();
                    } else if (TxtLogInPassword.getText().toString().length() < 8) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.ValidationErrorTitle))
                                .setMessage(R.string.ValidationErrorPassword)
                                .setNeutralButton("OK", null)
                                .show();
                    } else {

                        String creds = userObject.getUsername().toLowerCase() + ":" + realm + ":" + userObject.getPassword();

                        try {
                            creds = HexMD5.getMD5Str(creds);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        List<NameValuePair> pairs = new ArrayList<>();
                        pairs.add(new NameValuePair("TxtUN", userObject.getUsername()));
                        pairs.add(new NameValuePair("Realm", realm));
                        pairs.add(new NameValuePair("PCREDS", creds));

                        // Control passes to the host here; success or failure is reported later,
                        // not returned.
                        caller.logInFromHostActivity(uri, pairs, userObject);
                    }
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.NetworkAlertTitle))
                            .setMessage(R.string.NetworkAlertMessage)
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        });

        ImgBtnLogInAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = new AboutPopUp();
                // Not cancelable, so back presses and outside touches do not close it.
                dialogFragment.setCancelable(false);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
            }
        });

        BtnLogInChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the stored user, so the values typed into the fields play no part here;
                // a non-empty stored username is taken as being logged in.
                userObject = dbHelper.getUser();
                if (!userObject.getUsername().equals("")) {
                    changePasswordFragment = new ChangePasswordFragment();
                    changePasswordFragment.registerCallBack(iChangePasswordFragment);
                    changePasswordFragment.setCancelable(false);
                    changePasswordFragment.show(getActivity().getSupportFragmentManager(), "ChangePasswordFragment");
                } else {
                    // The message appears both in the status label and in the dialog.
                    LblLogInStatus.setText(getString(R.string.ValidationChangePasswordMustBeLoggedIn));
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.ValidationErrorTitle))
                            .setMessage(getString(R.string.ValidationChangePasswordMustBeLoggedIn))
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        });

        BtnLogInResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset needs no stored user; its result refills both the username and the
                // password field.
                resetPasswordFragment = new ResetPasswordFragment();
                resetPasswordFragment.registerCallBack(iResetPasswordFragment);
                resetPasswordFragment.setCancelable(false);
                resetPasswordFragment.show(getActivity().getSupportFragmentManager(), "ResetPasswordFragment");
            }
        });

        // Created after the listeners are attached but before the view is returned, so it is set
        // by the time any click can run.
        dbHelper = new DBHelper(getActivity());
        userObject = dbHelper.getUser();

        // The fixed placeholder timestamp means no login has been recorded. Otherwise a stored
        // real name greets candidates by name, while for employers the real name is cleared and
        // saved, so the next time the screen opens the real-name check fails and the last branch
        // shows "Last logged in as" with the username.
        if (userObject.getLastLoggedIn().equals("1900-01-01 00:00:00")) {
            LblLogInStatus.setText("Welcome to\nDevelopers4u");
        } else if (!userObject.getRealName().equals("")) {
            if (userObject.getRole().equals("Can")) {
                LblLogInStatus.setText("Welcome back:\n" + userObject.getRealName());
            } else if (userObject.getRole().equals("Emp")) {
                userObject.setRealName("");
                dbHelper.updateUser(userObject);
                LblLogInStatus.setText("Welcome back:\n" + userObject.getUsername());
            }
        } else if (!userObject.getUsername().equals("")) {
            LblLogInStatus.setText("Last logged in as:\n" + userObject.getUsername());
        }

        // Only non-empty stored values are copied in; a role other than Emp or Can leaves both
        // radio buttons as the layout sets them.
        if (!userObject.getUsername().equals(""))
            TxtLogInUsername.setText(userObject.getUsername());
        if (!userObject.getPassword().equals(""))
            TxtLogInPassword.setText(userObject.getPassword());
        if (userObject.getRole().equals("Emp"))
            RdoLogInEmployer.setChecked(true);
        else if (userObject.getRole().equals("Can"))
            RdoLogInCandidate.setChecked(true);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ILogInFragment fails here, and the cast error is
            // rethrown with the activity's description in the message.
            caller = (ILogInFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILogInFragment");
        }
    }

    /**
     * The argument is not read; every call shows the same login failure dialog.
     */
    public void callBackLogInResult(int resultLogin) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.GenericFailure))
                .setMessage(getString(R.string.LogInAttemptFailure))
                .setNeutralButton("OK", null)
                .show();
    }

    @Override
    public void updateUnderlyingWidgetsFromChangePasswordFragment(UserObject userObject) {
        // Only the password field changes; the username stays as typed.
        TxtLogInPassword.setText(userObject.getPassword());
    }

    @Override
    public void updateUnderlyingWidgetsFromResetPasswordFragment(UserObject userObject) {
        TxtLogInUsername.setText(userObject.getUsername());
        TxtLogInPassword.setText(userObject.getPassword());
    }
}
