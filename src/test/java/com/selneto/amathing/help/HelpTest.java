/*
 * Checks the help screens under Robolectric: the menu opens each screen, the rules and tips pagers
 * follow their tabs and arrows, and the credits load a local asset page. Progress is held by
 * achievements from AchievementManager. completion() finds one from the others category by class,
 * and the tests read it to see which screens unlock their achievement on opening and which only on
 * their last page. click() runs the main looper after each click, so posted work such as page
 * changes has run before the asserts.
 */
package com.selneto.amathing.help;

import static com.selneto.amathing.game.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;


import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.achieve.others.AchWatchCredits;
import com.selneto.amathing.achieve.others.AchWatchGameRules;
import com.selneto.amathing.achieve.others.AchWatchTipsTricks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        // Robolectric gives each test empty preferences: nothing completed, nothing unlocked.
        AchievementManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Both managers get the application context before any screen is built in a test.
        TutorialManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the completion of the first achievement of that class. An AssertionError naming the
     * class fails the test when none matches.
     */
    static int completion(Class<? extends Achievement> type) {
        for (Achievement a : AchievementManager.getInstance().getAchievements(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_OTHERS))
            if (type.isInstance(a)) return a.getCompletion();
        throw new AssertionError(type.getName());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Without idling the main looper, changes posted by the click would not be visible yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpMenuOpensEachScreenAndGoesBack() {
        HelpMenu menu = Robolectric.buildActivity(HelpMenu.class).setup().get();
        // Buttons and screens are paired by index: each button must open the screen at the same
        // position.
        int[] buttons = {R.id.help_menu_tutorial, R.id.help_menu_game_rules, R.id.help_menu_tips_tricks, R.id.help_menu_credits};
        Class<?>[] screens = {TutorialView.class, RulesView.class, TipsTricksView.class, CreditsView.class};
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            // Each call takes the newest started intent, so every button is checked against its
            // own screen.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        click(menu, R.id.help_menu_back);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void rulesPagesTurnThroughTheTabsAndTheLastPagesUnlockTheRulesAchievement() {
        RulesView rules = Robolectric.buildActivity(RulesView.class).setup().get();
        assertEquals(rules.getString(R.string.rules_purpose_game_purpose), text(rules, R.id.rules_title));
        assertTrue(rules.findViewById(R.id.rules_tab1).isSelected());
        // The previous arrow is hidden on the first page.
        assertEquals(View.INVISIBLE, rules.findViewById(R.id.rules_prev).getVisibility());

        click(rules, R.id.rules_tab3);
        // Tab 3 jumps to page 12, the start of its section.
        assertEquals(12, rules.rulesPages_.getCurrentItem());
        assertEquals(rules.getString(R.string.rules_exchange_exchange_movement), text(rules, R.id.rules_title));
        assertTrue(rules.findViewById(R.id.rules_tab3).isSelected());
        assertFalse(rules.findViewById(R.id.rules_tab1).isSelected());

        click(rules, R.id.rules_prev);
        // Stepping back from page 12 to 11 selects tab 2, so the selected tab follows the page,
        // not only the tab clicks.
        assertEquals(11, rules.rulesPages_.getCurrentItem());
        assertTrue(rules.findViewById(R.id.rules_tab2).isSelected());
        assertEquals(rules.getString(R.string.tutorial_dummy_dummy_tile), text(rules, R.id.rules_title));

        click(rules, R.id.rules_tab5);
        assertEquals(22, rules.rulesPages_.getCurrentItem());
        // At page 22 the rules achievement is still untouched.
        assertEquals(0, completion(AchWatchGameRules.class));
        // Each next click moves one page, from 23 up to 27.
        for (int page = 23; page <= 27; page++) {
            click(rules, R.id.rules_next);
            assertEquals(page, rules.rulesPages_.getCurrentItem());
        }
        assertEquals(rules.getString(R.string.tutorial_start_at_start_at_tool), text(rules, R.id.rules_title));
        // Page 27 is the last, so the next arrow is hidden.
        assertEquals(View.INVISIBLE, rules.findViewById(R.id.rules_next).getVisibility());
        // Reaching the last page completes the rules achievement.
        assertEquals(100, completion(AchWatchGameRules.class));

        click(rules, R.id.rules_close_button);
        assertTrue(rules.isFinishing());
    }

    @Test
    public void tipsPagesTurnThroughTheTabs() {
        TipsTricksView tips = Robolectric.buildActivity(TipsTricksView.class).setup().get();
        // Unlike the rules, the tips achievement is complete as soon as the screen opens.
        assertEquals(100, completion(AchWatchTipsTricks.class));
        assertEquals(tips.getString(R.string.tips_smart1_smart_movements_i), text(tips, R.id.tips_title));

        click(tips, R.id.tips_tab2);
        assertEquals(2, tips.tipsPages_.getCurrentItem());
        click(tips, R.id.tips_next);
        assertEquals(3, tips.tipsPages_.getCurrentItem());
        // Page 3 still belongs to tab 2; one more next moves to page 4 and tab 3.
        assertTrue(tips.findViewById(R.id.tips_tab2).isSelected());
        assertEquals(tips.getString(R.string.rules_evaluation_equality_evaluation), text(tips, R.id.tips_title));
        click(tips, R.id.tips_next);
        assertTrue(tips.findViewById(R.id.tips_tab3).isSelected());

        click(tips, R.id.tips_tab4);
        // Tab 4 opens page 5, which is the last, since the next arrow is hidden there.
        assertEquals(5, tips.tipsPages_.getCurrentItem());
        assertTrue(tips.findViewById(R.id.tips_tab4).isSelected());
        assertFalse(tips.findViewById(R.id.tips_tab2).isSelected());
        assertEquals(View.INVISIBLE, tips.findViewById(R.id.tips_next).getVisibility());
        assertEquals(tips.getString(R.string.tips_usability_usability), text(tips, R.id.tips_title));

        click(tips, R.id.tips_close_button);
        assertTrue(tips.isFinishing());
    }

    @Test
    public void creditsLoadTheLocalPageAndItsLinksOpen() throws Exception {
        CreditsView credits = Robolectric.buildActivity(CreditsView.class).setup().get();
        WebView web = credits.findViewById(R.id.credits_webview);
        // The English page is loaded from the app's assets.
        assertEquals("file:///android_asset/creditosUS.html", shadowOf(web).getLastLoadedUrl());
        // open throws if an asset is missing, so each language's page must exist.
        for (String ext : new String[] {"US", "ES", "FR"})
            credits.getAssets().open("creditos" + ext + ".html").close();
        // Opening the credits alone completes their achievement.
        assertEquals(100, completion(AchWatchCredits.class));

        click(credits, R.id.credits_web);
        Intent link = shadowOf(credits).getNextStartedActivity();
        // The link is opened as an ACTION_VIEW intent, outside the app.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        click(credits, R.id.credits_menu_back);
        assertTrue(credits.isFinishing());
    }
}
