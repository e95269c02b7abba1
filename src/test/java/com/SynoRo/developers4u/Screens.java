package com.SynoRo.developers4u;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.SynoRo.developers4u.PopUps.D4uProgressDialog;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UserFunctions.UserFunctionsActivity;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: lets the main looper run the handlers that the app's worker threads post, until
 * the expected screen state shows or a time limit passes; opens screens, popups and alerts as the
 * app shows them.
 */
public final class Screens {

    private Screens() {
    }

    public static void waitFor(String what, BooleanSupplier shown) {
        // Each round runs every message queued on the main looper.
        waitFor(what, shown, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** As waitFor, but runs the handlers one message at a time, for a state that the next message may end. */
    public static void waitForEachMessage(String what, BooleanSupplier shown) {
        waitFor(what, shown, () -> {
            // A task runs only when one is queued; otherwise the round just sleeps and checks
            // again.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        });
    }

    private static void waitFor(String what, BooleanSupplier shown, Runnable step) {
        // Polls for up to 20000 ms, sleeping 20 ms between rounds so worker threads can post their
        // replies. The state is checked before the deadline, so a state reached in the last round
        // still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step.run();
            if (shown.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and looping on.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no D4uProgressDialog is showing, i.e. the request named by what has answered. */
    public static void waitForProgress(String what) {
        // Passes at once if no progress dialog has been shown yet, so callers use it only after
        // something that shows one.
        waitFor(what, () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof D4uProgressDialog && d.isShowing()));
    }

    /** Builds the activity that from asked to start, as the system would, and waits for its first load. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        // The screen is built from the intent that from asked to start, so it gets that intent's
        // extras.
        T activity = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        waitForProgress(screen.getSimpleName() + " load");
        return activity;
    }

    /** A first start as the host runs it: MainActivity, then the UserFunctionsActivity it starts, until its main menu shows. */
    public static UserFunctionsActivity firstStart() {
        UserFunctionsActivity start = started(Robolectric.buildActivity(MainActivity.class).setup().get(), UserFunctionsActivity.class);
        popup(start, "MainMenuPopUp");
        return start;
    }

    /** Shows menu (a role's menu popup) on a new log-in screen under its class name, as the app does after a log-in; then as fromMenu. */
    public static <T extends Activity> T fromLogIn(DialogFragment menu, int button, Class<T> screen) {
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        String tag = menu.getClass().getSimpleName();
        menu.setCancelable(true);
        menu.show(logIn.getSupportFragmentManager(), tag);
        return fromMenu(logIn, tag, button, screen);
    }

    /** Presses button on the menu popup that host shows under tag, builds the started screen, waits for its load. */
    public static <T extends Activity> T fromMenu(FragmentActivity host, String tag, int button, Class<T> screen) {
        popup(host, tag).findViewById(button).performClick();
        return started(host, screen);
    }

    /** The view of the dialog fragment shown under tag, once it is there. */
    public static View popup(FragmentActivity activity, String tag) {
        // Both the fragment and its view are required; an added fragment has no view until it is
        // created.
        waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Ticks the named entries in the skills/platforms popup and commits it; returns the boxes as they were shown. */
    public static String pick(FragmentActivity activity, String... names) {
        View popUp = popup(activity, "SkillsPlatformsPopUp");
        ViewGroup list = popUp.findViewById(R.id.LLayoutSkillsPlatformsListPopupContainer);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            // Each box is recorded as its text followed by "+ " if it was already ticked, else "
            // ". For example, Java ticked and SQL not gives "Java+ SQL" after the trim. Names
            // match only by exact text.
            shown.append(box.getText()).append(box.isChecked() ? "+ " : " ");
            for (String name : names) {
                if (name.contentEquals(box.getText())) {
                    box.setChecked(true);
                }
            }
        }
        popUp.findViewById(R.id.BtnSkillsPlatformsListPopupCommit).performClick();
        // Waits until the popup has left the fragment manager, so the criteria fields already show
        // the committed values.
        waitFor("SkillsPlatformsPopUp closed",
                () -> activity.getSupportFragmentManager().findFragmentByTag("SkillsPlatformsPopUp") == null);
        return shown.toString().trim();
    }

    /** The message of the latest android.app.AlertDialog, "" if none was shown. */
    public static String alertMessage() {
        // Running the looper first lets an alert posted by a handler show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Waits for a showing android.app.AlertDialog with this message as the latest dialog and returns it. */
    public static AlertDialog alert(String message) {
        waitFor("alert " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog must be a showing alert with exactly this message; a progress
            // dialog shown after it, or a dismissed alert, does not match.
            return d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Points the app's requests at a port of this machine where nothing listens, so that each fails as on a lost network (until a MainActivity is created again). */
    public static void serverDown(Context context) {
        DGSession.setSessionStr("HttpPost", "https://www.jobsite.example:1/", context);
    }

    /** Clicks the view id on activity and lets the main looper run. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts text in the text field id of activity. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the text view id on activity. */
    public static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the text view id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
