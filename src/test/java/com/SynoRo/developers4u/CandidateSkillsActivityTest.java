/*
 * Robolectric tests of the candidate skills screen: entries come from typing and from pick-list
 * pop-ups, category boxes and a second-part fragment add the rest, and a submit sends them to the
 * server. Each test then checks that a new or recreated screen loads the same values back, and
 * that a submit with the server down shows the failure alert instead of success.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.SynoRo.developers4u.CandidateArea.CandidateSkillsActivity;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.PopUps.CandidateMenuPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CandidateSkillsActivityTest {

    /** Presses button, ticks the entries named in tick in its pop-up; the boxes as they were shown (see Screens.pick). */
    private static String pick(CandidateSkillsActivity screen, int button, String... tick) {
        // The click opens the list pop-up whose boxes Screens.pick then ticks.
        screen.findViewById(button).performClick();
        return Screens.pick(screen, tick);
    }

    private static CheckBox category(FragmentActivity screen, String catId) {
        // Category boxes are matched by tag, using the same keys as Accounts.CATS, such as
        // ChkMobile.
        return screen.findViewById(R.id.LLayoutCandidateSkillCategoriesContainer).findViewWithTag(catId);
    }

    @Test
    public void skillsArePickedSubmittedAndLoadedAgain() throws Exception {
        Accounts.loggedIn("skills.bob@example.com", "Can", "password1");
        CandidateSkillsActivity screen = Screens.fromLogIn(new CandidateMenuPopUp(),
                R.id.ImgBtnCandidateMenuUploadSkills, CandidateSkillsActivity.class);

        // Mixed case, spaces and a duplicate: the next two asserts require only Java to show as
        // marked in the list and the field to be rebuilt as Java then the ticked Kotlin, with sql
        // and the second java gone.
        Screens.type(screen, R.id.TxtCandidateSkillSkillsEntries, " sql,Java , java");
        assertEquals("Java+ SQL Python PHP JavaScript Ruby Kotlin",
                pick(screen, R.id.BtnCandidateSkillSkillsPopUp, "Kotlin"));
        assertEquals("Java,Kotlin", Screens.text(screen, R.id.TxtCandidateSkillSkillsEntries));
        assertEquals("Android Linux Windows iOS Web", pick(screen, R.id.BtnCandidateSkillPlatformsPopUp, "Web", "Linux"));
        ((EditText) screen.findViewById(R.id.TxtCandidateSkillPlatformsEntries)).append(",android");
        category(screen, "ChkMobile").setChecked(true);

        screen.findViewById(R.id.BtnCandidateSkillPart2).performClick();
        View part2 = Screens.popup(screen, "CandidateSkillsPart2Fragment");
        ((EditText) part2.findViewById(R.id.TxtQualificationsEntries)).setText("BSc");
        ((EditText) part2.findViewById(R.id.TxtDemonstrationEntries)).setText("demo.example");
        ((EditText) part2.findViewById(R.id.TxtEssayEntry)).setText("I write apps.");
        part2.findViewById(R.id.ImgBtnCandidateSkillAbout2).performClick();
        // Lets the About fragment transaction commit, so the tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AboutPopUp"));
        part2.findViewById(R.id.BtnCandidateSkillPart2Submit).performClick();
        Screens.waitFor("submit alert", () -> screen.getString(R.string.SkillsSubmissionSuccess).equals(Screens.alertMessage()));

        // Help on the main screen shows the first part's help text.
        screen.findViewById(R.id.ImgBtnHelp).performClick();
        assertEquals(screen.getString(R.string.HelpCandidateSkillPart1Main), Screens.text(Screens.popup(screen, "HelpPopUp"), R.id.LblMainHelp));
        screen.onBackPressed();
        CandidateSkillsActivity again = Screens.fromMenu(screen, "CandidateMenuPopUp",
                R.id.ImgBtnCandidateMenuUploadSkills, CandidateSkillsActivity.class);
        assertEquals("Java,Kotlin", Screens.text(again, R.id.TxtCandidateSkillSkillsEntries));
        // The appended android comes back first and in lower case, so the loaded order is not the
        // typed order.
        assertEquals("android,Linux,Web", Screens.text(again, R.id.TxtCandidateSkillPlatformsEntries));
        assertTrue(category(again, "ChkMobile").isChecked());
        again.findViewById(R.id.BtnCandidateSkillPart2).performClick();
        // The essay from part two survives the round trip as well.
        assertEquals("I write apps.", Screens.text(Screens.popup(again, "CandidateSkillsPart2Fragment"), R.id.TxtEssayEntry));
    }

    @Test
    public void afterRotationSkillsLoadAndSubmitAndAFailedSubmitIsReportedAsFailed() throws Exception {
        Accounts.candidate("skills.rotate@example.com", "Cody", "kotlin");
        // Built directly, without the menu, so only the stored user decides whose skills load.
        ActivityController<CandidateSkillsActivity> controller = Robolectric.buildActivity(CandidateSkillsActivity.class).setup();
        Screens.waitForProgress("skills load");
        // Changes the skills on the server after the first load, so seeing Kotlin after the
        // recreate proves the new instance loaded again instead of keeping the old text.
        Accounts.request("canSkill.php", "ID", "" + new DBHelper(controller.get()).getUser().getID(), "TxtSkills", "Kotlin",
                "ChkCntrls", Accounts.CATS, "TxtPlatforms", "Web", "TxtQualifications", "", "TxtDemo", "", "TxtCanEssay", "").getStringFromOnlineSource();
        controller.recreate();
        CandidateSkillsActivity screen = controller.get();
        Screens.waitForProgress("skills load after rotation");
        assertEquals("Kotlin", Screens.text(screen, R.id.TxtCandidateSkillSkillsEntries));
        screen.findViewById(R.id.ImgBtnHelp).performClick();
        Screens.popup(screen, "HelpPopUp");

        screen.findViewById(R.id.BtnCandidateSkillPart2).performClick();
        View part2 = Screens.popup(screen, "CandidateSkillsPart2Fragment");
        part2.findViewById(R.id.BtnCandidateSkillPart2Submit).performClick();
        Screens.waitFor("submit alert", () -> screen.getString(R.string.SkillsSubmissionSuccess).equals(Screens.alertMessage()));
        // Clears the recorded alerts so the next wait only sees the alert from the failed submit.
        ShadowAlertDialog.reset();
        Screens.serverDown(screen);
        // Reuses the part-two view found before the first submit.
        part2.findViewById(R.id.BtnCandidateSkillPart2Submit).performClick();
        Screens.waitFor("failed submit alert", () -> screen.getString(R.string.SkillsSubmissionFailure).equals(Screens.alertMessage()));
    }
}
