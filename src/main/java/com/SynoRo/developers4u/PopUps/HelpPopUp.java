package com.SynoRo.developers4u.PopUps;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

/**
 * Generic help dialog that shows whatever text arrives under the key
 * "contextSensitiveHelpMessage".
 */
public class HelpPopUp extends android.support.v4.app.DialogFragment {

    private String contextSensitiveHelpMessage;
    private TextView LblMainHelp;
    private Button BtnCloseMainHelp;

    private Animation inAnimation;
    private Animation outAnimation;
    private long animInTime = 0;
    private long animOutTime = 0;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // With no arguments the message stays null and the label is set to null text.
            contextSensitiveHelpMessage = getArguments().getString("contextSensitiveHelpMessage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without an attachToRoot flag, unlike the employer menu; the returned view is
        // still used as the dialog content.
        rootView = inflater.inflate(R.layout.help_pop_up_fragment, container);
        LblMainHelp = (TextView) rootView.findViewById(R.id.LblMainHelp);
        BtnCloseMainHelp = (Button) rootView.findViewById(R.id.BtnCloseMainHelp);

        //get rid of top bar to pop-up then apply the pop-up animation
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        BtnCloseMainHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //simply close the pop-up
                getDialog().cancel();
            }
        });

        LblMainHelp.setText(contextSensitiveHelpMessage);
        return rootView;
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
        // Fixed 260 x 440 dp, a little smaller than the employer menu it can be opened over.
        int x = DPDensity.getPxFromDP(260, this.getResources());
        int y = DPDensity.getPxFromDP(440, this.getResources());
        getDialog().getWindow().setLayout(x, y);

        // Spins on the UI thread until the slide-in time recorded in onStart has passed.
        while (AnimationUtils.currentAnimationTimeMillis() < animInTime) {
            //injecting delay so pop-up animation can complete
        }
    }

    @Override
    public void onStop() { //at the end of this class, make the pop-up wait for its ending animation to be run before proceeding
        super.onStop();
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
        // Stop is held for the slide-out duration, with no extra margin added.
        animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
            //injecting delay so pop-up animation can complete
        }
    }
}
