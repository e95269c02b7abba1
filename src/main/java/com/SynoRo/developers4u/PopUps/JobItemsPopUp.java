package com.SynoRo.developers4u.PopUps;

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

import com.SynoRo.developers4u.Adapters.JobsDynamicLayout;
import com.SynoRo.developers4u.DBObjects.JSonArrayParser;
import com.SynoRo.developers4u.R;

import org.json.JSONArray;

/**
 * Lists jobs from a JSON array and returns the chosen job ID to the host activity through its
 * Intent and onBackPressed.
 */
public class JobItemsPopUp extends DialogFragment implements JobsDynamicLayout.IJobsDynamicListView {

    private JSONArray jsonArray;
    /**
     * Set to this when the field is declared; it is the callback handed to JobsDynamicLayout.
     */
    private JobsDynamicLayout.IJobsDynamicListView iJobsDynamicListView = this;

    private TextView LblJobsListPopupTitle;
    private Button BtnEditDeleteJobsCancel;
    private JobsDynamicLayout jobsDynamicListView;

    private Animation inAnimation;
    private Animation outAnimation;
    private long animInTime = 0;
    private long animOutTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            //getting the JsonArray passed in the arguments
            jsonArray = ((JSonArrayParser) getArguments().getParcelable("jsonArray")).getJsonArray();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.job_items_pop_up, container);
        BtnEditDeleteJobsCancel = (Button) rootView.findViewById(R.id.BtnEditDeleteJobsCancel);
        LblJobsListPopupTitle = (TextView) rootView.findViewById(R.id.LblJobsListPopupTitle);
        // The title comes from the host activity's Intent extra "DialogTitle", not from this
        // fragment's arguments.
        LblJobsListPopupTitle.setText(getActivity().getIntent().getStringExtra("DialogTitle"));

        //get rid of top bar to pop-up then apply the pop-up animation
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        BtnEditDeleteJobsCancel.setOnClickListener(new View.OnClickListener() {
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
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpPostJobsPopUp));
                newFragment.setArguments(args);

                newFragment.setCancelable(false);
                newFragment.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
            }
        });

        //calling the dynamic layout Class passing the: appropriate callback reference, a root view, and the jsonArray just obtained
        jobsDynamicListView = new JobsDynamicLayout(iJobsDynamicListView, getActivity(), rootView, jsonArray);
        return rootView;
    }

    //callback from jobsDynamicListView with the ID of the selected job
    @Override
    public void postBackJobIDFromJobsDynamicListView(String jobID) {
        // The dialog is cancelled before the host's back handling runs, and the JobID extra is set
        // before that handling reads it.
        getDialog().cancel();
        //putting the selected jobID into the current Intent of the host activity, so its onBackPressed() method can use it
        getActivity().getIntent().putExtra("JobID", jobID);
        //now calling the host activity's onBackPressed()
        getActivity().onBackPressed();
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
        // API 13 brought Display.getSize; older devices use the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            // 90% of each screen dimension, cut down to whole pixels; for example 1920 high gives
            // 1728.
            width = size.x * 0.90;
            height = size.y * 0.90;
        } else {
            width = display.getWidth() * 0.90;
            height = display.getHeight() * 0.90;
        }
        getDialog().getWindow().setLayout(width.intValue(), height.intValue());

        // Spins on the UI thread until the slide-in deadline recorded in onStart.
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
}
