/*
 * Tests the help screen, its FAQ, its tips and its feedback form under Robolectric, driving real
 * activities with the Host helpers start, click, follow and dialog. Each test gets a fresh
 * GameServer from Host.setUp, and tearDown clears Host and resets the static skip-registration
 * flag. help() reaches HelpActivity through the game menu, either anonymously or via
 * LoginJobsTest.signedIn, so the feedback tests see the account state a player would have.
 * Requests sent to the server are checked by reading the GameServer's private received list
 * through reflection.
 */
package com.galtetra.activities;

import static com.galtetra.Host.start;
import static com.galtetra.Host.follow;
import static com.galtetra.Host.click;
import static com.galtetra.Host.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.Host;
import com.galtetra.stub.GameServer;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The help screen's jobs (issue N), reached from the main menu as a player reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    /**
     * Server returned by Host.setUp for this test; received() reads its request log.
     */
    private GameServer server;

    @Before
    public void setUp() {
        server = Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
        // The skip-registration flag is static on CoreApplication, so it is reset here to keep one
        // test's anonymous start from carrying into the next.
        CoreApplication.setSkipRegistration(false);
    }

    /**
     * Formats a string resource with its arguments, so expected texts come from the app's own
     * resources rather than hard-coded copies.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The help screen, opened from the menu of an anonymous player or of a new account. */
    private static HelpActivity help(boolean signedIn) {
        GameMenuActivity menu;
        // A signed-in player gets a new account through the registration screen, which then lands
        // on the menu.
        if (signedIn) {
            menu = LoginJobsTest.signedIn();
        } else {
            // An anonymous player skips registration on the login screen and is taken to the menu.
            LoginActivity login = start(LoginActivity.class, null);
            click(login, R.id.skip_registration);
            menu = follow(login, GameMenuActivity.class);
        }
        click(menu, R.id.menu_help);
        return follow(menu, HelpActivity.class);
    }

    /**
     * Collects every clickable span in the view's text; the cast requires the text to have been
     * set as a Spanned, otherwise it throws ClassCastException.
     */
    private static ClickableSpan[] links(TextView view) {
        Spanned html = (Spanned) view.getText();
        return html.getSpans(0, html.length(), ClickableSpan.class);
    }

    /**
     * Reflection returns the field's list object itself, so each call shows every request sent
     * since setUp.
     */
    @SuppressWarnings("unchecked")
    private List<String> received() throws Exception {
        Field received = GameServer.class.getDeclaredField("received");
        received.setAccessible(true);
        return (List<String>) received.get(server);
    }

    @Test
    public void readsHelpTextWithFaqAndTipsLinks() {
        HelpActivity help = help(false);
        TextView description = (TextView) help.findViewById(R.id.help_description);

        assertTrue(description.getText().toString().startsWith("Look after your baby"));
        ClickableSpan[] links = links(description);
        // The spans come back in text order: the first must open the FAQ screen and the second the
        // tips screen.
        assertEquals(2, links.length);
        links[0].onClick(description);
        follow(help, FaqActivity.class);
        links[1].onClick(description);
        follow(help, TipsActivity.class);
    }

    @Test
    public void faqListOpensTheAnswer() {
        FaqActivity faq = start(FaqActivity.class, null);
        ListView list = (ListView) faq.findViewById(R.id.faq_list);
        String[] questions = faq.getResources().getStringArray(R.array.faq_list_items);
        assertEquals(questions.length, list.getAdapter().getCount());
        // Building row 1 straight from the adapter checks the second question's text without
        // laying out the list.
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals(questions[1], row.getText().toString());

        // Position 1 and id 1 mimic a tap on that same second row.
        list.performItemClick(row, 1, 1);

        FaqDescriptionActivity answer = follow(faq, FaqDescriptionActivity.class);
        assertEquals(questions[1], ((TextView) answer.findViewById(R.id.faq_title)).getText().toString());
        String shown = ((TextView) answer.findViewById(R.id.faq_description)).getText().toString();
        assertTrue(shown.startsWith("Look at the bars: low food"));
    }

    @Test
    public void showsTips() {
        TipsActivity tips = start(TipsActivity.class, null);

        assertEquals(text(R.string.tips_title), tips.getTitle().toString());
        assertTrue(Host.visibleTexts(tips).contains(text(R.string.tips_text)));
    }

    @Test
    public void showsVersionAndReleaseDate() {
        HelpActivity help = help(false);

        assertEquals(text(R.string.version, "1.0"), ((TextView) help.findViewById(R.id.version)).getText().toString());
        assertEquals(text(R.string.release_date, "15.12.2016"),
                ((TextView) help.findViewById(R.id.release_date)).getText().toString());
    }

    @Test
    public void sendsFeedbackWithRating() throws Exception {
        HelpActivity help = help(true);
        ((EditText) help.findViewById(R.id.feedback)).setText(" Lovely game ");
        ((ViewGroup) help.findViewById(R.id.stars_container)).getChildAt(3).performClick();

        click(help, R.id.submit_feedback);

        assertEquals(1, received().size());
        assertTrue(received().get(0).contains("\"rating\":4"));
        // The typed " Lovely game " is sent trimmed, as "Lovely game".
        assertTrue(received().get(0).contains("\"feedback_text\":\"Lovely game\""));
        assertTrue(help.isFinishing());
    }

    @Test
    public void feedbackNeedsTextAndAnAccount() throws Exception {
        // An anonymous player is refused with log_in_first even though the text is filled in.
        HelpActivity anonymous = help(false);
        ((EditText) anonymous.findViewById(R.id.feedback)).setText("Lovely game");
        click(anonymous, R.id.submit_feedback);
        assertEquals(text(R.string.log_in_first), dialog());

        HelpActivity help = help(true);
        ((EditText) help.findViewById(R.id.feedback)).setText("  ");
        click(help, R.id.submit_feedback);
        assertEquals(text(R.string.enter_feedback), dialog());

        // Neither refusal sends a request or closes its screen.
        assertTrue(received().isEmpty());
        assertFalse(help.isFinishing() || anonymous.isFinishing());
    }
}
