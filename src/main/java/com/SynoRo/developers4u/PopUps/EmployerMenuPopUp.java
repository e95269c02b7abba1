/*
 * Shows the employer's main menu as a dialog. Three buttons close it and open an employer screen,
 * a help button stacks a HelpPopUp on top, and an exit button ends the process. While the view is
 * built, the stored user from DBHelper decides the welcome text, and an employer's stored real
 * name is cleared and saved. The mainMenuShowing flag is set by the navigation handlers and read
 * in onDetach, which sends the user back to MainActivity only if no option was chosen. onStart
 * sets a deadline that onResume spins on, and onStop spins for the slide-out duration.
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

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.EmployerArea.PostJobsActivity;
import com.SynoRo.developers4u.EmployerArea.SearchForCandidatesActivity;
import com.SynoRo.developers4u.EmployerArea.SearchJobApplicationsActivity;
import com.SynoRo.developers4u.MainActivity;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

public class EmployerMenuPopUp extends android.support.v4.app.DialogFragment {

    private UserObject userObject;
    private DBHelper dbHelper;
    private TextView LblEmployerMenuWelcome;
    private ImageButton ImgBtnEmployerMenuPostJobs;
    private ImageButton ImgBtnEmployerMenuSearchForCandidates;
    private ImageButton ImgBtnEmployerMenuSearchJobApplications;
    private ImageButton ImgBtnEmployerMenuHelp;
    private ImageButton ImgBtnEmployerMenuExit;

    private Intent intent;
    private Animation inAnimation;
    private Animation outAnimation;
    private long animInTime = 0;
    private long animOutTime = 0;
    /**
     * Starts true and only the three navigation buttons set it false, so back presses, outside
     * taps and the exit button leave it true.
     */
    private boolean mainMenuShowing = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.employer_menu_pop_up_fragment, container, false);
        ImgBtnEmployerMenuPostJobs = (ImageButton) rootView.findViewById(R.id.ImgBtnEmployerMenuPostJobs);
        ImgBtnEmployerMenuSearchForCandidates = (ImageButton) rootView.findViewById(R.id.ImgBtnEmployerMenuSearchForCandidates);
        ImgBtnEmployerMenuSearchJobApplications = (ImageButton) rootView.findViewById(R.id.ImgBtnEmployerMenuSearchJobApplications);
        ImgBtnEmployerMenuHelp = (ImageButton) rootView.findViewById(R.id.ImgBtnEmployerMenuHelp);
        ImgBtnEmployerMenuExit = (ImageButton) rootView.findViewById(R.id.ImgBtnEmployerMenuExit);
        LblEmployerMenuWelcome = (TextView) rootView.findViewById(R.id.LblEmployerMenuWelcome);

        //get rid of top bar to pop-up then apply the pop-up animation
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImgBtnEmployerMenuPostJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before cancel() so that onDetach, which runs as the dialog goes away,
                // does not also start MainActivity.
                mainMenuShowing = false;
                getDialog().cancel();

                intent = new Intent(getActivity(), PostJobsActivity.class);
                // NO_HISTORY keeps the started activity off the back stack once the user leaves
                // it, so Back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImgBtnEmployerMenuSearchForCandidates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuShowing = false;
                getDialog().cancel();

                intent = new Intent(getActivity(), SearchForCandidatesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImgBtnEmployerMenuSearchJobApplications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuShowing = false;
                getDialog().cancel();

                intent = new Intent(getActivity(), SearchJobApplicationsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImgBtnEmployerMenuHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog is shown through the activity's fragment manager, not as a child
                // of this dialog, and setCancelable(false) leaves its own close button as the only
                // way to dismiss it.
                android.support.v4.app.DialogFragment newFragment = new HelpPopUp();

                Bundle args = new Bundle();
                args.putString("contextSensitiveHelpMessage", getString(R.string.HelpEmployerMainMenu));
                newFragment.setArguments(args);

                newFragment.setCancelable(false);
                newFragment.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
            }
        });

        ImgBtnEmployerMenuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();

                outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
                // The deadline is now plus the slide-out duration plus a 200 ms margin. For
                // example, at time 10,000 with a 300 ms animation, the loop spins until 10,500.
                animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration() + 200;
                while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
                    //injecting delay to the exit so pop-up animation can complete
                }
                // Ends the whole process, so nothing after this line in the handler runs.
                System.exit(0);
            }
        });

        //setup the necessary objects
        dbHelper = new DBHelper(getActivity());
        // The user record must be non-null here, because every branch below calls its getters.
        userObject = dbHelper.getUser();

        //initialising the welcome label and greeting the user (as either an employer or a candidate)
        if (userObject.getLastLoggedIn().equals("1900-01-01 00:00:00")) {   //default last-logged-in value (no previous login)
            LblEmployerMenuWelcome.setText("Welcome to\nDevelopers4u");

        } else if (!userObject.getRealName().equals("")) {  //if the user has entered a real name at any point
            // A role other than "Can" or "Emp" with a real name set matches neither branch, so the
            // label keeps its layout text.
            if (userObject.getRole().equals("Can")) { //if the user is a Candidate then use their real name
                LblEmployerMenuWelcome.setText("Welcome back:\n" + userObject.getRealName());

            } else if (userObject.getRole().equals("Emp")) { //if the user is a Employer then clear the real name and use their Username
                // The cleared name is saved through updateUser. On the next opening the real name
                // is empty, so the third branch shows "Last logged in as:" with the username.
                userObject.setRealName("");
                dbHelper.updateUser(userObject);
                LblEmployerMenuWelcome.setText("Welcome back:\n" + userObject.getUsername());
            }
        } else if (!userObject.getUsername().equals("")) { //if the user entered a Username and it was non-empty
            LblEmployerMenuWelcome.setText("Last logged in as:\n" + userObject.getUsername());
        }
        return rootView;
    }

    @Override
    public void onStart() { //on starting the activity log the starting animation time to execute the following onResume() code
        super.onStart();
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        // Records now plus the slide-in duration as the time that onResume waits for.
        animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
    }

    @Override
    public void onResume() { //change the pop-up dimensions upon resuming the activity
        super.onResume();
        // 280 by 470 dp is converted to pixels for the current density and applied to the dialog
        // window. This happens in onResume, once the window is showing.
        int x = DPDensity.getPxFromDP(280, this.getResources());
        int y = DPDensity.getPxFromDP(470, this.getResources());
        getDialog().getWindow().setLayout(x, y);

        // If onResume runs after the deadline has already passed, the loop exits at once.
        while (AnimationUtils.currentAnimationTimeMillis() < animInTime) {
            //injecting delay so pop-up animation can complete
        }
    }

    @Override
    public void onStop() { //at the end of this class, make the pop-up wait for its ending animation to be run before proceeding
        super.onStop();
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
        // Unlike the exit button, this wait adds no 200 ms margin to the animation duration.
        animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();
        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
            //injecting delay so pop-up animation can complete
        }
    }

    @Override
    public void onDetach() { //if the menu was closed without choosing an option, go back to the MainActivity
        super.onDetach();

        // isChangingConfigurations is true during a rotation, so no redirect happens and the
        // recreated activity brings the menu back.
        if (mainMenuShowing && !getActivity().isChangingConfigurations()) { // a rotation restores the menu
            // The host is matched by its simple class name. A host not listed below gets no
            // navigation.
            String className = getActivity().getClass().getSimpleName();

            if (className.equals("LogInActivity")) {
                // Only the LogInActivity branch starts MainActivity without the MainMenuPopUp
                // extra. The other four branches put it in as true.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (className.equals("PostJobsActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (className.equals("SearchForCandidatesActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (className.equals("NewUserActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (className.equals("SearchJobApplicationsActivity")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("MainMenuPopUp", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
