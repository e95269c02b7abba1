/*
 * Shows the candidate main menu as an untitled dialog. Three buttons cancel it and start a
 * candidate screen, one opens a help dialog on top of it, and one cancels it and ends the process.
 * While the view is built, the user stored by DBHelper chooses the welcome text; a stored user
 * with role "Emp" has the real name cleared and saved back. onStart and onStop work out when the
 * slide animations end, and onResume and onStop wait until then. onDetach uses the host activity's
 * simple class name to either finish the host or start MainActivity with the "MainMenuPopUp"
 * extra.
 */
package com.SynoRo.developers4u.PopUps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.SynoRo.developers4u.CandidateArea.CandidateContactActivity;
import com.SynoRo.developers4u.CandidateArea.CandidateSkillsActivity;
import com.SynoRo.developers4u.CandidateArea.SearchForJobsActivity;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.MainActivity;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

/**
 * Candidate main menu dialog. The mainMenuShowing flag decides what onDetach does: picking an
 * activity sets it to false, while cancelling leaves it true and returns to the main menu; a
 * rotation, which detaches and restores the dialog, does neither.
 */
public class CandidateMenuPopUp extends DialogFragment {

    private TextView LblCandidateMenuWelcome;
    private ImageButton ImgBtnCandidateMenuUploadContact;
    private ImageButton ImgBtnCandidateMenuUploadSkills;
    private ImageButton ImgBtnCandidateMenuSearchForJobs;
    private ImageButton ImgBtnCandidateMenuHelp;
    private ImageButton ImgBtnCandidateMenuExit;

    private Intent intent;
    private UserObject userObject;

    private DBHelper dbHelper;
    private Animation inAnimation;
    private Animation outAnimation;
    private long animInTime = 0;
    private long animOutTime = 0;
    private boolean mainMenuShowing = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog installs the returned view itself.
        View view = inflater.inflate(R.layout.candidate_menu_pop_up_fragment, container, false);

        ImgBtnCandidateMenuUploadContact = (ImageButton) view.findViewById(R.id.ImgBtnCandidateMenuUploadContact);
        ImgBtnCandidateMenuUploadSkills = (ImageButton) view.findViewById(R.id.ImgBtnCandidateMenuUploadSkills);
        ImgBtnCandidateMenuSearchForJobs = (ImageButton) view.findViewById(R.id.ImgBtnCandidateMenuSearchForJobs);
        ImgBtnCandidateMenuHelp = (ImageButton) view.findViewById(R.id.ImgBtnCandidateMenuHelp);
        ImgBtnCandidateMenuExit = (ImageButton) view.findViewById(R.id.ImgBtnCandidateMenuExit);

