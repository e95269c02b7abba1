package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.EmployerArea.SearchForCandidatesActivity;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;
import com.SynoRo.developers4u.UserFunctions.LogInActivity;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchForCandidatesActivityTest {

    static final String CATS = "{\"ChkBespoke\":1,\"ChkBorland\":0,\"ChkMicrosoft\":0,\"ChkMobile\":1,\"ChkOpenSrc\":0,\"ChkWepApp\":0}";

    @Test
    public void searchesBySkillsPlatformsCategoriesAndWordThenGetsContact() throws Exception {
        int canId = candidate("search9can@example.com", "Ada", "quokka9");
        new DBHelper(RuntimeEnvironment.getApplication()).deleteUser(); // so that Accounts starts afresh
        Accounts.loggedIn("search9emp@example.com", "Emp", "password9");
        SearchForCandidatesActivity activity = fromMenu(R.id.ImgBtnEmployerMenuSearchForCandidates, SearchForCandidatesActivity.class);
        View screen = activity.findViewById(R.id.container);

        screen.findViewById(R.id.BtnCandidateSearchSubmitSearch).performClick();
        assertEquals(activity.getString(R.string.ValidationErrorEmptySearchCriteria), lastAlert());

        screen.findViewById(R.id.BtnCandidateSearchSkills).performClick();
        pick(activity, "SkillsPlatformsPopUp", "SQL", "Java");
        assertEquals("Java,SQL", text(screen, R.id.TxtCandidateSearchSkillsCriteria));
        screen.findViewById(R.id.BtnCandidateSearchPlatforms).performClick();
        pick(activity, "SkillsPlatformsPopUp", "Android");
        assertEquals("Android", text(screen, R.id.TxtPostJobBody));
        screen.findViewWithTag("ChkMobile").performClick();
        screen.findViewById(R.id.BtnCandidateSearchSubmitSearch).performClick();

        popup(activity, "CandidateSearchResultsPopUp").findViewWithTag(String.valueOf(canId)).performClick();
        View selected = popup(activity, "CandidateSelectedSearchResult");
        assertTrue(((CheckBox) selected.findViewWithTag("ChkMobile")).isChecked());
        assertFalse(((CheckBox) selected.findViewWithTag("ChkBorland")).isChecked());
        int[] aspects = {R.id.RdoBtnSelectedCandidateLanguages, R.id.RdoBtnSelectedCandidatePlatforms,
                R.id.RdoBtnSelectedCandidateQualifications, R.id.RdoBtnSelectedDemonstration, R.id.RdoBtnSelectedCandidateEssay};
        String[] shown = {"Java,SQL", "Android,Linux", "BSc Computing", "https://demo.example/ada", "I build quokka9 apps"};
        for (int i = 0; i < aspects.length; i++) {
            selected.findViewById(aspects[i]).performClick();
            assertEquals(shown[i], lastAlert());
        }
        selected.findViewById(R.id.BtnSelectedCandidateGetContact).performClick();
        Screens.waitFor("contact", () -> lastAlert().contains("Name: Ada Candidate"));
        assertTrue(lastAlert().contains("E-mail: ada@example.com"));

        popup(activity, "CandidateSearchResultsPopUp").findViewById(R.id.BtnCandidateSearchResultsCancel).performClick();
        Screens.waitFor("results closed", () -> activity.getSupportFragmentManager().findFragmentByTag("CandidateSearchResultsPopUp") == null);
        setText(screen, R.id.TxtCandidateSearchWordCriteria, "quokka9");
        screen.findViewById(R.id.BtnCandidateSearchSubmitWordSearch).performClick();
        assertNotNull(popup(activity, "CandidateSearchResultsPopUp").findViewWithTag(String.valueOf(canId)));
        setText(screen, R.id.TxtCandidateSearchWordCriteria, "nobody9matches");
        screen.findViewById(R.id.BtnCandidateSearchSubmitWordSearch).performClick();
        Screens.waitFor("no results", () -> activity.getString(R.string.NoResultsFromCriteria).equals(lastAlert()));

        activity.findViewById(R.id.ImgBtnHelp).performClick();
        assertEquals(activity.getString(R.string.HelpSearchForCandidateMain),
                text(popup(activity, "HelpPopUp"), R.id.LblMainHelp));
        screen.findViewById(R.id.ImgBtnCandidateSearchAbout).performClick();
        assertNotNull(popup(activity, "AboutPopUp"));
        activity.onBackPressed();
        assertNotNull(popup(activity, "EmployerMenuPopUp"));
    }

    /** A candidate whose contact details and skills are stored on the stand-in, as its screens send them. */
    static int candidate(String username, String firstName, String word) throws Exception {
        int id = Accounts.loggedIn(username, "Can", "password9").getID();
        post("canProfile.php", "ID", "" + id, "FN", firstName, "LN", "Candidate", "Email", firstName.toLowerCase() + "@example.com",
                "StreetAddr", "1 High Street", "CtyCnty", "Kent", "PostCode", "ME1 1AA", "SrchPCode", "ME1", "PhonNo", "01234 567890", "AltNo", "");
        post("canSkill.php", "ID", "" + id, "TxtSkills", "Java,SQL", "ChkCntrls", CATS, "TxtPlatforms", "Android,Linux",
                "TxtQualifications", "BSc Computing", "TxtDemo", "https://demo.example/" + firstName.toLowerCase(), "TxtCanEssay", "I build " + word + " apps");
        return id;
    }

    static String post(String name, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new NameValuePair(pairs[i], pairs[i + 1]));
        }
        URI uri = new URI(DGSession.getSessionStr("HttpPost", RuntimeEnvironment.getApplication()) + name);
        return new OnlineDataGeneric(uri, params).getStringFromOnlineSource();
    }

    /** Shows the Employer menu popup as the log-in screen does, presses one of its buttons and builds the started activity. */
    static <T extends Activity> T fromMenu(int button, Class<T> screen) {
        LogInActivity host = Robolectric.buildActivity(LogInActivity.class).setup().get();
        EmployerMenuPopUp menu = new EmployerMenuPopUp();
        menu.setCancelable(true);
        menu.show(host.getSupportFragmentManager(), "EmployerMenuPopUp");
        popup(host, "EmployerMenuPopUp").findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    static View popup(FragmentActivity activity, String tag) {
        Screens.waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static String lastAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void setText(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** Ticks the named entries in the skills/platforms popup and presses its commit button. */
    private static void pick(FragmentActivity activity, String tag, String... names) {
        View view = popup(activity, tag);
        ViewGroup list = view.findViewById(R.id.LLayoutSkillsPlatformsListPopupContainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            for (String name : names) {
                if (name.equals(box.getText().toString())) {
                    box.setChecked(true);
                }
            }
        }
        view.findViewById(R.id.BtnSkillsPlatformsListPopupCommit).performClick();
        Screens.waitFor(tag + " closed", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }
}
