package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.SynoRo.developers4u.CandidateArea.CandidateSkillsActivity;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CandidateSkillsActivityTest {

    private static CandidateSkillsActivity openFromMenu(FragmentActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CandidateMenuPopUp");
        menu.getView().findViewById(R.id.ImgBtnCandidateMenuUploadSkills).performClick();
        CandidateSkillsActivity screen = Robolectric.buildActivity(CandidateSkillsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        Screens.waitFor("skills load", () -> !progress.isShowing());
        return screen;
    }

    private static View dialogView(FragmentActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The pop-up's boxes as "text=checked" joined, after ticking the ones named in tick. */
    private static String pick(CandidateSkillsActivity screen, int button, String... tick) {
        screen.findViewById(button).performClick();
        View popUp = dialogView(screen, "SkillsPlatformsPopUp");
        ViewGroup list = popUp.findViewById(R.id.LLayoutSkillsPlatformsListPopupContainer);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            shown.append(box.getText()).append(box.isChecked() ? "+ " : " ");
            for (String t : tick) {
                if (t.contentEquals(box.getText())) box.setChecked(true);
            }
        }
        popUp.findViewById(R.id.BtnSkillsPlatformsListPopupCommit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown.toString().trim();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static CheckBox category(FragmentActivity screen, String catId) {
        return screen.findViewById(R.id.LLayoutCandidateSkillCategoriesContainer).findViewWithTag(catId);
    }

    @Test
    public void skillsArePickedSubmittedAndLoadedAgain() throws Exception {
        Accounts.loggedIn("skills.bob@example.com", "Can", "password1");
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        new CandidateMenuPopUp().show(logIn.getSupportFragmentManager(), "CandidateMenuPopUp");
        CandidateSkillsActivity screen = openFromMenu(logIn);

        ((EditText) screen.findViewById(R.id.TxtCandidateSkillSkillsEntries)).setText(" sql,Java , java");
        assertEquals("Java+ SQL Python PHP JavaScript Ruby Kotlin",
                pick(screen, R.id.BtnCandidateSkillSkillsPopUp, "Kotlin"));
        assertEquals("Java,Kotlin", text(screen.getWindow().getDecorView(), R.id.TxtCandidateSkillSkillsEntries));
        assertEquals("Android Linux Windows iOS Web", pick(screen, R.id.BtnCandidateSkillPlatformsPopUp, "Web", "Linux"));
        ((EditText) screen.findViewById(R.id.TxtCandidateSkillPlatformsEntries)).append(",android");
        category(screen, "ChkMobile").setChecked(true);

        screen.findViewById(R.id.BtnCandidateSkillPart2).performClick();
        View part2 = dialogView(screen, "CandidateSkillsPart2Fragment");
        ((EditText) part2.findViewById(R.id.TxtQualificationsEntries)).setText("BSc");
        ((EditText) part2.findViewById(R.id.TxtDemonstrationEntries)).setText("demo.example");
        ((EditText) part2.findViewById(R.id.TxtEssayEntry)).setText("I write apps.");
        part2.findViewById(R.id.ImgBtnCandidateSkillAbout2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));
        part2.findViewById(R.id.BtnCandidateSkillPart2Submit).performClick();
        Screens.waitFor("submit alert", () -> screen.getString(R.string.SkillsSubmissionSuccess).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        screen.findViewById(R.id.ImgBtnHelp).performClick();
        assertEquals(screen.getString(R.string.HelpCandidateSkillPart1Main), text(dialogView(screen, "HelpPopUp"), R.id.LblMainHelp));
        screen.onBackPressed();
        CandidateSkillsActivity again = openFromMenu(screen);
        assertEquals("Java,Kotlin", text(again.getWindow().getDecorView(), R.id.TxtCandidateSkillSkillsEntries));
        assertEquals("android,Linux,Web", text(again.getWindow().getDecorView(), R.id.TxtCandidateSkillPlatformsEntries));
        assertTrue(category(again, "ChkMobile").isChecked());
        again.findViewById(R.id.BtnCandidateSkillPart2).performClick();
        assertEquals("I write apps.", text(dialogView(again, "CandidateSkillsPart2Fragment"), R.id.TxtEssayEntry));
    }
}
