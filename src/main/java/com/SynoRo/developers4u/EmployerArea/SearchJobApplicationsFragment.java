/*
 * Lets an employer browse job applications and fetch a chosen candidate's contact details. The
 * host activity delivers a list through showApplicationsPopUp, which stores it and opens
 * JobApplicationsPopUp. The pop-up hands the picked application back through
 * postBackApplicationObjectToSearchApplicationFragment, which fills the aspect text field and the
 * category checkboxes. The five radio buttons then switch that field between the application's
 * skills, platforms, qualifications, demonstration and essay. The stored list and the selected
 * application are shared fields read by most click handlers, which fall back to empty text or a
 * no-applicants alert while they are null.
 */
package com.SynoRo.developers4u.EmployerArea;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.SynoRo.developers4u.Adapters.CategoriesDynamicLayout;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.JobApplicationsObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.PopUps.JobApplicationsPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements JobApplicationsPopUp.IJobApplicationsPopUp so the pop-up can send the picked
 * application back here.
 */
public class SearchJobApplicationsFragment extends Fragment implements JobApplicationsPopUp.IJobApplicationsPopUp {

    private RadioButton RdoBtnSearchApplicationsLanguages;
    private RadioButton RdoBtnSearchApplicationsPlatforms;
    private RadioButton RdoBtnSearchApplicationsQualifications;
    private RadioButton RdoBtnSearchApplicationsDemonstration;
    private RadioButton RdoBtnSearchApplicationsEssay;
    /**
     * Shows the text of the currently chosen aspect; its own click listener reads this text back
     * as a dialog message.
     */
    private EditText TxtSearchApplicationsAspect;
    private Button BtnSearchApplicationsSearchAgain;
    private Button BtnSearchApplicationsGetContact;
    private ImageButton ImgBtnSearchApplicationsAbout;
    private View rootView;
    /**
     * Id of the LinearLayout that CategoriesDynamicLayout fills with one control per category.
     */
    private int linearLayoutContainerID;
    private CategoriesDynamicLayout categoriesDynamicLayout;
    /**
     * Reloaded from the local database on every onCreateView.
     */
    private ArrayList<CategoriesObject> categoriesObjects;

    /**
     * The host activity, cast in onAttach; getCandidateContact hands its request to it rather than
     * sending the request here.
     */
    private ISearchJobApplicationsFragment iSearchJobApplicationsFragment;

    /**
     * Static, so it holds whichever instance was attached most recently; onAttach sets it to this
     * fragment.
     */
    public static JobApplicationsPopUp.IJobApplicationsPopUp iJobApplicationsPopUp;


    private DBHelper dbHelper;
    /**
     * Recomputed at the start of each getCandidateContact call.
     */
    private boolean isNetAvailable = false;

    private OnlineDataGeneric onlineDataGeneric;
    /**
     * Endpoint for the contact lookup, built in getCandidateContact.
     */
    private URI uri;

    /**
     * The most recently shown application pop-up.
     */
    private DialogFragment jobApplicationsPopUp;

    /**
     * The list from the last successful showApplicationsPopUp; while null, Search Again shows the
     * no-applicants alert instead of the pop-up.
     */
    private ArrayList<JobApplicationsObject> jobApplicationsObjects;
    /**
     * The application picked in the pop-up; null means nothing is selected yet.
     */
    private JobApplicationsObject jobApplicationsObject;

    /**
     * Interface implemented by calling activity.
     */

    public interface ISearchJobApplicationsFragment {
        /**
         * Receives the request URI and its parameter wrapper; the activity, not the fragment,
         * decides what to do with them.
         */
        void postBackToActivityFromSearchJobApplicationsFragment(URI uri, OnlineDataGeneric onlineDataGeneric);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //instantiate layout view and wire controls
        rootView = inflater.inflate(R.layout.search_job_applications_fragment, container, false);
        linearLayoutContainerID = R.id.LLayoutSearchApplicationsDynamicCategoriesList;
        RdoBtnSearchApplicationsLanguages = (RadioButton) rootView.findViewById(R.id.RdoBtnSearchApplicationsLanguages);
        RdoBtnSearchApplicationsPlatforms = (RadioButton) rootView.findViewById(R.id.RdoBtnSearchApplicationsPlatforms);
        RdoBtnSearchApplicationsQualifications = (RadioButton) rootView.findViewById(R.id.RdoBtnSearchApplicationsQualifications);
        RdoBtnSearchApplicationsDemonstration = (RadioButton) rootView.findViewById(R.id.RdoBtnSearchApplicationsDemonstration);
        RdoBtnSearchApplicationsEssay = (RadioButton) rootView.findViewById(R.id.RdoBtnSearchApplicationsEssay);
        TxtSearchApplicationsAspect = (EditText) rootView.findViewById(R.id.TxtSearchApplicationsAspect);
        BtnSearchApplicationsSearchAgain = (Button) rootView.findViewById(R.id.BtnSearchApplicationsSearchAgain);
        BtnSearchApplicationsGetContact = (Button) rootView.findViewById(R.id.BtnSearchApplicationsGetContact);
        ImgBtnSearchApplicationsAbout = (ImageButton) rootView.findViewById(R.id.ImgBtnSearchApplicationsAbout);

