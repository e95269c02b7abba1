/*
 * Provides the candidate contact form. It loads the stored details from the server when the view
 * is created and submits validated edits back. All network work is delegated to the host activity
 * through ICandidateContactFragment. The fragment builds a URI and a parameter list and hands them
 * over. The activity later calls back either populateFormFromCandidateContactActivity with the
 * loaded JSON or getSubmissionResultFromActivity with the submit result. The local database user
 * supplies the ID sent with each request and, after a successful submit, receives the updated real
 * name.
 */
package com.SynoRo.developers4u.CandidateArea;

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

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.MyRegExpLib;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CandidateContactFragment extends Fragment {

    private EditText TxtUploadCandidateContactFirstName;
    private EditText TxtUploadCandidateContactLastName;
    private EditText TxtUploadCandidateContactEmailAddress;
    private EditText TxtUploadCandidateContactStreetAddress;
    private EditText TxtUploadCandidateContactCityOrCounty;
    private EditText TxtUploadCandidateContactPostCode;
    private EditText TxtUploadCandidateContactPhoneNumber;
    private EditText TxtUploadCandidateContactAlternateNumber;
    private Button BtnUploadCandidateContactSubmit;
    private ImageButton ImgBtnUploadCandidateContactAbout;
    private OnlineDataGeneric onlineDataGeneric;
    private DBHelper dbHelper;
    private UserObject userObject;
    private URI uri;
    /**
     * Rechecked on every submit click rather than trusted from view creation.
     */
    private boolean isNetAvailable = false;

    public interface ICandidateContactFragment {
        void postBackToActivityFromCandidateContactFragment(URI uri, OnlineDataGeneric onlineDataGeneric);
    }

    /**
     * Set in onAttach, which runs before onCreateView, so the load request made there can call it.
     */
    private ICandidateContactFragment caller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.candidate_contact_fragment, container, false);

        TxtUploadCandidateContactFirstName = (EditText)view.findViewById(R.id.TxtUploadCandidateContactFirstName);
        TxtUploadCandidateContactLastName = (EditText)view.findViewById(R.id.TxtUploadCandidateContactLastName);
        TxtUploadCandidateContactEmailAddress = (EditText)view.findViewById(R.id.TxtUploadCandidateContactEmailAddress);
        TxtUploadCandidateContactStreetAddress = (EditText)view.findViewById(R.id.TxtUploadCandidateContactStreetAddress);
        TxtUploadCandidateContactCityOrCounty = (EditText)view.findViewById(R.id.TxtUploadCandidateContactCityOrCounty);
        TxtUploadCandidateContactPostCode = (EditText)view.findViewById(R.id.TxtUploadCandidateContactPostCode);
        TxtUploadCandidateContactPhoneNumber = (EditText)view.findViewById(R.id.TxtUploadCandidateContactPhoneNumber);
        TxtUploadCandidateContactAlternateNumber = (EditText)view.findViewById(R.id.TxtUploadCandidateContactAlternateNumber);
        BtnUploadCandidateContactSubmit = (Button)view.findViewById(R.id.BtnUploadCandidateContactSubmit);
        ImgBtnUploadCandidateContactAbout = (ImageButton)view.findViewById(R.id.ImgBtnUploadCandidateContactAbout);

        // The local user record supplies the ID sent with both the load and the submit request,
        // and it is later updated with the real name.
        dbHelper = new DBHelper(getActivity());
        userObject = dbHelper.getUser();
        isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
        // Without network the form starts empty and no load is requested; unlike a submit, no
        // alert is shown here.
        if (isNetAvailable) {
            Integer userID= userObject.getID();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("ID", userID.toString()));
            try {
                // If the URI cannot be built, the exception is printed and uri keeps its previous
                // value.
                uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "populateContact.php");
            }
            catch (URISyntaxException ue) {
                ue.printStackTrace();
            }

            onlineDataGeneric = new OnlineDataGeneric(uri, params);
            // The activity runs the request off the UI thread and later passes the first JSON
            // object to populateFormFromCandidateContactActivity.
            caller.postBackToActivityFromCandidateContactFragment(uri, onlineDataGeneric);
        }

        BtnUploadCandidateContactSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Network state is checked again on each click, since it may have changed since
                // the view was created.
                isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
                if (isNetAvailable)
                {
                    // Apostrophes in the name and address fields are escaped before trimming, e.g.
                    // O'Neil becomes O\'Neil; email, post code and phone numbers are only trimmed.
                    String FirstName = TxtUploadCandidateContactFirstName.getText().toString()
                            .replace("'", "\\'").trim();

                    String LastName = TxtUploadCandidateContactLastName.getText().toString()
                            .replace("'", "\\'").trim();

                    String EmailAddress = TxtUploadCandidateContactEmailAddress.getText().toString().trim();

                    String StreetAddress = TxtUploadCandidateContactStreetAddress.getText().toString()
                            .replace("'", "\\'").trim();

                    String CityOrCounty = TxtUploadCandidateContactCityOrCounty.getText().toString()
                            .replace("'", "\\'").trim();

                    String PostCode = TxtUploadCandidateContactPostCode.getText().toString().trim();
                    // The search code is computed before the post code is validated, so it is
                    // produced even for an empty or invalid post code.
                    String SearchPCode = MyRegExpLib.getFirstHalfOfUKPostCode(PostCode);

                    String PhoneNumber = TxtUploadCandidateContactPhoneNumber.getText().toString().trim();
                    String AlternateNumber = TxtUploadCandidateContactAlternateNumber.getText().toString().trim();

                    // Checks run in a fixed order: first name, last name, post code, a contact
                    // method, then email format. Each failure shows one alert and returns, so the
                    // user sees only the first problem.
                    if (FirstName.equals(""))
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.ValidationErrorTitle)
                                .setMessage(getString(R.string.ValidationErrorFirstNameMustBeEntered))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }

                    if (LastName.equals(""))
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.ValidationErrorTitle)
                                .setMessage(getString(R.string.ValidationErrorLastNameMustBeEntered))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }

                    if (PostCode.equals(""))
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.ValidationErrorTitle)
                                .setMessage(getString(R.string.ValidationErrorPostCodeMustBeEntered))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }
                    else
                    {
                        // A post code passes if checkUKPostCode accepts it in either mode, true or
                        // false.
                        boolean isPostCode = MyRegExpLib.checkUKPostCode(PostCode, true)
                                || MyRegExpLib.checkUKPostCode(PostCode, false);

                        if (!isPostCode)
                        {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.ValidationErrorTitle)
                                    .setMessage(getString(R.string.ValidationErrorPostCode))
                                    .setNeutralButton("OK", null)
                                    .show();
                            return;
                        }
                    }

                    // At least one of email, phone or alternate number is required; the phone
                    // numbers get no format check.
                    if (EmailAddress.equals("") && PhoneNumber.equals("")
                            && AlternateNumber.equals(""))
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.ValidationErrorTitle)
                                .setMessage(getString(R.string.ValidationErrorOneOfThree))
                                .setNeutralButton("OK", null)
                                .show();
                        return;
                    }
                    else
                    {
                        // Email format is checked only when an email was entered, using the
                        // platform EMAIL_ADDRESS pattern.
                        if (!EmailAddress.equals(""))
                            if (!Patterns.EMAIL_ADDRESS.matcher(EmailAddress).matches())
                            {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.ValidationErrorTitle)
                                        .setMessage(getString(R.string.ValidationErrorEmail))
                                        .setNeutralButton("OK", null)
                                        .show();
                                return;
                            }
                    }

                    // The user ID is read from the database again. Some keys here differ from
                    // those read in populateFormFromCandidateContactActivity, e.g. StreetAddr here
                    // and StreetAddress there.
                    List<NameValuePair> params = new ArrayList<>();
                    Integer userID= dbHelper.getUser().getID();
                    params.add(new NameValuePair("ID", userID.toString()));
                    params.add(new NameValuePair("FN", FirstName));
                    params.add(new NameValuePair("LN", LastName));
                    params.add(new NameValuePair("Email", EmailAddress));
                    params.add(new NameValuePair("StreetAddr", StreetAddress));
                    params.add(new NameValuePair("CtyCnty", CityOrCounty));
                    params.add(new NameValuePair("PostCode", PostCode));
                    params.add(new NameValuePair("SrchPCode", SearchPCode));
                    params.add(new NameValuePair("PhonNo", PhoneNumber));
                    params.add(new NameValuePair("AltNo", AlternateNumber));
                    try {
                        uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "canProfile.php");
                    }
                    catch (URISyntaxException ue) {
                        ue.printStackTrace();
                    }
                    onlineDataGeneric = new OnlineDataGeneric(uri, params);
                    // The activity posts in the background and passes a positive integer result on
                    // to getSubmissionResultFromActivity.
                    caller.postBackToActivityFromCandidateContactFragment(uri, onlineDataGeneric);
                }
                else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.NetworkAlertTitle))
                            .setMessage(getString(R.string.NetworkAlertMessage))
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        });

        ImgBtnUploadCandidateContactAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The about popup is not cancelable, so only its own controls close it.
                DialogFragment newFragment = new AboutPopUp();
                newFragment.setCancelable(false);
                newFragment.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
            }
        });
        return view;
    }

    /**
     * Fills the fields in order. getString throws on a missing key, so a missing key stops the
     * filling: earlier fields keep their new values and later fields stay as they were.
     */
    public void populateFormFromCandidateContactActivity(JSONObject jsonResult)
    {
        try {
            TxtUploadCandidateContactFirstName.setText(jsonResult.getString("FN"));
            TxtUploadCandidateContactLastName.setText(jsonResult.getString("LN"));
            TxtUploadCandidateContactEmailAddress.setText(jsonResult.getString("Email"));
            TxtUploadCandidateContactStreetAddress.setText(jsonResult.getString("StreetAddress"));
            TxtUploadCandidateContactCityOrCounty.setText(jsonResult.getString("CityCounty"));
            TxtUploadCandidateContactPostCode.setText(jsonResult.getString("PostCode"));
            TxtUploadCandidateContactPhoneNumber.setText(jsonResult.getString("PhoneNo"));
            TxtUploadCandidateContactAlternateNumber.setText(jsonResult.getString("AltNo"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows success or failure; on success the first and last names joined by a space are stored
     * as the local user's real name.
     */
    public void getSubmissionResultFromActivity(int result)
    {
        String dialogTitle = "";
        String dialogMessage = "";

        // The two branches cover every int value, so the dialog always gets a title and a message.
        if (result > 0)
        {
            dialogTitle = getString(R.string.GenericSuccess);
            // The names come from the fields as shown, without the apostrophe escaping applied on
            // submit.
            userObject.setRealName(TxtUploadCandidateContactFirstName.getText().toString() + " " + TxtUploadCandidateContactLastName.getText().toString());
            // Persists the changed name through the same userObject that was loaded in
            // onCreateView.
            dbHelper.updateUser(userObject);
            dialogMessage = "Information submitted successfully!";
        }
        else if (result < 1)
        {
            dialogTitle = getString(R.string.GenericFailure);
            dialogMessage = "Error submitting contact details please try later.";
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setNeutralButton("OK", null)
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ICandidateContactFragment; otherwise attaching
            // fails with a ClassCastException that names the activity.
            caller = (ICandidateContactFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement ICandidateContactFragment");

        }
    }
}
