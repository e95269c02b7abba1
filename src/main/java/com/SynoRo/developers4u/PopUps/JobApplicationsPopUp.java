package com.SynoRo.developers4u.PopUps;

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

import com.SynoRo.developers4u.Adapters.JobApplicationsDynamicLayout;
import com.SynoRo.developers4u.DBObjects.JobApplicationsObject;
import com.SynoRo.developers4u.EmployerArea.SearchJobApplicationsFragment;
import com.SynoRo.developers4u.R;

import java.util.ArrayList;

/**
 * Lists job applications through JobApplicationsDynamicLayout and passes the chosen one back to
 * SearchJobApplicationsFragment.
 */
public class JobApplicationsPopUp extends android.support.v4.app.DialogFragment implements JobApplicationsDynamicLayout.IJobApplicationsDynamicLayout {

    /**
     * Taken from a static field when the instance is created, so SearchJobApplicationsFragment
     * must set it before this pop-up is built, or the post-back fails.
     */
    private IJobApplicationsPopUp iJobApplicationsPopUp = SearchJobApplicationsFragment.iJobApplicationsPopUp;
    private ArrayList<JobApplicationsObject> jobApplicationsObjects;
    private JobApplicationsObject jobApplicationsObject;
    private JobApplicationsDynamicLayout jobApplicationsDynamicLayout;
    /**
     * Static, so it always refers to the most recently attached instance; it is set in onAttach
     * before onCreateView hands it to the layout, and cleared in onDetach.
     */
    public static JobApplicationsDynamicLayout.IJobApplicationsDynamicLayout iJobApplicationsDynamicLayout;

    private TextView LblJobApplicationsPopupTitle;
    private Button BtnJobApplicationsCancel;

    private Animation inAnimation;
    private Animation outAnimation;
    private long animInTime = 0;
    private long animOutTime = 0;

    //interface used to communicate with SearchJobApplicationsFragment (the calling fragment of this popup)
    public interface IJobApplicationsPopUp {
        public void postBackApplicationObjectToSearchApplicationFragment(JobApplicationsObject applicationsObject);
    }

    /**
     * Fragments are recreated through this no-argument constructor, so any state has to come in
     * through arguments.
     */
    public JobApplicationsPopUp() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The list must be stored as a parcelable list under "jobApplicationsObjects"; without
            // arguments a null list goes to the layout.
            jobApplicationsObjects = getArguments().getParcelableArrayList("jobApplicationsObjects");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.job_applications_pop_up_fragment, container);
        BtnJobApplicationsCancel = (Button) rootView.findViewById(R.id.BtnJobApplicationsCancel);
        LblJobApplicationsPopupTitle = (TextView) rootView.findViewById(R.id.LblJobApplicationsPopupTitle);
        LblJobApplicationsPopupTitle.setText("Your Job Applications");

        //get rid of top bar to pop-up then apply the pop-up animation
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        BtnJobApplicationsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //simply close the pop-up
                getDialog().cancel();
            }
        });

        ImageButton ImgBtnHelp = (ImageButton) rootView.findViewById(R.id.ImgBtnHelp);

        ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v4.app.DialogFragment newFragment = new HelpPopUp();

                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpJopApplicationsPopUp));
                newFragment.setArguments(args);

                newFragment.setCancelable(false);
                newFragment.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
            }
        });

        jobApplicationsDynamicLayout = new JobApplicationsDynamicLayout(iJobApplicationsDynamicLayout, getActivity(), rootView, jobApplicationsObjects);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only assigns this instance to the field, so the catch block cannot be reached.
            iJobApplicationsDynamicLayout = this;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICandidateSkillPart1Fragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        iJobApplicationsDynamicLayout = null;
    }

    @Override
    public void onStart() { //on starting the activity log the starting animation time to execute the following onResume() code
        super.onStart();
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
    }

    @Override
    public void onResume() { //change the pop-up dimensions upon resuming the activity
        super.onResume();

        //setting the width and height of the pop-up to 90% of the screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Double width;
        Double height;
        // API 13 brought Display.getSize; older devices fall back to the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            // 90% of the screen, cut down to whole pixels; for example a 1080-wide screen gives
            // 972.
            width = size.x * 0.90;
            height = size.y * 0.90;
        } else {
            width = display.getWidth() * 0.90;
            height = display.getHeight() * 0.90;
        }
        getDialog().getWindow().setLayout(width.intValue(), height.intValue());

        // Busy-waits until the slide-in deadline recorded in onStart.
        while (AnimationUtils.currentAnimationTimeMillis() < animInTime) {
            //injecting delay so pop-up animation can complete
        }
    }

    @Override
    public void onStop() { //at the end of this class, make the pop-up wait for its ending animation to be run before proceeding
        super.onStop();
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
        // Stop is delayed by the slide-out duration.
        animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
            //injecting delay so pop-up animation can complete
        }
    }

    //method used to communicate back from the jobApplicationsDynamicLayout to the JobApplicationsPopUp class (then also back out to the SearchJobApplicationsFragment class)
    @Override
    public void postBackJobApplicationToSearchJobApplications(JobApplicationsObject applicationsObject) {
        jobApplicationsObject = applicationsObject;
        // The chosen application is forwarded before the dialog is cancelled, so the receiver gets
        // it while this pop-up still exists.
        iJobApplicationsPopUp.postBackApplicationObjectToSearchApplicationFragment(applicationsObject);
        getDialog().cancel();
    }
}
