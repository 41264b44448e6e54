package com.selneto.amathing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selneto.amathing.level.RandomCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the activity has started another one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void splashLoadsTheDataAndOpensTheMainMenu() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        assertEquals(RandomCollection.NUMBER_OF_SLOTS, 3);
        assertNotNull(RandomCollection.getInstance().getSlot(1));
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        assertNotNull(menu.findViewById(R.id.main_menu_play));
    }
}
