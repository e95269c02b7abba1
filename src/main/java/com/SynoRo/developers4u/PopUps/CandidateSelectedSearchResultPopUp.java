/*
 * Shows one candidate search result as a dialog. onCreate unpacks the candidate's JSON from the
 * fragment arguments. onCreateView builds the view, ticks the candidate's categories and wires
 * radio buttons that each show one JSON field as text. The contact button posts the candidate ID
 * and the logged-in user's name to a server script on a worker thread (run), which hands the reply
 * to a Handler that shows it in an alert. onStart and onStop record animation end times, and
 * onResume and onStop spin the calling thread until those times pass.
 */
package com.SynoRo.developers4u.PopUps;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.SynoRo.developers4u.Adapters.CategoriesDynamicLayout;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.JSonObjectParser;
import com.SynoRo.developers4u.EmployerArea.SearchForCandidatesActivity;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being called from the contact button, getCandidateContact implements the interface
 * declared in SearchForCandidatesActivity, so the pop-up can also be asked for the contact through
 * that type.
 */
public class CandidateSelectedSearchResultPopUp extends DialogFragment implements SearchForCandidatesActivity.shareScopeWithCandidateSelectedSearchResultPopUp, Runnable{

    private RadioButton RdoBtnSelectedCandidateLanguages,
            RdoBtnSelectedCandidatePlatforms,
            RdoBtnSelectedCandidateQualifications,
            RdoBtnSelectedDemonstration,
            RdoBtnSelectedCandidateEssay;

    private Button BtnSelectedCandidateCancel,
            BtnSelectedCandidateGetContact;


