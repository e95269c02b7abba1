/*
 * Lets the signed-in user change their password in a dialog. changePassword validates the two
 * entries, builds a hash from the username, role and new password, and posts it to a server script
 * on a worker thread. run fetches the reply and signals a static Handler, which shows success or
 * failure. Once the success alert is confirmed, the handler saves the new password to the local
 * database and notifies the registered callback. Many fields are static so that the static handler
 * can reach them, so they hold the values of the most recently created instance.
 */
package com.SynoRo.developers4u.PopUps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.HexMD5;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ChangePasswordFragment extends DialogFragment implements Runnable {

    /**
     * Static because the handler's success callback rereads the first entry when the user taps OK;
     * the second box is used only for comparison during validation.
     */
    private static EditText TxtChangePassword1;
    private EditText TxtChangePassword2;

    private static TextView LblChangePasswordStatus;
    private static Context context;
    private Button BtnChangePassword, BtnChangePasswordCancel;

    private ImageButton ImgBtnHelp, ImgBtnChangePasswordAbout;
    private Thread thread;
    private URI uri;
    private OnlineDataGeneric onlineDataGeneric;

    private Animation inAnimation, outAnimation;
    private long animInTime = 0,
            animOutTime = 0;

    private boolean isNetAvailable;
    private String userName;
    private String realm;
    private static DBHelper dbHelper;
    private static D4uProgressDialog d4uProgressDialog;
    /**
     * Set by registerCallBack and shared by all instances. It must be registered before a
     * successful change is confirmed, because the OK handler calls it without a check.
     */
    private static IChangePasswordFragment iChangePasswordFragment;
    private static UserObject userObject;
    /**
     * The server reply, written by run on the worker thread and read by the handler after the
     * message is sent.
     */
    private static String result;

    // Define the Interface for sending data back to parent Activity
    public void registerCallBack(IChangePasswordFragment callBack) {
        // Stores the callback in a static field, so registering on one instance replaces it for
        // every instance.
        ChangePasswordFragment.iChangePasswordFragment = callBack;
    }

    // Define the Interface for sending data back to parent Activity
    public interface IChangePasswordFragment {
        /**
         * Receives the updated user after the new password has been saved locally.
         */
        public void updateUnderlyingWidgetsFromChangePasswordFragment(UserObject userObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DBHelper(getActivity());
        // The user row is read once here. changePassword takes the username and role from it, and
        // the success path writes it back.
        userObject = dbHelper.getUser();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.change_password_fragment, container);

        // Must be requested before the dialog's content is set, which happens after this method
        // returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImgBtnHelp = (ImageButton)v.findViewById(R.id.ImgBtnHelp);
        TxtChangePassword1 = (EditText)v.findViewById(R.id.TxtChangePassword1);
        TxtChangePassword2 = (EditText)v.findViewById(R.id.TxtChangePassword2);
        BtnChangePassword = (Button)v.findViewById(R.id.BtnChangePassword);
        LblChangePasswordStatus = (TextView)v.findViewById(R.id.LblChangePasswordStatus);
        BtnChangePasswordCancel = (Button)v.findViewById(R.id.BtnChangePasswordCancel);
        ImgBtnChangePasswordAbout = (ImageButton)v.findViewById(R.id.ImgBtnChangePasswordAbout);


        ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Add HelpPopUp
                DialogFragment helpPopUp = new HelpPopUp();
                Bundle myBundle = new Bundle();
                myBundle.putString("contextSensitiveHelpMessage", getString(R.string.HelpChangePassword));
                helpPopUp.setArguments(myBundle);
                helpPopUp.setCancelable(false);
                helpPopUp.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
            }
        });

        BtnChangePassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePassword();
            }
        });

        BtnChangePasswordCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        ImgBtnChangePasswordAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment anAboutPopUpFragment = new AboutPopUp();
                anAboutPopUpFragment.setCancelable(false);
                anAboutPopUpFragment.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
            }
        });

        return v;
    }

    /**
     * Sends the POST parameters to web server
     * run() retrieves response from server
     */
    private void changePassword() {

        // The network is checked before validation, so with no connection the network alert
        // appears even for invalid input.
        isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
        if (isNetAvailable){

            // Check passwords adhere to validation rules and that they match
            String newPass = TxtChangePassword1.getText().toString().trim();
            // Length is counted after trimming: "  abc1234  " is 7 characters and is rejected,
            // while "abcd1234" passes. Each rejection shows an alert, writes the same message into
            // the status label, and stops.
            if (newPass.length() < 8){
                // Display alert message
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.ValidationErrorTitle))
                        .setMessage(getString(R.string.ValidationErrorPassword))
                        .setNeutralButton("OK", null)
                        .show();
                LblChangePasswordStatus.setText(getString(R.string.ValidationErrorPassword));
                return;
            }
            // The second entry is trimmed too, so trailing spaces in either box do not cause a
            // mismatch.
            if (!newPass.equals(TxtChangePassword2.getText().toString().trim())){

                // Display alert message
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.ValidationErrorTitle))
                        .setMessage(getString(R.string.ValidationErrorPasswordMustMatch))
                        .setNeutralButton("OK", null)
                        .show();
                LblChangePasswordStatus.setText(getString(R.string.ValidationErrorPasswordMustMatch));
                return;
            }

            // Now hash the credentials
            userName = userObject.getUsername();
            realm = userObject.getRole();
            // The username is lower-cased but the role and password are not. For example, "Alice",
            // "employer" and "pass1234" give "alice:employer:pass1234" before hashing.
            String preKey = userName.toLowerCase() + ":" + realm + ":" + newPass;
            try {
                // If getMD5Str throws, the exception is printed and preKey stays the unhashed
                // joined string, which is then posted.
                preKey = HexMD5.getMD5Str(preKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*
             * Set the username, realm and hashed credentials
             * and post them to the change password script.
             */

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Only the username, the role and the hashed value are posted; the plain new password
            // is not among the parameters.
            nameValuePairs.add(new NameValuePair("TxtUN", userName));
            nameValuePairs.add(new NameValuePair("Realm", realm));
            nameValuePairs.add(new NameValuePair("PCREDS", preKey));
            try {
                // On a syntax error the uri field keeps its earlier value, which is null on the
                // first call.
                uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "changePW.php");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairs);
            // The thread is created before the progress dialog but started only after the dialog
            // is shown, so the dialog is up before any reply can dismiss it.
            thread = new Thread(this);
            // Display Custom Progress Dialog Box
            d4uProgressDialog = new D4uProgressDialog(getActivity(), R.drawable.custom_progress_icon);
            d4uProgressDialog.setTitle(getString(R.string.ChangingPasswordMessage));
            d4uProgressDialog.setCancelable(false);
            d4uProgressDialog.show();
            thread.start();
        }
        else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.NetworkAlertTitle))
                    .setMessage(R.string.NetworkAlertMessage)
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        // The animation is used only for its duration; onResume waits until this end time.
        animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size the dialog to 90% of the screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Double width_of_dialog, height_of_dialog;

        //Check sdk version to use corresponding method of getting screen's size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            // Example: a 720 x 1280 screen gives a 648 x 1152 window; intValue drops any fraction.
            width_of_dialog = size.x * 0.9;
            height_of_dialog = size.y * 0.9;

        }else{
            width_of_dialog = display.getWidth() * 0.9;
            height_of_dialog = display.getHeight() * 0.9;
        }

        // The loop below then blocks the UI thread until animInTime passes.
        getDialog().getWindow().setLayout(width_of_dialog.intValue(), height_of_dialog.intValue());

        // Adding delay to wait for the animation to finish
        while(AnimationUtils.currentAnimationTimeMillis()<animInTime) {
            //just wait in this loop
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
        // onStop blocks for the whole slide-out duration, measured from now.
        animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();
        // Adding delay to wait for the animation to finish
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
            //just wait in this loop
        }
    }

    /**
     * Worker-thread body. On timeout it closes the progress dialog and shows an alert through
     * runOnUiThread, then returns without messaging the handler. Otherwise the reply is stored in
     * result first, so the handler reads it afterwards.
     */
    public void run() {
        try {
            result = onlineDataGeneric.getStringFromOnlineSource();
        } catch (SocketTimeoutException e){
            // run() executes on a worker thread; dialogs must be shown on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    d4uProgressDialog.dismiss();
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.NetworkTimeoutMessage))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            });
            return;
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Static and created with the no-argument constructor, so it is bound to the Looper of the
     * thread that first loads this class, and it can reach only static fields.
     */
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {

            if (d4uProgressDialog.isShowing()) {
                d4uProgressDialog.dismiss();
            }

            LblChangePasswordStatus.setText(result);

            // Success is recognised only by this exact reply text; any other text goes to the
            // failure branch.
            if (result.equals("Password successfully changed.")) {
                new AlertDialog.Builder(context)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The local save waits until the user taps OK, and it reads the first
                            // password box at that moment.
                            public void onClick(DialogInterface dialog, int which) {
                                // Update underlying Password with new changed Password
                                userObject.setPassword(TxtChangePassword1.getText().toString().trim());

                                // Update SQLite with revised User Object
                                userObject.settUsername(dbHelper.getUser().getUsername());
                                // The username is reread from the database before updateUser, so
                                // the saved row keeps the stored username.
                                dbHelper.updateUser(userObject);

                                LblChangePasswordStatus.setText(result);
                                // Hands the updated user to the registered callback.
                                iChangePasswordFragment.updateUnderlyingWidgetsFromChangePasswordFragment(userObject);
                            }
                        })
                        .setMessage(result)
                        .setTitle(context.getResources().getString(R.string.GenericSuccess))
                        .show();
            } else {
                // On failure the reply is shown as the message and left in the status label;
                // nothing is saved locally.
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.GenericFailure))
                        .setMessage(result)
                        .setNeutralButton("OK", null)
                        .show();

                LblChangePasswordStatus.setText(result);
            }
        }
    };
}