        //instantiate db, get categories and build layout
        dbHelper = new DBHelper(getActivity());
        // Categories must be loaded before CategoriesDynamicLayout is built at the end of this
        // method.
        categoriesObjects = dbHelper.getCategories();

        RdoBtnSearchApplicationsLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a selection, the skills text is shown in a dialog and copied into the
                // aspect field; without one, the field is only cleared and no dialog appears.
                if(jobApplicationsObject != null){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelLanguages))
                            .setMessage(jobApplicationsObject.getSkills())
                            .setNeutralButton("OK", null)
                            .show();
                    TxtSearchApplicationsAspect.setText(jobApplicationsObject.getSkills());
                }else{
                    TxtSearchApplicationsAspect.setText("");
                }

            }
        });

        // Same pattern as the languages button, using the platforms text.
        RdoBtnSearchApplicationsPlatforms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jobApplicationsObject != null){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelPlatforms))
                            .setMessage(jobApplicationsObject.getPlatforms())
                            .setNeutralButton("OK", null)
                            .show();
                    TxtSearchApplicationsAspect.setText(jobApplicationsObject.getPlatforms());
                }else{
                    TxtSearchApplicationsAspect.setText("");
                }
            }
        });

        // Same pattern, using the qualifications text.
        RdoBtnSearchApplicationsQualifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jobApplicationsObject != null){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelQualifications))
                            .setMessage(jobApplicationsObject.getQuals())
                            .setNeutralButton("OK", null)
                            .show();
                    TxtSearchApplicationsAspect.setText(jobApplicationsObject.getQuals());
                }else{
                    TxtSearchApplicationsAspect.setText("");
                }
            }
        });

        // Same pattern, using the demonstration text.
        RdoBtnSearchApplicationsDemonstration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jobApplicationsObject != null){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelDemonstration))
                            .setMessage(jobApplicationsObject.getDemo())
                            .setNeutralButton("OK", null)
                            .show();
                    TxtSearchApplicationsAspect.setText(jobApplicationsObject.getDemo());
                }else{
                    TxtSearchApplicationsAspect.setText("");
                }
            }
        });

        // Same pattern, using the general essay text.
        RdoBtnSearchApplicationsEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jobApplicationsObject != null){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.LabelEssay))
                            .setMessage(jobApplicationsObject.getGenEssay())
                            .setNeutralButton("OK", null)
                            .show();
                    TxtSearchApplicationsAspect.setText(jobApplicationsObject.getGenEssay());
                }else{
                    TxtSearchApplicationsAspect.setText("");
                }
            }
        });

        // Re-opens the current aspect text in a dialog so long text can be read in full; nothing
        // happens until an application is selected.
        TxtSearchApplicationsAspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jobApplicationsObject != null){
                    // The title stays empty if no radio button is checked; for example, with
                    // Platforms checked the dialog title is "Platforms".
                    String title = "";
                    if(RdoBtnSearchApplicationsLanguages.isChecked()){
                        title = "Languages";
                    }else if(RdoBtnSearchApplicationsPlatforms.isChecked()){
                        title = "Platforms";
                    }else if(RdoBtnSearchApplicationsQualifications.isChecked()){
                        title = "Qualifications";
                    }else if(RdoBtnSearchApplicationsDemonstration.isChecked()){
                        title = "Demonstration";
                    }else if(RdoBtnSearchApplicationsEssay.isChecked()){
                        title = "Essay";
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(TxtSearchApplicationsAspect.getText().toString())
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        });

        BtnSearchApplicationsSearchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the pop-up from the stored list using the same bundle key as
                // showApplicationsPopUp, so the pop-up receives identical arguments on either
                // path.
                if(jobApplicationsObjects != null){
                    jobApplicationsPopUp = new JobApplicationsPopUp();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("jobApplicationsObjects", jobApplicationsObjects);
                    jobApplicationsPopUp.setArguments(bundle);
                    jobApplicationsPopUp.setCancelable(true);
                    jobApplicationsPopUp.show(getActivity().getSupportFragmentManager(), "jobApplicationsObjects");
                }else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.GenericAlertTitle))
                            .setMessage(getString(R.string.NoApplicantsMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        });

        BtnSearchApplicationsGetContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selection is required because getCandidateContact reads its candidate id.
                if(jobApplicationsObject != null){
                    //get user contact data from online server
                    getCandidateContact();
                }else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.GenericAlertTitle))
                            .setMessage(getString(R.string.NoApplicantsMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        });

        ImgBtnSearchApplicationsAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new AboutPopUp();
                // A non-cancelable DialogFragment is not dismissed by the back key or by a touch
                // outside it.
                newFragment.setCancelable(false);
                newFragment.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
            }
        });

        // Built last, after categoriesObjects is loaded; the post-back method calls
        // setCheckedBoxes on it, so a selection must not arrive before this line runs.
        categoriesDynamicLayout = new CategoriesDynamicLayout(getActivity(), rootView, categoriesObjects, linearLayoutContainerID, true);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so both interface references are set before any click
        // handler can run.
        super.onAttach(activity);

        // interface to pass back to host activity
        try {
            iJobApplicationsPopUp = this;
            // Fails here if the host activity does not implement ISearchJobApplicationsFragment.
            iSearchJobApplicationsFragment = (ISearchJobApplicationsFragment) activity;

        } catch (ClassCastException e) {
            // Rethrown with the activity's name so a host missing the interface fails at attach
            // time with a clear message.
            throw new ClassCastException(activity.toString() + " must implement ISearchJobApplicationsFragment");
        }
    }

    /**
     * An empty msg means the lookup succeeded and the list is used; any other msg is shown as an
     * error. For example, msg "" with three applications opens the pop-up, msg "" with a null list
     * shows the no-applicants alert, and msg "timeout" shows "timeout" with the stored list
     * unchanged.
     */
    public void showApplicationsPopUp(ArrayList<JobApplicationsObject> jobApplicationsObjects, String msg) {

        if (msg.equals("")) {
            // Stored even when null, so a later Search Again click also shows the no-applicants
            // alert.
            this.jobApplicationsObjects = jobApplicationsObjects;
            if (jobApplicationsObjects != null) {
                jobApplicationsPopUp = new JobApplicationsPopUp();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("jobApplicationsObjects", jobApplicationsObjects);
                jobApplicationsPopUp.setArguments(bundle);
                jobApplicationsPopUp.setCancelable(true);
                jobApplicationsPopUp.show(getActivity().getSupportFragmentManager(), "jobApplicationsObjects");
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.GenericAlertTitle))
                        .setMessage(getString(R.string.NoApplicantsMessage))
                        .setNeutralButton("OK", null)
                        .show();
            }

        } else if (!msg.equals("")) {
            // On error the previously stored list and selection are left as they were.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.GenericAlertTitle))
                    .setMessage(msg)
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    /**
     * Sends the selected candidate's id and the logged-in employer's username to the host activity
     * as one request; requires jobApplicationsObject to be non-null.
     */
    public void getCandidateContact(){

        // Without a connection nothing is built or sent, and only the network alert is shown.
        isNetAvailable = MyNetUtils.isNetworkAvailable (getActivity());
        if (isNetAvailable){
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // A fresh DBHelper is created here rather than reusing the one from onCreateView.
            dbHelper = new DBHelper(getActivity());
            // Sent as a string; for example, candidate id 42 becomes "42".
            nameValuePairs.add(new NameValuePair("CanID", Integer.toString(jobApplicationsObject.getCanID())));
            // The employer is identified by the username stored for the local user.
            nameValuePairs.add(new NameValuePair("EmpID", dbHelper.getUser().getUsername()));

            try {
                // The base address comes from the session value "HttpPost", with the script name
                // appended directly, so that value must end with a separator.
                uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "getCandidateContact.php");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Bundles the endpoint and parameters into one object for the activity.
            onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairs);
            iSearchJobApplicationsFragment.postBackToActivityFromSearchJobApplicationsFragment(uri, onlineDataGeneric);

        }else{
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.NetworkAlertTitle))
                    .setMessage(getString(R.string.NetworkAlertMessage))
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    /**
     * Called by the pop-up when an application is picked; the aspect field is reset to the skills
     * text whichever radio button is checked.
     */
    @Override
    public void postBackApplicationObjectToSearchApplicationFragment(JobApplicationsObject jobApplicationsObject) {
        this.jobApplicationsObject = jobApplicationsObject;
        if(jobApplicationsObject != null){
            TxtSearchApplicationsAspect.setText(jobApplicationsObject.getSkills());
            // Checkboxes are set from the categories string stored on the application.
            categoriesDynamicLayout.setCheckedBoxes(jobApplicationsObject.getCategories());
        }else{
            TxtSearchApplicationsAspect.setText("");
            // With no selection, every category key in the string is set to 0.
            categoriesDynamicLayout.setCheckedBoxes("{\"ChkBespoke\":0,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":0,\"ChkOpenSrc\":0,\"ChkWepApp\":0}");
        }

    }
}
