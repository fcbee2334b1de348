/*
 * Signs in, launches, opens the ranking from the options menu and checks the first and last of
 * five rows, each read as its number, name and value.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvevo.coin.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runny.earn.R;

/** The ranking list from the options menu, five numbered rows. */
@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void rankingShowsFiveNumberedRows() throws Exception {
        Harness.signIn();
        Activity activity = Harness.launch();
        shadowOf(activity).clickMenuItem(R.id.menu_ranking);
        Harness.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ranking_recyclerView);
        // The child count is the number of rows laid out, so exactly five rows must be on screen.
        assertEquals(5, list.getChildCount());
        assertEquals("1 Runner A 300", row(list.getChildAt(0)));
        assertEquals("5 Runner E 100", row(list.getChildAt(4)));
    }

    /**
     * Joins a row's number, name and value with single spaces so a whole row compares as one
     * string, such as 1 Runner A 300.
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.ranking_no)).getText() + " "
                + ((TextView) row.findViewById(R.id.ranking_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.ranking_value)).getText();
    }
}
