/*
 * Lets a candidate edit their skills, platforms and categories, then hands the data to a second
 * dialog for submission. In onCreate it reads the category, skill and platform lists from the
 * local SQLite database through DBHelper, and onCreateView builds the category checkboxes from
 * them. Each onStart asks the host Activity to fetch the saved entries from populateSkill.php, and
 * the host returns them through getCandidateSkillsObjectFromHostActivity. The skill and platform
 * buttons open SkillsPlatformsPopUp, whose reply is written into the matching text field. The Part
 * 2 dialog's results pass through this fragment to the host, which reports the submission outcome
 * through getSubmissionResultFromHostActivity.
 */
package com.SynoRo.developers4u.CandidateArea;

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

import com.SynoRo.developers4u.Adapters.CategoriesDynamicLayout;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CandidateSkillsObject;
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.PlatformsObject;
import com.SynoRo.developers4u.DBObjects.SkillsObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.PopUps.SkillsPlatformsPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.CSVHandler;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both dialog callbacks, so the skills/platforms popup and the Part 2 dialog each
 * report back into this fragment, which forwards network work to its host Activity.
 */
public class CandidateSkillPart1Fragment
        extends Fragment
        implements SkillsPlatformsPopUp.ISkillsPlatformsPopUp,
        CandidateSkillsPart2Fragment.ICandidateSkillsPart2Fragment{
    /**
     * Static, and overwritten by each onStart; it is only read inside onStart.
     */
    private static boolean isNetAvailable;
    /**
     * Read once in onCreate and passed to CategoriesDynamicLayout in onCreateView. It must be
     * loaded before the view is built.
     */
    private ArrayList<CategoriesObject> categoriesObjects;
    /**
     * Static, so it holds whichever instance ran onCreate last. It is set to this fragment in
     * onCreate and cleared in onDestroy.
     */
    public static CandidateSkillsPart2Fragment.ICandidateSkillsPart2Fragment iCandidateSkillsPart2Fragment;
    /**
     * Full option lists for the popups, read once in onCreate. Database changes made later show up
     * only after the fragment is recreated.
     */
    private ArrayList<PlatformsObject> platformsObjects;
    private ArrayList<SkillsObject> skillsObjects;


    /**
     * Replaced by the host's populate result and by the Part 2 postback. The Part 2 button writes
     * the current field values into whichever instance is held at that moment.
     */
    private CandidateSkillsObject candidateSkillsObject;
    private CategoriesDynamicLayout categoriesDynamicLayout;
    private DBHelper dbHelper;



    /**
     * Recreated on every Part 2 click, so each dialog starts from the latest arguments.
     */
    private DialogFragment candidateSkillsPart2Fragment;


    // Callback required to allow this Fragment to send data back into its host Activity
    private ICandidateSkillsFragment caller;




    // Interfaces required by Fragment
    public interface ICandidateSkillsFragment {
        void postBackToActivityFromCandidateSkillsFragment(URI uri,
                                                           OnlineDataGeneric onlineDataGeneric);
    }




    /**
     * Runs after onAttach, so caller is already set when onStart later uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Database helper class method for interacting with SQLite database
        dbHelper = new DBHelper(getActivity());

        // These three reads must happen before onCreateView, which uses categoriesObjects to build
        // the checkboxes.
        categoriesObjects = dbHelper.getCategories();
        skillsObjects = dbHelper.getSkills();
        platformsObjects = dbHelper.getPlatforms();
        candidateSkillsObject = new CandidateSkillsObject();
        iCandidateSkillsPart2Fragment = this;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared, so the static field keeps no destroyed fragment and its Activity alive.
        if (iCandidateSkillsPart2Fragment == this) iCandidateSkillsPart2Fragment = null;
    }




    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.candidate_skills_fragment, container, false);

        BtnCandidateSkillSkillsPopUp =
                (Button)rootView.findViewById(R.id.BtnCandidateSkillSkillsPopUp);
        TxtCandidateSkillSkillsEntries =
                (EditText)rootView.findViewById(R.id.TxtCandidateSkillSkillsEntries);
        BtnCandidateSkillPlatformsPopUp =
                (Button)rootView.findViewById(R.id.BtnCandidateSkillPlatformsPopUp);
        TxtCandidateSkillPlatformsEntries =
                (EditText)rootView.findViewById(R.id.TxtCandidateSkillPlatformsEntries);
        BtnCandidateSkillPart2 =
                (Button)rootView.findViewById(R.id.BtnCandidateSkillPart2);
        ImgBtnCandidateSkillAbout =
                (ImageButton)rootView.findViewById(R.id.ImgBtnCandidateSkillAbout);


        // Builds the list of every skill in database order, e.g. 3 skill rows give a 3-element
        // array, and marks those already typed in the text field as selected.
        BtnCandidateSkillSkillsPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i;
                int skillsCount = skillsObjects.size();
                String[] skillsArray = new String[skillsCount];
                for (i = 0; i < skillsCount; i++) {
                    skillsArray[i] = skillsObjects.get(i).getSkills();
                }
                String TxtSkillsCSV = TxtCandidateSkillSkillsEntries.getText().toString();
                // With an empty field, prepareSkillsPlatforms returns "" and "".split(",") yields
                // one empty string, so the selected array is [""] rather than empty.
                String[] myCSVSkills = prepareSkillsPlatforms(TxtSkillsCSV).split(",");
                skillsPlatformsPopUp = new SkillsPlatformsPopUp();
                // iSkillsPlatformsPopUp is this fragment, so the popup's selection comes back to
                // postBackFromSkillsPlatformsPopUp.
                skillsPlatformsPopUp.registerCallBack(iSkillsPlatformsPopUp);
                Bundle args = new Bundle();
                args.putStringArray("skillsPlatforms", skillsArray);
                args.putStringArray("skillsPlatformsSelected", myCSVSkills);
                skillsPlatformsPopUp.setArguments(args);
                skillsPlatformsPopUp.setCancelable(true);
                // The Activity's Intent serves as a side channel to the popup. The
                // "SkillsPlatforms" extra is read back in postBackFromSkillsPlatformsPopUp to
                // choose which field to fill, and the button pressed last decides it.
                getActivity().getIntent().putExtra("DialogTitle", "Select skills for search criteria");
                getActivity().getIntent().putExtra("SkillsPlatforms", "Skills");
                skillsPlatformsPopUp.show(getActivity().getSupportFragmentManager(),
                        "SkillsPlatformsPopUp");
            }
        });



        // Same flow as the skills button, but with the platform list and the platform field,
        // tagged "Platforms".
        BtnCandidateSkillPlatformsPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i;
                int platformsCount = platformsObjects.size();
                String[] platformsArray = new String[platformsCount];
                for (i = 0; i < platformsCount; i++) {
                    platformsArray[i] = platformsObjects.get(i).getPlatforms();
                }
                String TxtPlatformsCSV = TxtCandidateSkillPlatformsEntries.getText().toString();
                String[] myCSVPlatforms = prepareSkillsPlatforms(TxtPlatformsCSV).split(",");
                skillsPlatformsPopUp = new SkillsPlatformsPopUp();
                skillsPlatformsPopUp.registerCallBack(iSkillsPlatformsPopUp);
                Bundle args = new Bundle();
                args.putStringArray("skillsPlatforms", platformsArray);
                args.putStringArray("skillsPlatformsSelected", myCSVPlatforms);
                skillsPlatformsPopUp.setArguments(args);
                skillsPlatformsPopUp.setCancelable(true);
                getActivity().getIntent().putExtra("DialogTitle", "Select platforms for search criteria");
                getActivity().getIntent().putExtra("SkillsPlatforms", "Platforms");
                skillsPlatformsPopUp.show(getActivity().getSupportFragmentManager(),
                        "SkillsPlatformsPopUp");
            }
        });


        BtnCandidateSkillPart2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are normalised the same way as in the popups before they are stored,
                // so Part 2 receives compacted, de-duplicated, ordered lists.
                candidateSkillsObject.setSkills(prepareSkillsPlatforms(TxtCandidateSkillSkillsEntries.getText().toString()));
                candidateSkillsObject.setPlatforms(prepareSkillsPlatforms(TxtCandidateSkillPlatformsEntries.getText().toString()));
                candidateSkillsObject.setCategories(categoriesDynamicLayout.getCheckedBoxes());
                candidateSkillsPart2Fragment = new CandidateSkillsPart2Fragment();
                // Parcel the required data from the view to the fragment (with arguments):
                final String key = "candidateSkillsObject";
                Bundle args = new Bundle();
                // CandidateSkillsObject travels as a Parcelable under "candidateSkillsObject", and
                // the Part 2 dialog reads it back by that key.
                args.putParcelable(key, candidateSkillsObject);
                candidateSkillsPart2Fragment.setArguments(args);
                candidateSkillsPart2Fragment.setCancelable(true);
                candidateSkillsPart2Fragment.show(getActivity().getSupportFragmentManager(),
                        "CandidateSkillsPart2Fragment");
            }
        });


        ImgBtnCandidateSkillAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment about = new AboutPopUp();
                // Not cancelable, so it closes only through its own controls, not by back press or
                // outside touch.
                about.setCancelable(false);
                about.show(getActivity().getSupportFragmentManager(),
                        "AboutPopUp");
            }
        });


        // Needs the inflated rootView to find the container, so it is created only here.
        // getCandidateSkillsObjectFromHostActivity and the Part 2 click depend on it existing.
        categoriesDynamicLayout = new CategoriesDynamicLayout(getActivity(), rootView,
                categoriesObjects, R.id.LLayoutCandidateSkillCategoriesContainer, false);

        return rootView;
    }




    /**
     * The host Activity must implement ICandidateSkillsFragment. Otherwise attachment fails with a
     * ClassCastException that names the Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            caller = (ICandidateSkillsFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICandidateSkillsFragment");
        }
    }



    /**
     * A non-empty string passes through CSVHandler.compactCSV, removeDupes and orderCSV in that
     * order. An empty string is returned unchanged, and a null input throws from equals.
     */
    public String prepareSkillsPlatforms(String str) {
        String strOut;
        if (!str.equals("")) {
            strOut = CSVHandler.compactCSV(str);
            strOut = CSVHandler.removeDupes(strOut);
            strOut = CSVHandler.orderCSV(strOut);
        }
        else {
            strOut = str;
        }
        return strOut;
    }




    /**
     * This method provides an interface to the CandidateSkillsActivity object.
     * The ability to send back in the Parcelable object
     * that flows between Activities and Fragments.
     */
    public void getCandidateSkillsObjectFromHostActivity(CandidateSkillsObject candidateSkillsObject) {
        // Set instance from the Parcelable object provided by the host Activity:
        this.candidateSkillsObject = candidateSkillsObject;
        // The text fields and categoriesDynamicLayout are assigned in onCreateView, so the host
        // must call this only after the view exists.
        TxtCandidateSkillSkillsEntries.setText(candidateSkillsObject.getSkills());
        TxtCandidateSkillPlatformsEntries.setText(candidateSkillsObject.getPlatforms());
        categoriesDynamicLayout.setCheckedBoxes(candidateSkillsObject.getCategories());
    }




    /**
     * This method provides an interface to the CandidateSkillsPart2Fragment object.
     * The ability to send back in its 3 argument references.
     */
    @Override
    public void postBackToFragmentFromCandidateSkillsPart2Fragment(
            URI uri,
            OnlineDataGeneric onlineDataGeneric,
            CandidateSkillsObject candidateSkillsObject) {
        // Set class variables on behalf of Part2 fragment:
        this.uri = uri;
        // Keeps the Part 2 request and data, then passes the same URI on. The host compares it
        // against the session prefix plus canSkill.php to start the submission thread.
        this.onlineDataGeneric = onlineDataGeneric;
        this.candidateSkillsObject = candidateSkillsObject;
        caller.postBackToActivityFromCandidateSkillsFragment(uri, onlineDataGeneric);
    }



    /**
     * This method provides an interface to the CandidateSkillsActivity object.
     * The ability to send back in the result of the candidate skills submission.
     */
    public void getSubmissionResultFromHostActivity(int result) {
        // A result of 1 shows the success alert. Any other value, including 0, shows the failure
        // alert.
        intResult = result;
        if (result == 1) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.GenericSuccess))
                    .setMessage(getString(R.string.SkillsSubmissionSuccess))
                    .setNeutralButton("OK", null)
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.GenericFailure))
                    .setMessage(getString(R.string.SkillsSubmissionFailure))
                    .setNeutralButton("OK", null)
                    .show();
        }
    }




    @Override
    public void onStart() {
        // Check for a 'live' network connection before requesting data from the server:
        super.onStart();
        // Checked on every start, so each return to this screen issues a fresh populate request
        // while a network is available.
        isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
        if (isNetAvailable) {
            // Populate the controls on the UI:
            Integer candidateID = dbHelper.getUser().getID();
            List<NameValuePair> listVals = new ArrayList<>();
            // The candidate ID comes from the local user record, and the request also carries
            // Realm "Can" and JobID "0".
            listVals.add(new NameValuePair("ID", candidateID.toString()));
            listVals.add(new NameValuePair("Realm","Can"));
            listVals.add(new NameValuePair("JobID", "0"));
            try {
                // The URL is the session's "HttpPost" prefix plus populateSkill.php. The host
                // matches this exact string to choose the populate branch.
                uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) +
                        "populateSkill.php");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            onlineDataGeneric = new OnlineDataGeneric(uri, listVals);
            // The host shows a progress dialog and fetches the data on a worker thread, then calls
            // getCandidateSkillsObjectFromHostActivity.
            caller.postBackToActivityFromCandidateSkillsFragment(uri, onlineDataGeneric);
        }
        else
        {
            // Without a network only an alert is shown, and the fields keep whatever they held.
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.NetworkAlertTitle))
                            .setMessage(R.string.NetworkAlertMessage)
                            .setNeutralButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }




    /**
     * This method provides an interface to the SkillsPlatformPopUp Fragment in its designed role as a dialogfragment.
     * The ability to accept back in an array of Strings that is either Skills or Platforms from
     * the SkillsPlatformsPopUp, based on what was passed into it in the first place.
     */
    @Override
    public void postBackFromSkillsPlatformsPopUp(String[] StringsSelected) {
        // Joins the selected strings with commas, e.g. ["Java","SQL"] becomes "Java,SQL". A null
        // array leaves both fields untouched.
        int i;
        int arrayLength;
        String CSVstr = "";
        // This is the value set by the last popup button clicked. Any value other than "Skills" or
        // "Platforms" changes nothing.
        String SkillsPlatforms = getActivity().getIntent().getStringExtra("SkillsPlatforms");
        if (StringsSelected != null) {
            arrayLength = StringsSelected.length;
            if (SkillsPlatforms.equals("Skills")) {
                for (i = 0; i < arrayLength; i++) {
                    CSVstr += StringsSelected[i] + ",";
                }
                // Drops the trailing comma. An empty selection leaves CSVstr as "", which clears
                // the field.
                if (!CSVstr.equals("")) CSVstr = CSVstr.substring(0, CSVstr.length() - 1);
                TxtCandidateSkillSkillsEntries.setText(CSVstr);
            } else if (SkillsPlatforms.equals("Platforms")) {
                for (i = 0; i < arrayLength; i++) {
                    CSVstr = CSVstr + StringsSelected[i] + ",";
                }
                if (!CSVstr.equals("")) CSVstr = CSVstr.substring(0, CSVstr.length() - 1);
                TxtCandidateSkillPlatformsEntries.setText(CSVstr);
            }
        }
    }




    /**
     * Assigned in onCreateView and valid only while the fragment's view exists.
     */
    private View rootView;
    private Button BtnCandidateSkillSkillsPopUp;
    private EditText TxtCandidateSkillSkillsEntries;
    private Button BtnCandidateSkillPlatformsPopUp;
    private EditText TxtCandidateSkillPlatformsEntries;
    private Button BtnCandidateSkillPart2;
    private ImageButton ImgBtnCandidateSkillAbout;

    private SkillsPlatformsPopUp skillsPlatformsPopUp;
    /**
     * Initialised to this at construction, and passed to each new SkillsPlatformsPopUp as its
     * callback.
     */
    private SkillsPlatformsPopUp.ISkillsPlatformsPopUp iSkillsPlatformsPopUp = this;


    /**
     * Holds the last submission result given by the host.
     */
    private int intResult;
    /**
     * Holds the last request built in onStart or received from Part 2, and is overwritten by
     * whichever came last.
     */
    private URI uri;
    private OnlineDataGeneric onlineDataGeneric;
}
