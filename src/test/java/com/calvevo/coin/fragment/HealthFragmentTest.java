/*
 * Checks that the fifth home tile opens HealthFragment, sets the matching toolbar title and loads
 * the articles page into a visible web view.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.sweatcoin.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runny.earn.R;

/** The home screen's health tile opens the health articles page in a web view. */
@RunWith(RobolectricTestRunner.class)
public class HealthFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void healthTileLoadsArticlesPage() throws Exception {
        // The stored login makes the launcher go on to MainActivity instead of staying on
        // registration.
        Harness.signIn();
        Activity activity = Harness.launch();
        activity.findViewById(R.id.main_sub_layout_4).performClick();
        // Runs the fragment replace that the tile's click only committed.
        Harness.idle();

        assertTrue(Harness.current(activity) instanceof HealthFragment);
        assertEquals(activity.getString(R.string.title_health), MainActivity.toolbar_img_title.getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        assertTrue(web.isShown());
        // The shadow records the URL exactly as it was passed to loadUrl, so the comparison uses
        // the percent-encoded form.
        assertEquals("https://www.runapp.example/category/%E5%81%A5%E5%BA%B7%E8%B3%87%E8%A8%8A/",
                shadowOf(web).getLastLoadedUrl());
    }
}
