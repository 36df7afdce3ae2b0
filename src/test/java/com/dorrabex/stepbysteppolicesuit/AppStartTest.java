/*
 * Robolectric smoke test that starts the app through StartApp.start and checks the MainPage it
 * lands on.
 */
package com.dorrabex.stepbysteppolicesuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainPageWithItsButtons() {
        MainPage main = StartApp.start();
        // Each of the three main buttons must be visible and have a click listener; an absent id
        // would fail on a null view.
        for (int id : new int[]{R.id.ivStart, R.id.ivMyArt, R.id.ivOption}) {
            View button = main.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.hasOnClickListeners());
        }
        // The ads stand-in reports no fill, so the native placeholder text stays.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nativeexit).getVisibility());
    }
}
