/*
 * Shows a job-search screen with two searches: one by free-text word, and one by categories
 * checked in a list built from the local categories table. It hands each request to the host
 * activity rather than sending it itself. onAttach binds the host through ISearchForJobsFragment,
 * onCreateView inflates the layout and loads categories from DBHelper, and onStart wires the
 * buttons. A search click checks the network, validates the input, and builds the PCategories and
 * PWord parameters plus the srchForJobs.php URI, then passes them to the host. The host later
 * returns results through postBacJobSearchObjectsFromHostActivity, which shows them in a results
 * pop-up.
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
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.JobSearchObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.PopUps.SearchForJobsResultsPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.BuildSearchRegExp;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class SearchForJobsFragment extends Fragment {


    private Button BtnCategoryJobSearchSubmitSearch, BtnJobSearchSubmitWordSearch;
    private EditText TxtJobSearchWordCriteria;
    private ImageButton ImgBtnJobSearchAbout;

    /**
     * Replaced on every results post-back, so it holds only the most recent results dialog.
     */
    private DialogFragment searchForJobsResultsPopUp;

    /**
     * Set in onAttach from the host activity; both search buttons report through it, so it must be
     * set before onStart's listeners can fire.
     */
    private ISearchForJobsFragment iSearchForJobsFragment;

    private DBHelper dbHelper;

    /**
     * Loaded on each onCreateView from the local categories table and handed to
     * categoriesDynamicLayout, which builds the category choices from it.
     */
    private ArrayList<CategoriesObject> categoriesObjects;

    /**
     * Built in onCreateView inside LLayoutJobSearchCategoriesContainer; the category button asks
     * it whether anything is checked and for the checked values as one string.
     */
    private CategoriesDynamicLayout categoriesDynamicLayout;

    /**
     * Rebuilt on each search click and sent to the host together with onlineDataGeneric, which is
     * constructed from the same value.
     */
    private URI uri;
    private OnlineDataGeneric onlineDataGeneric;


    /**
     * Re-evaluated at every click rather than cached from an earlier check.
     */
    private boolean isNetAvailable;

    /**
     * Checked-category string from the last category search, before BuildSearchRegExp turns it
     * into the PCategories pattern.
     */
    private String categoriesStr;

    private ArrayList<JobSearchObject> jobSearchObjects;

    public interface ISearchForJobsFragment {

        /**
         * Receives the target URI and a request wrapper built from that same URI and the
         * name/value parameters.
         */
        void postBackFromSearchForJobsFragment(URI uri, OnlineDataGeneric onlineDataGeneric);


    }

    /**
     * Called by the host after it has fetched results; it must run while the fragment is attached,
     * because getActivity() supplies the fragment manager. Each call builds a new
     * SearchForJobsResultsPopUp and passes it the list under the key "jobSearchObjects". It then
     * shows it as a cancelable dialog tagged "SearchForJobsResultsPopUp".
     */
    public void postBacJobSearchObjectsFromHostActivity(ArrayList<JobSearchObject> jobSearchObjects) {

        //obtain the posted back job search objects

        this.jobSearchObjects = jobSearchObjects;

        searchForJobsResultsPopUp = new SearchForJobsResultsPopUp();

        //pass jobSearchObjects to the search job results pop up for rendering in the search job results pop up class

        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("jobSearchObjects", jobSearchObjects);

        searchForJobsResultsPopUp.setArguments(bundle);

        searchForJobsResultsPopUp.setCancelable(true);
        searchForJobsResultsPopUp.show(getActivity().getSupportFragmentManager(), "SearchForJobsResultsPopUp");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.search_for_jobs_fragment, container, false);

        //so we may access the db
        dbHelper = new DBHelper(getActivity());

        // so we may access our categories

        categoriesObjects = dbHelper.getCategories();

        //layout controls

        TxtJobSearchWordCriteria = (EditText) view.findViewById(R.id.TxtJobSearchWordCriteria);

        //buttons

        BtnJobSearchSubmitWordSearch = (Button) view.findViewById(R.id.BtnJobSearchSubmitWordSearch);

        BtnCategoryJobSearchSubmitSearch = (Button) view.findViewById(R.id.BtnCategoryJobSearchSubmitSearch);

        //image buttons

        ImgBtnJobSearchAbout = (ImageButton) view.findViewById(R.id.ImgBtnJobSearchAbout);


        //dynamic layouts...

        //categories

        categoriesDynamicLayout = new CategoriesDynamicLayout(getActivity(), view, categoriesObjects, R.id.LLayoutJobSearchCategoriesContainer, false);

        return view;

    }

    @Override
    public void onStart() {

        super.onStart();

        // Listeners are set in onStart, after onCreateView has assigned the views, and are
        // replaced on each restart. For the word search, a non-empty box sends PWord with the
        // typed text and an empty PCategories; an empty box shows the validation alert instead.
        // Only the exact empty string is rejected, so text of a single space is still searched.
        BtnJobSearchSubmitWordSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check if we have a net connection

                isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());

                if (isNetAvailable) {
                    //check if any word has been entered

                    if (!TxtJobSearchWordCriteria.getText().toString().equals("")) {
                        List<NameValuePair> nameValuePairList = new ArrayList<>();

                        //build the parameters

                        nameValuePairList.add(new NameValuePair("PCategories", ""));

                        nameValuePairList.add(new NameValuePair("PWord", TxtJobSearchWordCriteria.getText().toString()));

                        //uri

                        try {
                            // The base address is the session value stored under "HttpPost", with
                            // the script name appended directly and no separator added. On
                            // URISyntaxException only the stack trace is printed, and uri keeps
                            // whatever value it held before.
                            uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "srchForJobs.php");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        //initialise OnlineDataGeneric

                        onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairList);

                        //post back to the host activity

                        iSearchForJobsFragment.postBackFromSearchForJobsFragment(uri, onlineDataGeneric);

                    } else {

                        //error

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                        alertDialog.setTitle(getString(R.string.ValidationErrorTitle));

                        alertDialog.setMessage(getString(R.string.ValidationErrorEmptySearchCriteria));

                        alertDialog.setNeutralButton("OK", null);

                        alertDialog.show();
                    }
                } else {

                    //error

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                    // Offline: only this alert is shown and no request is built.
                    alertDialog.setTitle(getString(R.string.NetworkAlertTitle));

                    alertDialog.setMessage(getString(R.string.NetworkAlertMessage));

                    alertDialog.setNeutralButton("OK", null);

                    alertDialog.show();
                }
            }
        });

        // The category search clears the word box first, so the two criteria are never sent
        // together. PCategories carries the pattern built from the checked categories and PWord is
        // empty. With nothing checked, the same empty-criteria alert as the word search is shown.
        BtnCategoryJobSearchSubmitSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check if we have a net connection

                isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());

                if (isNetAvailable) {


                    //remove anything from TxtJobSearchWordCriteria

                    TxtJobSearchWordCriteria.setText("");


                    //check if any category has been checked

                    if (categoriesDynamicLayout.getIsOneOrMoreChecked()) {
                        //yes

                        //retrieve the categories for subsequent build in to regexp

                        categoriesStr = categoriesDynamicLayout.getCheckedBoxes();

                        List<NameValuePair> nameValuePairList = new ArrayList<>();

                        //build the parameters

                        nameValuePairList.add(new NameValuePair("PCategories", BuildSearchRegExp.buildCategoryRegExp(categoriesStr)));

                        nameValuePairList.add(new NameValuePair("PWord", ""));

                        //uri

                        try {
                            uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "srchForJobs.php");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        //initialise OnlineDataGeneric

                        onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairList);

                        //post back to the host activity

                        iSearchForJobsFragment.postBackFromSearchForJobsFragment(uri, onlineDataGeneric);

                    } else {
                        //none

                        //error

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                        alertDialog.setTitle(getString(R.string.ValidationErrorTitle));

                        alertDialog.setMessage(getString(R.string.ValidationErrorEmptySearchCriteria));

                        alertDialog.setNeutralButton("OK", null);

                        alertDialog.show();

                    }
                } else {

                    //error

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                    alertDialog.setTitle(getString(R.string.NetworkAlertTitle));

                    alertDialog.setMessage(getString(R.string.NetworkAlertMessage));

                    alertDialog.setNeutralButton("OK", null);

                    alertDialog.show();
                }
            }
        });

        // The about pop-up is non-cancelable, so the back key and taps outside it do not dismiss
        // it.
        ImgBtnJobSearchAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //show the pop up

                DialogFragment aboutPopUp = new AboutPopUp();

                aboutPopUp.setCancelable(false);
                aboutPopUp.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
            }
        });

    }

    /**
     * Runs before onCreateView. Casting here means a host that does not implement
     * ISearchForJobsFragment fails at attach time, with a ClassCastException naming the activity,
     * rather than at the first search click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            iSearchForJobsFragment = (ISearchForJobsFragment) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement ISearchForJobsFragment");
        }
    }
}
