/*
 * Shows candidate search results in a dialog sized to 90% of the screen. onCreate takes the
 * JSONArray out of the "jsonArray" Parcelable argument. onCreateView passes that array and the
 * inflated view to SearchForCandidateResultsDynamicLayout and registers this fragment as its
 * callback. When the layout reports a chosen candidate, the JSONObject is wrapped in a
 * JSonObjectParser and shown in a new CandidateSelectedSearchResultPopUp. The slide-animation
 * timing uses the same onStart, onResume and onStop waits as the other pop-ups.
 */
package com.SynoRo.developers4u.PopUps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;

import com.SynoRo.developers4u.Adapters.SearchForCandidateResultsDynamicLayout;
import com.SynoRo.developers4u.DBObjects.JSonArrayParser;
import com.SynoRo.developers4u.DBObjects.JSonObjectParser;
import com.SynoRo.developers4u.EmployerArea.SearchForCandidateFragment;
import com.SynoRo.developers4u.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CandidateSearchResultsPopUp extends DialogFragment implements SearchForCandidateResultsDynamicLayout.ISearchForCandidateResultsDynamicLayout {

    private Button BtnCandidateSearchResultsCancel;
    private JSONArray jsonArray;
    private TextView LblCandidateSearchResultsPopupTitle;

    private DialogFragment candidateSelectedSearchResult;

    /**
     * The fragment passes itself as the layout's callback, so a selection made in the results list
     * comes back to postBackCandidateSelectedFromSearchForCandidateResults below.
     */
    private SearchForCandidateResultsDynamicLayout.ISearchForCandidateResultsDynamicLayout iSearchForCandidateResultsDynamicLayout = this;
    private SearchForCandidateResultsDynamicLayout searchForCandidateResultsDynamicLayout;

    private ICandidateSearchResultsPopUp caller;
    /**
     * An implementer receives the chosen candidate as a String.
     */
    public interface ICandidateSearchResultsPopUp {
        void postBackSelectedCandidateSearchResultsPopUp(String txtSelectedCandidate);
    }

    private Animation inAnimation;
    private Animation outAnimation;
    private long animInTime = 0;
    private long animOutTime = 0;

    /**
     * The framework recreates dialog fragments through this no-argument constructor, so the data
     * has to arrive through setArguments rather than through constructor parameters.
     */
    public CandidateSearchResultsPopUp() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments jsonArray stays null, and that null is what onCreateView hands to the
        // results layout.
        if (getArguments() != null) {
            // The Parcelable stored under "jsonArray" is cast to JSonArrayParser, so callers have
            // to put one of those under that key.
            jsonArray = ((JSonArrayParser) getArguments().getParcelable("jsonArray")).getJsonArray();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.candidate_search_results_pop_up_fragment, container);
        BtnCandidateSearchResultsCancel = (Button) view.findViewById(R.id.BtnCandidateSearchResultsCancel);
        LblCandidateSearchResultsPopupTitle = (TextView) view.findViewById(R.id.LblCandidateSearchResultsPopupTitle);
        LblCandidateSearchResultsPopupTitle.setText("Candidate Search Results");

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        BtnCandidateSearchResultsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        ImageButton ImgBtnHelp = (ImageButton) view.findViewById(R.id.ImgBtnHelp);
        ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment helpPopUp = new HelpPopUp();
                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpCandidateSearchResultsPopUp));
                helpPopUp.setArguments(args);
                helpPopUp.setCancelable(false);
                helpPopUp.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
            }
        });

        // The layout is built only after the view is inflated, because it fills that view. It also
        // needs jsonArray, which the lifecycle sets earlier in onCreate.
        searchForCandidateResultsDynamicLayout = new SearchForCandidateResultsDynamicLayout(iSearchForCandidateResultsDynamicLayout, getActivity(), view, jsonArray);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            ICandidateSearchResultsPopUp iCandidateSearchResultsPopUp = SearchForCandidateFragment.iCandidateSearchResultsPopUp;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement iCandidateSearchResultsPopUp");
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        animInTime = (AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration());
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // Size the dialog to 90% of the screen
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Double newWidth;
        final Double newHeight;

        // Display.getSize exists only from HONEYCOMB_MR2 on; the older branch uses getWidth and
        // getHeight instead. The lint suppression on this method relies on this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            newWidth = width * 0.9;
            // For example, a 1080 by 1920 screen gives 972.0 by 1728.0.
            newHeight = height * 0.9;
        } else {
            int width = display.getWidth();
            int height = display.getHeight();
            newWidth = width * 0.9;
            newHeight = height * 0.9;
        }

        // intValue truncates, so a width of 1366 gives 1229.4 and the window gets 1229 pixels.
        getDialog().getWindow().setLayout(newWidth.intValue(), newHeight.intValue());
        // Busy-wait until the animation is done
        while (AnimationUtils.currentAnimationTimeMillis() < animInTime);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Slide out animation for the dialog
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
        // End time = animation duration + current animation time
        animOutTime = (AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration());

        // Busy-wait until the animation is done
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime);
    }

    @Override
    public void postBackCandidateSelectedFromSearchForCandidateResults(JSONObject jsonObject) {
        // A new pop-up is created for each selection; the field only keeps the most recent one.
        candidateSelectedSearchResult = new CandidateSelectedSearchResultPopUp();
        Bundle args = new Bundle();
        args.putParcelable("jsonObject", new JSonObjectParser(jsonObject));
        candidateSelectedSearchResult.setArguments(args);
        // Cancelable, so back or an outside touch closes the detail and returns to these results.
        candidateSelectedSearchResult.setCancelable(true);
        candidateSelectedSearchResult.show(getActivity().getSupportFragmentManager(), "CandidateSelectedSearchResult");
    }
}
