/*
 * Shows the app's start menu as an untitled, fixed-size dialog with buttons for log-in, new user,
 * about, help and exit, plus a welcome line built from the stored user record. onCreateView wires
 * the buttons and reads the user through DBHelper. onStart, onResume and onStop pace the slide
 * animations by waiting out their durations. onDetach finishes the host screen when the menu goes
 * away other than through log-in or new user, with the mainMenuShowing flag linking those two
 * handlers to onDetach.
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
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UserFunctions.NewUserActivity;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

public class MainMenuPopUp extends DialogFragment
{
    private ImageButton ImgBtnMainMenuLogIn;

    private ImageButton ImgBtnMainMenuNewUser;

    private ImageButton ImgBtnMainMenuAbout;

    private ImageButton ImgBtnMainMenuHelp;

    private ImageButton ImgBtnMainMenuExit;

    private TextView LblMainMenuWelcome;

    /**
     * Reused by both the log-in and new-user handlers, each of which overwrites it before starting
     * its screen.
     */
    private Intent intent;

    private Animation inAnimation;

    private Animation outAnimation;

    /**
     * End times on the AnimationUtils clock in milliseconds; they stay 0 until onStart or a stop
     * or exit sets them.
     */
    private long animInTime = 0;

    private long animOutTime = 0;

    private DBHelper dbHelper;

    private UserObject userObject;

    /**
     * Cleared only by the log-in and new-user handlers, so onDetach leaves the host activity
     * running while those screens open.
     */
    private boolean mainMenuShowing = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.main_menu_pop_up_fragment, container);

        ImgBtnMainMenuLogIn = (ImageButton) v.findViewById(R.id.ImgBtnMainMenuLogIn);
        ImgBtnMainMenuNewUser = (ImageButton) v.findViewById(R.id.ImgBtnMainMenuNewUser);
        ImgBtnMainMenuAbout = (ImageButton) v.findViewById(R.id.ImgBtnMainMenuAbout);
        ImgBtnMainMenuHelp = (ImageButton) v.findViewById(R.id.ImgBtnMainMenuHelp);
        ImgBtnMainMenuExit = (ImageButton) v.findViewById(R.id.ImgBtnMainMenuExit);
        LblMainMenuWelcome = (TextView) v.findViewById(R.id.LblMainMenuWelcome);

        // Set while the view is being created, before the dialog's content is attached, which is
        // when a window accepts feature requests.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;

        ImgBtnMainMenuLogIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Must be cleared before cancel(), because cancelling leads to onDetach, which
                // reads this flag.
                mainMenuShowing = false;

                getDialog().cancel();

                intent = new Intent(getActivity(), LogInActivity.class);
                // NO_HISTORY keeps the log-in screen off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });


        ImgBtnMainMenuNewUser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mainMenuShowing = false;

                getDialog().cancel();

                intent = new Intent(getActivity(), NewUserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        ImgBtnMainMenuAbout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment aboutPopUp = new AboutPopUp();

                // Not cancellable, so the about dialog closes only through its own controls, and
                // the menu underneath stays open.
                aboutPopUp.setCancelable(false);

                aboutPopUp.show(getActivity()
                        .getSupportFragmentManager(), "AboutPopUp");
            }
        });

        ImgBtnMainMenuHelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment helpPopUp = new HelpPopUp();

                Bundle bundle = new Bundle();

                // The help text for this menu is handed over under the key the help pop-up
                // receives in its arguments.
                bundle.putString("contextSensitiveHelpMessage",
                        getString(R.string.HelpMainMenuPopUpHelp));

                helpPopUp.setArguments(bundle);

                helpPopUp.setCancelable(false);

                helpPopUp.show(getActivity()
                        .getSupportFragmentManager(), "HelpPopUp");
            }
        });

        ImgBtnMainMenuExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is left true here, but the host is finished directly below, so the
                // onDetach check has no further effect.
                getDialog().cancel();

                outAnimation = AnimationUtils.loadAnimation
                        (
                                getActivity(),
                                R.anim.abc_slide_out_top
                        );

                // The animation is loaded only for its duration; the loop below holds the click
                // handler until that time has passed, and then the host closes.
                animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();

                while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) ;

                getActivity().finish();
            }
        });

        dbHelper = new DBHelper(getActivity());

        userObject = dbHelper.getUser();

        // The stored sentinel timestamp means no previous login, so a generic greeting is shown.
        if (userObject.getLastLoggedIn().equals("1900-01-01 00:00:00"))
        {
            LblMainMenuWelcome.setText("Welcome to\nDevelopers4u");
        } else
        {
            if (!userObject.getRealName().equals(""))
            {
                // A "Can" user with a real name is greeted by that name. Roles other than "Can"
                // and "Emp" leave the label as the layout defines it.
                if (userObject.getRole().equals("Can"))
                {
                    LblMainMenuWelcome.setText("Welcome back:\n" +
                            userObject.getRealName());
                }
                else
                {
                    if (userObject.getRole().equals("Emp"))
                    {
                        // For "Emp" the real name is blanked and saved, so the next time the menu
                        // opens it takes the "Last logged in as" branch and shows the username.
                        userObject.setRealName("");

                        dbHelper.updateUser(userObject);

                        LblMainMenuWelcome.setText("Welcome back:\n" + userObject.getUsername());
                    }
                }
            } else
            {
                if (!userObject.getUsername().equals(""))
                {
                    LblMainMenuWelcome.setText("Last logged in as:\n" + userObject.getUsername());
                }
            }
        }

        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);

        // If the slide-in lasted 300 ms, animInTime would be now plus 300, and onResume would wait
        // until then.
        animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        int pixelWidth;

        int pixelHeight;

        // 280 by 470 dp is converted to pixels for this screen's density, so the dialog keeps the
        // same physical size on every device.
        pixelWidth = DPDensity.getPxFromDP(280, getResources());

        pixelHeight = DPDensity.getPxFromDP(470, getResources());

        // setLayout goes here rather than in onCreateView because the dialog window only takes its
        // final size once it is showing.
        getDialog().getWindow().setLayout(pixelWidth, pixelHeight);

        while (AnimationUtils.currentAnimationTimeMillis() < animInTime) ;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        outAnimation = AnimationUtils.loadAnimation
                (
                        getActivity(),
                        R.anim.abc_slide_out_top
                );

        // Every stop, including backgrounding the app, waits out the slide-out duration before
        // returning.
        animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();

        while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) ;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Only a dismissal that came neither from log-in or new user nor from a configuration
        // change reaches the name check below.
        if (mainMenuShowing && !getActivity().isChangingConfigurations()) // a rotation restores the menu
        {
            String activityName = getActivity().getClass().getSimpleName();

            // The host is matched by its simple class name, so only these two screens are closed
            // when the menu is dismissed.
            if (activityName.equals("UserFunctionsActivity") || activityName.equals("MainActivity"))
            {
                getActivity().finish();
            }
        }
    }
}
