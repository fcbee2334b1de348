/*
 * Hosts the main screen: one frame whose fragment is swapped by the bottom navigation bar and by
 * the options menu, with a custom TextView in the action bar as the screen title. Every switch
 * goes through loadFragment, which sets that title and puts a new fragment instance into the
 * frame, so no screen is reused. The bar and the title view are kept in static fields that code
 * outside the activity reaches through the class, and they point at the views of the instance
 * created last.
 */
package com.calvevo.coin.sweatcoin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.calvevo.coin.common.BaseActivity;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.fragment.ContentFragment;
import com.calvevo.coin.fragment.HomeFragment;
import com.calvevo.coin.fragment.MissionFragment;
import com.calvevo.coin.fragment.MyProfileFragment;
import com.calvevo.coin.fragment.PointsFragment;
import com.calvevo.coin.fragment.PointsHisFragment;
import com.calvevo.coin.fragment.RankingFragment;
import com.calvevo.coin.fragment.RedeemFragment;
import com.calvevo.coin.fragment.RedeemHisFragment;

import runny.earn.R;

public class MainActivity extends BaseActivity {

    // HomeFragment selects items 1 to 3 by index: home, missions, coupons, points, my profile.
    public static BottomNavigationView navigation;
    public static TextView toolbar_img_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets the preference store and context fields inherited from BaseActivity before any
        // fragment is loaded.
        spref = getSharedPreferences(Constants.WRRS_DATA, Context.MODE_PRIVATE);
        ctx = this;

        // Needs a theme that provides an action bar; getSupportActionBar returns null otherwise
        // and the next line throws.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.toolbar_title);
        // The root of the custom layout must be a TextView, as this cast assumes, because
        // loadFragment writes every screen title into it.
        toolbar_img_title = (TextView) actionBar.getCustomView();

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_mission:
                        return loadFragment(new MissionFragment(), item.getTitle());
                    case R.id.navigation_coupon:
                        return loadFragment(new RedeemFragment(), item.getTitle());
                    case R.id.navigation_points:
                        return loadFragment(new PointsFragment(), item.getTitle());
                    case R.id.navigation_profile:
                        return loadFragment(new MyProfileFragment(), item.getTitle());
                    // Any other item, the home item included, lands here and loads HomeFragment.
                    default:
                        return loadFragment(new HomeFragment(), item.getTitle());
                }
            }
        });
        // On recreation the fragment manager restores the frame's last fragment, so home is loaded
        // only on a first start.
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment(), getString(R.string.nav_home));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ranking:
                return loadFragment(new RankingFragment(), item.getTitle());
            case R.id.menu_points_his:
                return loadFragment(new PointsHisFragment(), item.getTitle());
            case R.id.menu_redeem_his:
                return loadFragment(new RedeemHisFragment(), item.getTitle());
            case R.id.menu_tc:
                return loadContent("TC", item.getTitle());
            case R.id.menu_policy:
                return loadContent("POLICE", item.getTitle());
            case R.id.menu_qa:
                return loadContent("QA", item.getTitle());
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean loadContent(String option, CharSequence title) {
        Bundle bundle = new Bundle();
        // The chosen page travels to ContentFragment under the SETTING_OPTION key in its
        // arguments.
        bundle.putString("SETTING_OPTION", option);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(bundle);
        return loadFragment(fragment, title);
    }

    private boolean loadFragment(Fragment fragment, CharSequence title) {
        toolbar_img_title.setText(title);
        // commit() only schedules the replace, so the new fragment appears after the main looper
        // runs. Without addToBackStack, the back key does not return to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        // Returning true tells the navigation bar to mark the tapped item as selected and consumes
        // the menu click.
        return true;
    }
}
