/*
 * Robolectric tests of the employer's candidate search, reached from the employer menu on a log-in
 * screen. Each test sets up a candidate or an employer, then searches either by picked skills,
 * platforms and a category tick, or by a word. A result opens in the selected-result popup, where
 * each aspect shows as an alert and the contact details can be requested. Other tests cover a
 * criterion of only a space, a recreated screen, and a contact request after the server address
 * points at a port where nothing listens.
 */
package com.SynoRo.developers4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.SynoRo.developers4u.EmployerArea.SearchForCandidatesActivity;
import com.SynoRo.developers4u.PopUps.EmployerMenuPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchForCandidatesActivityTest {

    @Test
    public void searchesBySkillsPlatformsCategoriesAndWordThenGetsContact() throws Exception {
        // The returned candidate ID tags that candidate's row in the results popup.
        int canId = Accounts.candidate("search9can@example.com", "Ada", "quokka9");
        Accounts.loggedIn("search9emp@example.com", "Emp", "password9");
        SearchForCandidatesActivity activity = Screens.fromLogIn(new EmployerMenuPopUp(),
                R.id.ImgBtnEmployerMenuSearchForCandidates, SearchForCandidatesActivity.class);
        View screen = activity.findViewById(R.id.container);

        // With no criteria at all, the search is refused with the empty-criteria alert.
        screen.findViewById(R.id.BtnCandidateSearchSubmitSearch).performClick();
        assertEquals(activity.getString(R.string.ValidationErrorEmptySearchCriteria), Screens.alertMessage());

        screen.findViewById(R.id.BtnCandidateSearchSkills).performClick();
        // The names are passed as SQL then Java, but the field reads Java,SQL, so the order comes
        // from the screen, not from the call.
        Screens.pick(activity, "SQL", "Java");
        assertEquals("Java,SQL", Screens.text(screen, R.id.TxtCandidateSearchSkillsCriteria));
        screen.findViewById(R.id.BtnCandidateSearchPlatforms).performClick();
        Screens.pick(activity, "Android");
        // The platforms criterion is read from the view with id TxtPostJobBody in this layout.
        assertEquals("Android", Screens.text(screen, R.id.TxtPostJobBody));
        screen.findViewWithTag("ChkMobile").performClick();
        screen.findViewById(R.id.BtnCandidateSearchSubmitSearch).performClick();

        Screens.popup(activity, "CandidateSearchResultsPopUp").findViewWithTag(String.valueOf(canId)).performClick();
        View selected = Screens.popup(activity, "CandidateSelectedSearchResult");
        assertTrue(((CheckBox) selected.findViewWithTag("ChkMobile")).isChecked());
        assertFalse(((CheckBox) selected.findViewWithTag("ChkBorland")).isChecked());
        // aspects and shown are parallel arrays: pressing each radio button must raise an alert
        // holding the value at the same index.
        int[] aspects = {R.id.RdoBtnSelectedCandidateLanguages, R.id.RdoBtnSelectedCandidatePlatforms,
                R.id.RdoBtnSelectedCandidateQualifications, R.id.RdoBtnSelectedDemonstration, R.id.RdoBtnSelectedCandidateEssay};
        String[] shown = {"Java,SQL", "Android,Linux", "BSc Computing", "https://demo.example/ada", "I build quokka9 apps"};
        for (int i = 0; i < aspects.length; i++) {
            selected.findViewById(aspects[i]).performClick();
            assertEquals(shown[i], Screens.alertMessage());
        }
        selected.findViewById(R.id.BtnSelectedCandidateGetContact).performClick();
        // The contact details come from a request, so wait until an alert names the candidate.
        Screens.waitFor("contact", () -> Screens.alertMessage().contains("Name: Ada Candidate"));
        assertTrue(Screens.alertMessage().contains("E-mail: ada@example.com"));

        // Close the results before the word search so that popup() waits for the new results
        // instead of returning the old fragment.
        Screens.popup(activity, "CandidateSearchResultsPopUp").findViewById(R.id.BtnCandidateSearchResultsCancel).performClick();
        Screens.waitFor("results closed", () -> activity.getSupportFragmentManager().findFragmentByTag("CandidateSearchResultsPopUp") == null);
        Screens.type(activity, R.id.TxtCandidateSearchWordCriteria, "quokka9");
        screen.findViewById(R.id.BtnCandidateSearchSubmitWordSearch).performClick();
        assertNotNull(Screens.popup(activity, "CandidateSearchResultsPopUp").findViewWithTag(String.valueOf(canId)));
        Screens.type(activity, R.id.TxtCandidateSearchWordCriteria, "nobody9matches");
        screen.findViewById(R.id.BtnCandidateSearchSubmitWordSearch).performClick();
        // A word that matches nobody gives the no-results alert instead of a results popup.
        Screens.waitFor("no results", () -> activity.getString(R.string.NoResultsFromCriteria).equals(Screens.alertMessage()));

        activity.findViewById(R.id.ImgBtnHelp).performClick();
        assertEquals(activity.getString(R.string.HelpSearchForCandidateMain),
                Screens.text(Screens.popup(activity, "HelpPopUp"), R.id.LblMainHelp));
        screen.findViewById(R.id.ImgBtnCandidateSearchAbout).performClick();
        assertNotNull(Screens.popup(activity, "AboutPopUp"));
        // Back must put the employer menu up on this screen.
        activity.onBackPressed();
        assertNotNull(Screens.popup(activity, "EmployerMenuPopUp"));
    }

    @Test
    public void skillsOfOnlyASpaceCountAsNoCriteria() throws Exception {
        Accounts.loggedIn("search14emp@example.com", "Emp", "password14");
        SearchForCandidatesActivity activity = Screens.fromLogIn(new EmployerMenuPopUp(),
                R.id.ImgBtnEmployerMenuSearchForCandidates, SearchForCandidatesActivity.class);

        // A single space is cleared to empty, and the search then treats it as no criteria.
        Screens.type(activity, R.id.TxtCandidateSearchSkillsCriteria, " ");
        Screens.click(activity, R.id.BtnCandidateSearchSubmitSearch);
        assertEquals("", Screens.text(activity, R.id.TxtCandidateSearchSkillsCriteria));
        assertEquals(activity.getString(R.string.ValidationErrorEmptySearchCriteria), Screens.alertMessage());
    }

    @Test
    public void afterRotationHelpAndSearchWork() throws Exception {
        Accounts.loggedIn("search9rot@example.com", "Emp", "password9");
        // Built directly, not from the menu, since only the behaviour after recreation is under
        // check.
        ActivityController<SearchForCandidatesActivity> controller = Robolectric.buildActivity(SearchForCandidatesActivity.class).setup();
        controller.recreate();
        SearchForCandidatesActivity activity = controller.get();

        activity.findViewById(R.id.ImgBtnHelp).performClick();
        assertEquals(activity.getString(R.string.HelpSearchForCandidateMain),
                Screens.text(Screens.popup(activity, "HelpPopUp"), R.id.LblMainHelp));
        Screens.type(activity, R.id.TxtCandidateSearchWordCriteria, "nobody9rotated");
        activity.findViewById(R.id.BtnCandidateSearchSubmitWordSearch).performClick();
        Screens.waitFor("no results", () -> activity.getString(R.string.NoResultsFromCriteria).equals(Screens.alertMessage()));
    }

    @Test
    public void getContactOnALostNetworkShowsOnlyTheNetworkAlert() throws Exception {
        int canId = Accounts.candidate("search8can@example.com", "Cal", "numbat8");
        Accounts.loggedIn("search8emp@example.com", "Emp", "password9");
        SearchForCandidatesActivity activity = Screens.fromLogIn(new EmployerMenuPopUp(),
                R.id.ImgBtnEmployerMenuSearchForCandidates, SearchForCandidatesActivity.class);
        Screens.type(activity, R.id.TxtCandidateSearchWordCriteria, "numbat8");
        activity.findViewById(R.id.BtnCandidateSearchSubmitWordSearch).performClick();
        Screens.popup(activity, "CandidateSearchResultsPopUp").findViewWithTag(String.valueOf(canId)).performClick();
        View selected = Screens.popup(activity, "CandidateSelectedSearchResult");

        selected.findViewById(R.id.BtnSelectedCandidateGetContact).performClick();
        Screens.waitFor("contact", () -> Screens.alertMessage().contains("Name: Cal Candidate"));
        // After a first contact request succeeds, the address is pointed at a closed port so the
        // second press fails.
        Screens.serverDown(activity);
        selected.findViewById(R.id.BtnSelectedCandidateGetContact).performClick();
        Screens.waitForProgress("contact");
        // Once the progress dialog closes, the latest alert must be the network alert and nothing
        // else.
        assertEquals(activity.getString(R.string.NetworkAlertMessage), Screens.alertMessage());
    }
}
