/*
 * Opens the store activity either from the main menu or by an intent with a type ordinal and a
 * 0-based product index. It checks the pager's current item, the dot indicator, each product
 * page's title and the buy button's state. page finds a product's page by walking up from its buy
 * button, which is tagged with the SKU, to the pager's direct child. load clears StoreManager's
 * static database before each test and gives ToolManager the test's application.
 */
package com.selneto.amathing.store;

import static com.selneto.amathing.game.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.selneto.amathing.MainMenu;
import com.selneto.amathing.R;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.play.PlayStore;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreViewTest {

    Context app;

    @Before
    public void load() {
        app = RuntimeEnvironment.getApplication();
        // A static field outlives each test's application, so it is cleared here before the store
        // opens it again.
        StoreManager.database_ = null;  // the purchase database of this test's application
        ToolManager.getInstance().setContext(app);
    }

    StoreView open(Intent intent) {
        StoreView store = Robolectric.buildActivity(StoreView.class, intent).setup().get();
        // Runs the posted pager and store work so pages and button states are in place before any
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    /** The page of the product, found through its buy button's tag. */
    View page(StoreView store, String sku) {
        // Only pages the pager has already created can be found this way, so the product's page
        // must be current or built beforehand.
        View v = store.gallery_.findViewWithTag(sku);
        while (v.getParent() != store.gallery_) v = (View) v.getParent();
        return v;
    }

    @Test
    public void storeFromMainMenuTurnsThroughEveryProduct() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.main_menu_store).performClick();
        StoreView store = open(shadowOf(menu).getNextStartedActivity());
        assertEquals(app.getString(R.string.store_the_store), text(store.getWindow().getDecorView(), R.id.store_title));
        assertEquals(0, store.gallery_.getCurrentItem());
        // Each dot i selects pager item i, in catalog order, and every page starts with its buy
        // button enabled.
        for (int i = 0; i < StoreManager.CATALOG.length; i++) {
            store.dotIndicator_.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, store.gallery_.getCurrentItem());
            View page = page(store, StoreManager.CATALOG[i].sku);
            assertEquals(app.getString(StoreManager.CATALOG[i].titleId), text(page, R.id.store_tool_title));
            assertTrue(page.findViewById(R.id.store_tool_buy_button).isEnabled());
        }
    }

    @Test
    public void toolsModeOpensOnTheProductGiven() {
        StoreView store = open(new Intent(app, StoreView.class)
                .putExtra("type", StoreView.StoreType.STORE_TOOLS.ordinal()).putExtra("product", 3));
        assertEquals(app.getString(R.string.others_toolbox), text(store.getWindow().getDecorView(), R.id.store_title));
        assertEquals(3, store.gallery_.getCurrentItem());
        assertEquals(3, store.dotIndicator_.getSelected());
        assertEquals(app.getString(R.string.store_restart_level),
                text(page(store, StoreManager.SKU_TOOL_RESTART_LEVEL), R.id.store_tool_title));
    }

    @Test
    public void unpaidPurchaseLeavesTheToolNotOwned() {
        StoreView store = open(new Intent(app, StoreView.class)
                .putExtra("type", StoreView.StoreType.STORE_FULL.ordinal()).putExtra("product", 1));
        // The store in use is the PlayStore implementation.
        assertTrue(StoreManager.getStore() instanceof PlayStore);
        // A buy that is never paid leaves the button enabled and not marked installed, and
        // ToolManager reports -1 for the hammer. No row is written to the purchase database.
        page(store, StoreManager.SKU_TOOL_HAMMER).findViewById(R.id.store_tool_buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button buy = page(store, StoreManager.SKU_TOOL_HAMMER).findViewById(R.id.store_tool_buy_button);
        assertTrue(buy.isEnabled());
        assertFalse(buy.getText().toString().equals(app.getString(R.string.others_installed)));
        assertEquals(-1, ToolManager.getInstance().isToolOwned(ToolType.TOOL_HAMMER));
        Cursor bought = StoreManager.getDatabase(app).queryAllPurchasedItems();
        assertEquals(0, bought.getCount());
        bought.close();
    }

    @Test
    public void toolEarnedInPlayShowsInstalled() {
        Score score = new Score();
        // A score of 15000 points passed to ToolManager is expected to earn the discard-board
        // tool.
        score.setValue(Score.ScoreIndicators.SCORE_INDICATOR_POINTS, 15000);
        ToolManager.getInstance().onScoreChanged(score);
        StoreView store = open(new Intent(app, StoreView.class)
                .putExtra("type", StoreView.StoreType.STORE_TOOLS.ordinal()).putExtra("product", 2));
        View discard = page(store, StoreManager.SKU_TOOL_DISCARD_BOARD);
        Button button = discard.findViewById(R.id.store_tool_buy_button);
        // An earned tool shows "installed" on a disabled button, together with the text saying it
        // was won during play.
        assertEquals(app.getString(R.string.others_installed), button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals(app.getString(R.string.store_you_got_it_during_the_game_by), text(discard, R.id.store_tool_getit));
        // a tool neither earned nor bought still offers its purchase
        assertTrue(page(store, StoreManager.SKU_TOOL_HAMMER).findViewById(R.id.store_tool_buy_button).isEnabled());
    }
}