    private Animation inAnimation, outAnimation;
    /**
     * Absolute end times on the AnimationUtils clock, in milliseconds, each set as now plus an
     * animation's duration; the wait loops compare the clock against them.
     */
    private long animInTime = 0,
            animOutTime = 0;
    private DBHelper dbHelper;
    private ArrayList<CategoriesObject> categoriesObjects;
    private CategoriesDynamicLayout categoriesDynamicLayout;
    private JSONObject jsonObject;
    private int linearLayoutContainerID;
    private URI uri;
    private OnlineDataGeneric onlineDataGeneric;
    /**
     * Static, so one value is shared by every instance of this pop-up. run writes the server reply
     * here on the worker thread, and the handler reads it only after run sends its message,
     * rewriting the line breaks before showing it.
     */
    private static String stringResult = "";
    private Thread thread;
    private D4uProgressDialog d4uProgressDialog;
    private boolean isNetAvailable = false;
    /**
     * The activity captured in onCreate; the handler builds its alert from this rather than from
     * getActivity().
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The arguments must carry a JSonObjectParser under "jsonObject". Without arguments,
        // jsonObject stays null, yet the view code and the click handlers read it unconditionally.
        if(getArguments() != null){
            jsonObject = ((JSonObjectParser) getArguments().getParcelable("jsonObject")).getJsonObject();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.candidate_selected_search_result_fragment, container);
        linearLayoutContainerID = R.id.LLayoutCandidateSearchPopUpCategoriesContainer;
        dbHelper = new DBHelper(getActivity());
        // Categories loaded from the local database; CategoriesDynamicLayout later builds the
        // category boxes from this list inside the container whose ID is set just above.
        categoriesObjects = dbHelper.getCategories();

        // Window features have to be requested before the dialog's content is set, and that
        // happens only after onCreateView returns the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        RdoBtnSelectedCandidateLanguages = (RadioButton)v.findViewById(R.id.RdoBtnSelectedCandidateLanguages);
        RdoBtnSelectedCandidatePlatforms = (RadioButton)v.findViewById(R.id.RdoBtnSelectedCandidatePlatforms);
        RdoBtnSelectedCandidateQualifications = (RadioButton)v.findViewById(R.id.RdoBtnSelectedCandidateQualifications);
        RdoBtnSelectedDemonstration = (RadioButton)v.findViewById(R.id.RdoBtnSelectedDemonstration);
        RdoBtnSelectedCandidateEssay = (RadioButton)v.findViewById(R.id.RdoBtnSelectedCandidateEssay);

        BtnSelectedCandidateCancel = (Button)v.findViewById(R.id.BtnSelectedCandidateCancel);
        BtnSelectedCandidateGetContact = (Button)v.findViewById(R.id.BtnSelectedCandidateGetContact);

        // The five radio buttons act only as tap targets: each opens an alert showing one field of
        // the candidate JSON (Skills, Platforms, Quals, Demo, GenEssay) under the matching label.
        // If a key is missing, getString throws JSONException, which is printed, and no alert
        // appears.
        RdoBtnSelectedCandidateLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelLanguages))
                            .setMessage(jsonObject.getString("Skills"))
                            .setNeutralButton("OK", null)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        RdoBtnSelectedCandidatePlatforms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelPlatforms))
                            .setMessage(jsonObject.getString("Platforms"))
                            .setNeutralButton("OK", null)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        RdoBtnSelectedCandidateQualifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelQualifications))
                            .setMessage(jsonObject.getString("Quals"))
                            .setNeutralButton("OK", null)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        RdoBtnSelectedDemonstration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelDemonstration))
                            .setMessage(jsonObject.getString("Demo"))
                            .setNeutralButton("OK", null)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        RdoBtnSelectedCandidateEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelEssay))
                            .setMessage(jsonObject.getString("GenEssay"))
                            .setNeutralButton("OK", null)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only starts the network request; the result arrives later through run and the handler,
        // not as a return value.
        BtnSelectedCandidateGetContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCandidateContact();
            }
        });

        BtnSelectedCandidateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        /**
         * User Guide PopUp
         * Help Button On Click Display HelpPopUp
         */
        ImageButton ImgBtnHelp;
        ImgBtnHelp = (ImageButton)v.findViewById(R.id.ImgBtnHelp);
        ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Add HelpPopUp
                DialogFragment helpPopUp = new HelpPopUp();
                Bundle myBundle = new Bundle();
                // HelpPopUp is given its text under this key, using the message for this
                // selected-result screen. It is made non-cancelable so that only its own controls
                // close it.
                myBundle.putString("contextSensitiveHelpMessage", getString(R.string.HelpCandidateSearchResultsSelectedPopUp));
                helpPopUp.setArguments(myBundle);
                helpPopUp.setCancelable(false);
                helpPopUp.show(getActivity().getSupportFragmentManager(), "HelpPopUp");

            }
        });

        // Builds the category boxes into the container from categoriesObjects, then marks the
        // candidate's own categories from the "Categories" string. If that key is missing, the
        // exception is printed and setCheckedBoxes is skipped.
        categoriesDynamicLayout = new CategoriesDynamicLayout(getActivity(), v, categoriesObjects, linearLayoutContainerID, true);
        try {
            categoriesDynamicLayout.setCheckedBoxes(jsonObject.getString("Categories"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        // The animation is loaded only for its duration: animInTime becomes now plus that
        // duration, and onResume waits on it.
        animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size the dialog to 90% of the screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Example: on a 1080 x 1920 screen the window becomes 972 x 1728. intValue truncates any
        // fraction, so 0.9 * 1081 = 972.9 gives 972.
        Double width_of_dialog, height_of_dialog;

        //Check sdk version to use corresponding method of getting screen's size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Display.getSize is available from HONEYCOMB_MR2 on; older devices use getWidth and
            // getHeight instead.
            Point size = new Point();
            display.getSize(size);
            width_of_dialog = size.x * 0.9;
            height_of_dialog = size.y * 0.9;

        }else{
            width_of_dialog = display.getWidth() * 0.9;
            height_of_dialog = display.getHeight() * 0.9;
        }

        // After sizing, the loop below spins the UI thread until animInTime. If onStart ran longer
        // ago than the animation length, the loop exits at once.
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
        // onStop holds the thread in the loop below for the full slide-out duration, measured from
        // now.
        animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();
        // Adding delay to wait for the animation to finish
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
            //just wait in this loop
        }
    }

    /**
     * Requests the candidate's contact details from the server,
     * which sends them by email
     */
    @Override
    public void getCandidateContact() {

        // Checked on each press. With no network, only an alert is shown, and no request, progress
        // dialog or thread is created.
        isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
        if (isNetAvailable) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                // get(...).toString() accepts either a numeric or a string ID. If CanID is absent,
                // the exception is printed and the request goes out with EmpID alone.
                nameValuePairs.add(new NameValuePair("CanID", jsonObject.get("CanID").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The logged-in user's username from the local database is sent as the employer ID and
            // is also shown in the progress title.
            nameValuePairs.add(new NameValuePair("EmpID", dbHelper.getUser().getUsername()));

            try {
                // The base address is read from the session under "HttpPost", and the script name
                // is appended. On a syntax error the uri field keeps its earlier value, which is
                // null on the first call.
                uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "getCandidateContact.php");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairs);

            // Non-cancelable, so the user cannot leave while the thread runs. It is dismissed by
            // the handler on a reply, or by the timeout branch of run.
            d4uProgressDialog = new D4uProgressDialog(getActivity(), R.drawable.custom_progress_icon);
            d4uProgressDialog.setCancelable(false);
            d4uProgressDialog.setTitle("Sending email to: " + dbHelper.getUser().getUsername() + "\nPlease wait ....");
            d4uProgressDialog.show();

            // A new thread is started per press; run reads the onlineDataGeneric field, so it uses
            // the request built just above.
            thread = new Thread(this);
            thread.start();

        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.NetworkAlertTitle))
                    .setMessage(getString(R.string.NetworkAlertMessage))
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    /**
     * Runs on the worker thread. A timeout shows its alert through runOnUiThread and returns
     * without messaging the handler, so only one of the two endings runs. Any other reply is
     * stored in stringResult before the message is sent.
     */
    public void run() {
        try {
            stringResult = onlineDataGeneric.getStringFromOnlineSource();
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
     * Created with the no-argument constructor, so messages are handled on the Looper of the
     * thread that constructs this fragment, where the dialogs are then shown.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {

            // The pop-up's activity may have gone while the request ran
            if (!isAdded()) {
                return;
            }

            // The progress dialog is closed only if it is still showing. Each "<br />" in the
            // reply then becomes two newlines, so "Sent.<br />Check inbox" shows as "Sent.", a
            // blank line, then "Check inbox".
            if (d4uProgressDialog.isShowing()) {
                d4uProgressDialog.dismiss();
            }

            // Substitute instances of <br /> with "\n\n"
            stringResult = stringResult.replace("<br />", "\n\n");

            // Display String Result
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.GenericAlertTitle))
                    .setMessage(stringResult)
                    .setNeutralButton("OK", null)
                    .show();
        }
    };
}
