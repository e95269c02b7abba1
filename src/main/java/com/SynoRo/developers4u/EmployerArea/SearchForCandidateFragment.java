/*
 * Builds the employer's candidate search screen, where skill, platform and category choices or a
 * free-text word are turned into a POST request for the search script. Skill and platform lists
 * are read from the local database once, in onCreate. The two picker buttons open a
 * SkillsPlatformsPopUp, and the host activity's intent extra "SkillsPlatforms" records which text
 * field its answer fills. The submit buttons call buildHttpPostObject, which leaves the request in
 * the uri and onlineDataGeneric fields, and pass both to the attached activity through
 * ISearchForCandidateFragment. That activity later hands the JSON reply back to
 * populateSearchResults, which opens the results popup.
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

import com.SynoRo.developers4u.Adapters.CategoriesDynamicLayout;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.JSonArrayParser;
import com.SynoRo.developers4u.DBObjects.PlatformsObject;
import com.SynoRo.developers4u.DBObjects.SkillsObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.PopUps.CandidateSearchResultsPopUp;
import com.SynoRo.developers4u.PopUps.SkillsPlatformsPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.BuildSearchRegExp;
import com.SynoRo.developers4u.UtilityFunctions.CSVHandler;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchForCandidateFragment extends Fragment implements SkillsPlatformsPopUp.ISkillsPlatformsPopUp, CandidateSearchResultsPopUp.ICandidateSearchResultsPopUp {
    private View rootView;
    private int thisLayout;
    private Button BtnCandidateSearchSkills;
    private EditText TxtCandidateSearchSkillsCriteria;
    private Button BtnCandidateSearchPlatforms;
    private EditText TxtCandidateSearchPlatformsCriteria;
    private EditText TxtCandidateSearchWordCriteria;
    private Button BtnCandidateSearchSubmitWordSearch;
    private Button BtnCandidateSearchSubmitSearch;
    private ImageButton ImgBtnCandidateSearchAbout;
    private SkillsPlatformsPopUp skillsPlatformsPopUp;
    private DialogFragment candidateSearchResultsPopUp;
    /**
     * Set to this at construction and again in onAttach; each SkillsPlatformsPopUp gets it, so the
     * selection comes back to postBackFromSkillsPlatformsPopUp.
     */
    private SkillsPlatformsPopUp.ISkillsPlatformsPopUp iSkillsPlatformsPopUp = this;
    /**
     * Static so it can be reached without a fragment reference; onCreate points it at the newest
     * instance, overwriting any earlier one.
     */
    public static CandidateSearchResultsPopUp.ICandidateSearchResultsPopUp iCandidateSearchResultsPopUp;
    private ArrayList<CategoriesObject> categoriesObjects;
    private CategoriesDynamicLayout categoriesDynamicLayout;
    private ArrayList<SkillsObject> skillsObjects;
    private ArrayList<PlatformsObject> platformsObjects;
    private DBHelper dbHelper;
    private static boolean isNetAvailable;
    /**
     * Set as a side effect of buildHttpPostObject together with onlineDataGeneric; the submit
     * handlers read both fields after a non-null return.
     */
    private URI uri;
    private OnlineDataGeneric onlineDataGeneric;
    /**
     * The host activity, cast in onAttach; every submit is forwarded through it.
     */
    private ISearchForCandidateFragment iSearchForCandidateFragment;

    /**
     * Implemented by the host activity to run the request built here; onAttach rejects any
     * activity that does not implement it.
     */
    interface ISearchForCandidateFragment {
        void postBackFromSearchForCandidateFragment(URI uri, OnlineDataGeneric onlineDataGeneric);
    }

    public SearchForCandidateFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * The three lookup lists are read here, before onCreateView, because the click handlers and
     * the category layout built there depend on them.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DBHelper(getActivity());
        categoriesObjects = dbHelper.getCategories();
        skillsObjects = dbHelper.getSkills();
        platformsObjects = dbHelper.getPlatforms();
        iCandidateSearchResultsPopUp = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisLayout = R.layout.search_for_candidates_fragment;
        rootView = inflater.inflate(thisLayout, container, false);

        BtnCandidateSearchSkills = (Button) rootView.findViewById(R.id.BtnCandidateSearchSkills);
        TxtCandidateSearchSkillsCriteria = (EditText) rootView.findViewById(R.id.TxtCandidateSearchSkillsCriteria);

        BtnCandidateSearchPlatforms = (Button) rootView.findViewById(R.id.BtnCandidateSearchPlatforms);
        TxtCandidateSearchPlatformsCriteria = (EditText) rootView.findViewById(R.id.TxtPostJobBody);
        TxtCandidateSearchWordCriteria = (EditText) rootView.findViewById(R.id.TxtCandidateSearchWordCriteria);
        BtnCandidateSearchSubmitWordSearch = (Button) rootView.findViewById(R.id.BtnCandidateSearchSubmitWordSearch);
        BtnCandidateSearchSubmitSearch = (Button) rootView.findViewById(R.id.BtnCandidateSearchSubmitSearch);
        ImgBtnCandidateSearchAbout = (ImageButton) rootView.findViewById(R.id.ImgBtnCandidateSearchAbout);


        BtnCandidateSearchSkills.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] skillsPlatforms;
                // Copies every skill name so the popup can list all choices; the current field,
                // normalized and split on commas, gives the ones shown as already checked. An
                // empty field splits into one empty string, not an empty array.
                int ii = 0, skillsLength = skillsObjects.size();

                skillsPlatforms = new String[skillsLength];

                for (ii = 0; ii < skillsLength; ii++) {
                    skillsPlatforms[ii] = skillsObjects.get(ii).getSkills();
                }

                String[] skillsPlatformsSelected = prepareSkillsPlatforms(TxtCandidateSearchSkillsCriteria.getText().toString()).split(",");

                skillsPlatformsPopUp = new SkillsPlatformsPopUp();
                skillsPlatformsPopUp.registerCallBack(iSkillsPlatformsPopUp);

                Bundle args = new Bundle();
                args.putStringArray("skillsPlatforms", skillsPlatforms);
                args.putStringArray("skillsPlatformsSelected", skillsPlatformsSelected);
                skillsPlatformsPopUp.setArguments(args);
                skillsPlatformsPopUp.setCancelable(true);
                // The title and the Skills/Platforms marker travel through the activity's intent,
                // not the arguments; postBackFromSkillsPlatformsPopUp reads "SkillsPlatforms" back
                // to pick the field to fill, so it must be written before show.
                getActivity().getIntent().putExtra("DialogTitle", "Select skills for search criteria");
                getActivity().getIntent().putExtra("SkillsPlatforms", "Skills");
                skillsPlatformsPopUp.show(getActivity().getSupportFragmentManager(), "SkillsPlatformsPopUp");
            }
        });


        BtnCandidateSearchPlatforms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] skillsPlatforms;
                // Same flow as the skills button, over the platform list, with the marker set to
                // Platforms.
                int ii = 0, platformsLength = platformsObjects.size();

                skillsPlatforms = new String[platformsLength];

                for (ii = 0; ii < platformsLength; ii++) {
                    skillsPlatforms[ii] = platformsObjects.get(ii).getPlatforms();
                }

                String[] skillsPlatformsSelected = prepareSkillsPlatforms(TxtCandidateSearchPlatformsCriteria.getText().toString()).split(",");

                skillsPlatformsPopUp = new SkillsPlatformsPopUp();
                skillsPlatformsPopUp.registerCallBack(iSkillsPlatformsPopUp);

                Bundle args = new Bundle();
                args.putStringArray("skillsPlatforms", skillsPlatforms);
                args.putStringArray("skillsPlatformsSelected", skillsPlatformsSelected);
                skillsPlatformsPopUp.setArguments(args);
                skillsPlatformsPopUp.setCancelable(true);
                getActivity().getIntent().putExtra("DialogTitle", "Select platforms for search criteria");
                getActivity().getIntent().putExtra("SkillsPlatforms", "Platforms");
                skillsPlatformsPopUp.show(getActivity().getSupportFragmentManager(), "SkillsPlatformsPopUp");
            }
        });

        BtnCandidateSearchSubmitWordSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null return means an alert was already shown; otherwise uri and
                // onlineDataGeneric were just set by the call.
                if (buildHttpPostObject() != null) {
                    iSearchForCandidateFragment.postBackFromSearchForCandidateFragment(uri, onlineDataGeneric);
                }
            }
        });

        BtnCandidateSearchSubmitSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the word field first makes buildHttpPostObject take the skills,
                // categories and platforms path instead of the word-only search.
                TxtCandidateSearchWordCriteria.setText("");
                if (buildHttpPostObject() != null) {
                    iSearchForCandidateFragment.postBackFromSearchForCandidateFragment(uri, onlineDataGeneric);
                }
            }
        });

        ImgBtnCandidateSearchAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogFragment aboutPopUp = new AboutPopUp();
                aboutPopUp.setCancelable(false);
                aboutPopUp.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
            }
        });

        // Built after inflation because it needs rootView; buildHttpPostObject reads its checked
        // boxes for the category criteria.
        categoriesDynamicLayout = new CategoriesDynamicLayout(getActivity(), rootView, categoriesObjects, R.id.LLayoutCandidateSearchCategoriesContainer, false);

       return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        iSkillsPlatformsPopUp = this;
        //try to instantiate the ISearchForCandidateFragment
        // If the container activity has not
        // implemented it, it will throw exception
        try{
            // The cast both checks and stores the callback; a failure is rethrown with a message
            // naming the activity.
            iSearchForCandidateFragment = (ISearchForCandidateFragment)activity;
        }
        catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " must implement ISearchForCandidateFragment");
        }
    }

    /**
     * Returns the request, or null after showing an alert when there is no network or no criteria.
     * It first rewrites both CSV fields in normalized form, so the user sees the same lists the
     * request uses.
     */
    public OnlineDataGeneric buildHttpPostObject() {
        TxtCandidateSearchSkillsCriteria.setText(prepareSkillsPlatforms(TxtCandidateSearchSkillsCriteria.getText().toString()));
        TxtCandidateSearchPlatformsCriteria.setText(prepareSkillsPlatforms(TxtCandidateSearchPlatformsCriteria.getText().toString()));

        isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());

        if (isNetAvailable) {
            String P_Skills = "";
            String P_Categories = "";
            String P_Platforms = "";

            // With a word entered the three patterns stay "" and only PWord carries criteria.
            if (TxtCandidateSearchWordCriteria.getText().toString().equals("")){
                //if no word criteria then search on skills, categories or platforms
                P_Skills = BuildSearchRegExp.buildSkillsRegExp(TxtCandidateSearchSkillsCriteria.getText().toString().split(",{1,1}"));
                P_Categories = BuildSearchRegExp.buildCategoryRegExp(categoriesDynamicLayout.getCheckedBoxes());
                // split(",{1,1}") matches exactly one comma, so it splits like split(","); an
                // empty field gives a one-element array holding "".
                P_Platforms = BuildSearchRegExp.buildSkillsRegExp(TxtCandidateSearchPlatformsCriteria.getText().toString().split(",{1,1}"));
            }

            // The alert fires only when both patterns equal "(){1}" and the category string is
            // empty; on a word search all three are "", so this test fails and the request is
            // built.
            if (P_Skills.equals("(){1}") && P_Categories.equals("") && P_Platforms.equals("(){1}")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.ValidationErrorTitle)).setMessage(getString(R.string.ValidationErrorEmptySearchCriteria))
                        .setNeutralButton("OK", null).show();
                return null;
            } else {
                // All four parameters are sent, empty or not.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new NameValuePair("PSkills", P_Skills));
                nameValuePairs.add(new NameValuePair("PCategories", P_Categories));
                nameValuePairs.add(new NameValuePair("PPlatforms", P_Platforms));
                nameValuePairs.add(new NameValuePair("PWord", TxtCandidateSearchWordCriteria.getText().toString()));
                try {
                    // The endpoint is the session value under HttpPost plus the script name;
                    // SearchForCandidatesActivity builds the same string to route the reply.
                    uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "populateCandidateSearchResults.php");
                } catch (URISyntaxException uriSyntaxException) {
                    uriSyntaxException.printStackTrace();
                }
                onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairs);
                return onlineDataGeneric;
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.NetworkAlertTitle)).setMessage(getString(R.string.NetworkAlertMessage))
                    .setNeutralButton("OK", null).show();
            return null;
        }
    }

    /**
     * Receives a search reply; null is reported as no results, otherwise the array is wrapped in a
     * parcelable JSonArrayParser so it fits in the popup's arguments.
     */
    public void populateSearchResults(JSONArray jsonArray){
        if (jsonArray != null) {
            candidateSearchResultsPopUp = new CandidateSearchResultsPopUp();

            Bundle args = new Bundle();
            args.putParcelable("jsonArray", new JSonArrayParser(jsonArray));

            candidateSearchResultsPopUp.setArguments(args);
            candidateSearchResultsPopUp.setCancelable(true);
            candidateSearchResultsPopUp.show(getActivity().getSupportFragmentManager(), "CandidateSearchResultsPopUp");
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.GenericAlertTitle)).setMessage(getString(R.string.NoResultsFromCriteria))
                    .setNeutralButton("OK", null).show();

        }
    }

    /**
     * Normalizes a comma-separated list through CSVHandler: compacted, duplicates removed, then
     * ordered. An empty string is returned unchanged and never reaches CSVHandler.
     */
    public String prepareSkillsPlatforms(String skillsPlatforms){
        String returnValue = skillsPlatforms;

        if(!skillsPlatforms.equals("")){
            returnValue = CSVHandler.removeDupes(CSVHandler.compactCSV(skillsPlatforms));
            returnValue = CSVHandler.orderCSV(returnValue);
        }else{
            returnValue = skillsPlatforms;
        }
        return returnValue;
    }

    //---------- CALLBACK METHODS -------------
    @Override
    public void postBackFromSkillsPlatformsPopUp(String[] checkedLUNamePairs) {
        // Reads the marker stored in the intent by whichever picker button opened the popup.
        String skillsOrPlatforms = getActivity().getIntent().getStringExtra("SkillsPlatforms");

        // A null array leaves both fields untouched, while an empty array clears the field named
        // by the marker.
        if(checkedLUNamePairs != null){
            int ii = 0, count = checkedLUNamePairs.length;

            if(skillsOrPlatforms.equals("Skills")){
                String skillCriteria = "";

                for(ii=0;ii<count;ii++){
                    skillCriteria += checkedLUNamePairs[ii] + ",";
                }
                if(!skillCriteria.equals("")){
                    // Drops the trailing comma left by the loop: {"Java","SQL"} builds "Java,SQL,"
                    // and becomes "Java,SQL".
                    skillCriteria = skillCriteria.substring(0,skillCriteria.length()-1);
                }

                TxtCandidateSearchSkillsCriteria.setText(skillCriteria);
            }else if(skillsOrPlatforms.equals("Platforms")){
                String platformCriteria = "";

                for(ii=0;ii<count;ii++){
                    platformCriteria += checkedLUNamePairs[ii] + ",";
                }

                if(!platformCriteria.equals("")){
                    platformCriteria = platformCriteria.substring(0,platformCriteria.length()-1);
                }

                TxtCandidateSearchPlatformsCriteria.setText(platformCriteria);
            }
        }
    }

    @Override
    public void postBackSelectedCandidateSearchResultsPopUp(String candidateEmail) {

    }
}
