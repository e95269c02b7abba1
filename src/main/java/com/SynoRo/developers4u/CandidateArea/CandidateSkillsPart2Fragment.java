/*
 * Second page of a candidate-skills dialog. It shows the qualifications, demonstration and essay
 * texts held in a CandidateSkillsObject passed in the arguments, and copies the edited texts back
 * into that same object when the user goes back, submits or the fragment detaches. On submit with
 * a network present, it builds a name/value list from all six skill fields plus the local user's
 * ID. It pairs that list with a URI ending in canSkill.php in an OnlineDataGeneric and hands the
 * three to the caller obtained in onAttach, which does the sending. onStart records when the entry
 * animation would end, and onResume and onStop wait for such times before returning.
 */
package com.SynoRo.developers4u.CandidateArea;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CandidateSkillsObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.PopUps.HelpPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CandidateSkillsPart2Fragment extends DialogFragment {

    private DBHelper dbHelper;
    private EditText TxtQualificationsEntries, TxtDemonstrationEntries, TxtEssayEntry;
    private Button BtnCandidateSkillPart2Submit, BtnCandidateSkillBackToPart2;
    private ImageButton ImgBtnHelpCandidateSkills, ImgBtnCandidateSkillAbout2;
    /**
     * Receives the submit payload; onAttach takes it from a static field on
     * CandidateSkillPart1Fragment rather than from the host activity, so that field must be set
     * before this dialog attaches.
     */
    private ICandidateSkillsPart2Fragment caller;
    private URI uri;
    /**
     * Shared with the first page: this page writes only quals, demo and genEssay, and reads
     * skills, categories and platforms only when submitting.
     */
    private CandidateSkillsObject candidateSkillsObject;
    private OnlineDataGeneric onlineDataGeneric;
    private Animation inAnimation, outAnimation;
    /**
     * Absolute animation-clock times in milliseconds at which the in and out animations would
     * finish; they stay 0 until onStart and onStop set them.
     */
    private long animInTime = 0, animOutTime = 0;
    private boolean isNetAvailable = false;

    /**
     * Implemented by whoever sends the skills; this dialog does no network I/O itself.
     */
    public interface ICandidateSkillsPart2Fragment {
        void postBackToFragmentFromCandidateSkillsPart2Fragment(URI uri, OnlineDataGeneric onlineDataGeneric, CandidateSkillsObject candidateSkillsObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments candidateSkillsObject stays null while onCreateView reads from it, so
        // an argument under the key candidateSkillsObject is a precondition.
        if (getArguments() != null) {
            this.candidateSkillsObject = getArguments().getParcelable("candidateSkillsObject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.candidate_skills_part2_fragment, container);


        TxtQualificationsEntries = (EditText)view.findViewById(R.id.TxtQualificationsEntries);
        TxtDemonstrationEntries = (EditText)view.findViewById(R.id.TxtDemonstrationEntries);
        TxtEssayEntry = (EditText)view.findViewById(R.id.TxtEssayEntry);
        ImgBtnHelpCandidateSkills = (ImageButton)view.findViewById(R.id.ImgBtnHelpCandidateSkills);
        BtnCandidateSkillPart2Submit = (Button)view.findViewById(R.id.BtnCandidateSkillPart2Submit);
        BtnCandidateSkillBackToPart2 = (Button)view.findViewById(R.id.BtnCandidateSkillBackToPart2);
        ImgBtnCandidateSkillAbout2 = (ImageButton)view.findViewById(R.id.ImgBtnCandidateSkillAbout2);

        dbHelper = new DBHelper(getActivity());
        // requestFeature has to run before the dialog's content is installed; removing the title
        // lets the layout use the whole window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImgBtnHelpCandidateSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment helpPopUp = new HelpPopUp();
                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage",getString(R.string.HelpCandidateSkillPart2Main));
                helpPopUp.setArguments(args);
                helpPopUp.setCancelable(false);
                helpPopUp.show(getActivity().getSupportFragmentManager(),"HelpPopUp");
            }
        });

        BtnCandidateSkillPart2Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked on each click, so connectivity gained or lost after the dialog opened is
                // seen.
                isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());

                if (isNetAvailable)
                {

                    // Edits are written into the shared object first, so both the payload below
                    // and the object passed to the caller carry them.
                    candidateSkillsObject.setQuals(TxtQualificationsEntries.getText().toString());
                    candidateSkillsObject.setDemo(TxtDemonstrationEntries.getText().toString());
                    candidateSkillsObject.setGenEssay(TxtEssayEntry.getText().toString());

                    // The ID comes from the user record stored in the local database.
                    Integer userId = dbHelper.getUser().getID();
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(); //init pairs
                    nameValuePairList.add(new NameValuePair("ID", userId.toString()));
                    // Each value has single quotes prefixed with a backslash and is then trimmed,
                    // e.g. " O'Neil " becomes O\'Neil.
                    nameValuePairList.add(new NameValuePair("TxtSkills", candidateSkillsObject.getSkills().replace("'","\\'").trim()));
                    nameValuePairList.add(new NameValuePair("ChkCntrls", candidateSkillsObject.getCategories().replace("'","\\'").trim()));
                    nameValuePairList.add(new NameValuePair("TxtPlatforms", candidateSkillsObject.getPlatforms().replace("'","\\'").trim()));
                    nameValuePairList.add(new NameValuePair("TxtQualifications", candidateSkillsObject.getQuals().replace("'","\\'").trim()));
                    nameValuePairList.add(new NameValuePair("TxtDemo", candidateSkillsObject.getDemo().replace("'","\\'").trim()));
                    nameValuePairList.add(new NameValuePair("TxtCanEssay", candidateSkillsObject.getGenEssay().replace("'","\\'").trim()));

                    try {
                        // The endpoint is the session's HttpPost base string with canSkill.php
                        // appended.
                        uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "canSkill.php");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    onlineDataGeneric = new OnlineDataGeneric(uri, nameValuePairList);
                    // The caller owns the request; this handler does not dismiss the dialog.
                    caller.postBackToFragmentFromCandidateSkillsPart2Fragment(uri, onlineDataGeneric, candidateSkillsObject);
                }else {
                    // No field is copied in this branch; the texts still reach the object on back
                    // or detach.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.NetworkAlertTitle))
                            .setMessage(R.string.NetworkAlertMessage)
                            .setPositiveButton("OK",null)
                            .show();
                }
            }
        });

        /*Saves the entries and closes the dialog*/
        BtnCandidateSkillBackToPart2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                candidateSkillsObject.setQuals(TxtQualificationsEntries.getText().toString());
                candidateSkillsObject.setDemo(TxtDemonstrationEntries.getText().toString());
                candidateSkillsObject.setGenEssay(TxtEssayEntry.getText().toString());

                // cancel() closes the dialog, and onDetach then copies the same three fields
                // again.
                getDialog().cancel();
            }
        });

        ImgBtnCandidateSkillAbout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment aboutPopUp  = new AboutPopUp();
                aboutPopUp.setCancelable(false);
                aboutPopUp.show(getActivity().getSupportFragmentManager(),"AboutPopUp");
            }
        });

        /*Restores the previously entered values*/
        TxtQualificationsEntries.setText(candidateSkillsObject.getQuals());
        TxtDemonstrationEntries.setText(candidateSkillsObject.getDemo());
        TxtEssayEntry.setText(candidateSkillsObject.getGenEssay());

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity argument is not used; the caller is a static value set by the first
            // page.
            this.caller = CandidateSkillPart1Fragment.iCandidateSkillsPart2Fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICandidateSkillPart1Fragment");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the duration of the loaded animation is used; it is not started on any view here.
        inAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.abc_slide_in_bottom);
        // E.g. a clock of 1000 ms and a 300 ms duration give animInTime 1300.
        animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
    }

    @Override
    public void onResume() {
        super.onResume();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = 0, height = 0;

        // Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to getWidth
        // and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }

        // Sizes the dialog window to the display dimensions read above.
        getDialog().getWindow().setLayout(width, height);

        // Spins on the main thread until animInTime; if the duration has already passed since
        // onStart the loop exits at once.
        while (AnimationUtils.currentAnimationTimeMillis() < animInTime) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // As in onStart, the animation is loaded only for its duration.
        outAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.abc_slide_out_top);
        animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();

        // onStop returns only after the out duration has elapsed, holding the calling thread
        // meanwhile.
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Last copy of the texts into the shared object, so text typed before any other way of
        // leaving the dialog is kept.
        candidateSkillsObject.setQuals(TxtQualificationsEntries.getText().toString());
        candidateSkillsObject.setDemo(TxtDemonstrationEntries.getText().toString());
        candidateSkillsObject.setGenEssay(TxtEssayEntry.getText().toString());
    }
}