        LblCandidateMenuWelcome = (TextView) view.findViewById(R.id.LblCandidateMenuWelcome);

        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImgBtnCandidateMenuUploadContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before cancel so that it is already false when the dismissal
                // reaches onDetach, which then skips the return to the main menu.
                mainMenuShowing = false; // Don't reopen the main menu on detach
                CandidateMenuPopUp.this.getDialog().cancel();
                intent = new Intent(getActivity(), CandidateContactActivity.class);
                // With NO_HISTORY the started screen is not kept in the back stack once the user
                // leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImgBtnCandidateMenuUploadSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuShowing = false; // Don't reopen the main menu on detach
                CandidateMenuPopUp.this.getDialog().cancel();
                intent = new Intent(getActivity(), CandidateSkillsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImgBtnCandidateMenuSearchForJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuShowing = false; // Don't reopen the main menu on detach
                CandidateMenuPopUp.this.getDialog().cancel();
                intent = new Intent(getActivity(), SearchForJobsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImgBtnCandidateMenuHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment helpPopUp = new HelpPopUp();
                Bundle args = new Bundle();
                // The help text goes to HelpPopUp under the key "contextSensitiveHelpMessage" in
                // the arguments Bundle, so it survives the help dialog being recreated.
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpCandidateMainMenu));
                helpPopUp.setArguments(args);
                // Not cancelable, so back presses and outside touches leave the help open; only
                // its own controls close it, and this menu stays underneath.
                helpPopUp.setCancelable(false);
                helpPopUp.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
            }
        });

        ImgBtnCandidateMenuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mainMenuShowing is left true on this path, unlike the three screen buttons.
                CandidateMenuPopUp.this.getDialog().cancel();

                // Wait for the slide out animation to finish before exiting
                outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
                // 200 ms is added past the animation length: a 300 ms slide-out makes the loop
                // wait 500 ms from now.
                animOutTime = (AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration()) + 200;

                while (AnimationUtils.currentAnimationTimeMillis() < animOutTime);

                // Ends the whole process with status 0 instead of only finishing the activity.
                System.exit(0);
            }
        });

        dbHelper = new DBHelper(getActivity());
        // The stored user is read again each time the view is created, so the greeting reflects
        // the latest login.
        userObject = dbHelper.getUser();
        //First time in on phone and cleaned DB
        if (userObject.getLastLoggedIn().equals("1900-01-01 00:00:00")) {
            LblCandidateMenuWelcome.setText("Welcome to\nDevelopers4u");
        } else {
            // When the real name is set but the role is neither "Can" nor "Emp", or when both
            // names are empty, no branch sets the text and the label keeps its layout text.
            if (!userObject.getRealName().equals("")) {
                //Check the role they might have swapped to an emp
                if (userObject.getRole().equals("Can")) {
                    LblCandidateMenuWelcome.setText("Welcome back:\n" + userObject.getRealName());
                } else if (userObject.getRole().equals("Emp")) {
                    userObject.setRealName("");
                    // Saving the cleared name means the next time this menu opens it goes to the
                    // username branch and shows "Last logged in as".
                    dbHelper.updateUser(userObject);
                    LblCandidateMenuWelcome.setText("Welcome back:\n" + userObject.getUsername());
                }
            } else if (!userObject.getUsername().equals("")) {
                LblCandidateMenuWelcome.setText("Last logged in as:\n" + userObject.getUsername());
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Slide in animation for the Candidate Menu
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        // Same end-time calculation as in onStop, with the slide-in duration.
        animInTime = (AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration());
    }

    @Override
    public void onResume(){
        super.onResume();
        ////////////////////////////////////////////////////////
        // Adjust size of CandidateMenu so not too big
        ///////////////////////////////////////////////////////
        int intWidth = DPDensity.getPxFromDP(280, getResources());
        int intHeight = DPDensity.getPxFromDP(470, getResources());
        // 280 by 470 dp, converted to pixels because setLayout takes pixels.
        this.getDialog().getWindow().setLayout(intWidth, intHeight);
        // Busy-wait until the animation is done
        while (AnimationUtils.currentAnimationTimeMillis() < animInTime);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Slide out animation for the CandidateMenu
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
        // End time = animation duration + current animation time
        animOutTime = (AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration());

        // Busy-wait until the animation is done
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // isChangingConfigurations is true during a rotation, when the dialog will be recreated,
        // so no navigation happens then.
        if(mainMenuShowing && !getActivity().isChangingConfigurations()) { // Return to the MainMenuPopUp unless a menu item was chosen or the screen is only rotating
            String activityName = getActivity().getClass().getSimpleName();
            if (activityName.equals("UserFunctionsActivity") || activityName.equals("MainActivity")) {
                // From these two hosts the menu is left by finishing the host activity itself
                // instead of starting a new one.
                getActivity().finish();
            } else if (activityName.equals("NewUserActivity")) {
                // For each of the five hosts named in this chain, MainActivity is started with
                // "MainMenuPopUp" set to true. A host with any other name gets neither this nor a
                // finish.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (activityName.equals("LogInActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (activityName.equals("CandidateContactActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (activityName.equals("CandidateSkillsActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (activityName.equals("SearchForJobsActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
