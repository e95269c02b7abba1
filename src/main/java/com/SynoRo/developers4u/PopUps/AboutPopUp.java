/*
 * Shows a fixed-size, untitled dialog whose only control is a close button that cancels it.
 * onStart works out when the slide-in animation will end, and onResume sets the window to 260 by
 * 440 dp and then waits until that time. onStop works out the end of the slide-out animation and
 * waits for it in the same way. animInTime is shared between onStart and onResume, so it relies on
 * the fragment lifecycle calling onStart first.
 */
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

import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

public class AboutPopUp extends DialogFragment {

    private Button BtnCloseAbout;

    private Animation inAnimation;
    private Animation outAnimation;
    private long animInTime = 0;
    private long animOutTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_pop_up_fragment, container);
        BtnCloseAbout = (Button) view.findViewById(R.id.BtnCloseMainAbout);

        // The no-title feature has to be requested before the dialog's content view is set, which
        // is why it is done here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window style plays the real enter and exit animations; the Animation objects loaded
        // later are never started and are only read for their durations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        BtnCloseAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        // The end time is the current animation clock plus the duration, for example 1000 + 300 =
        // 1300 ms for a 300 ms animation.
        animInTime = (AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fixed size for the About dialog
        int intWidth = DPDensity.getPxFromDP(260, getResources());
        // setLayout takes pixels, so both dp sizes are converted with the screen's resources
        // first.
        int intHeight = DPDensity.getPxFromDP(440, getResources());
        getDialog().getWindow().setLayout(intWidth, intHeight);
        // Busy-wait until the slide in animation is done
        while (AnimationUtils.currentAnimationTimeMillis() < animInTime);
    }

    @Override
    public void onStop() {
        super.onStop();
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
        animOutTime = (AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration());
        // Busy-wait until the slide out animation is done
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime);
    }
}
