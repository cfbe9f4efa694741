/*
 * Runs the crop-problem wizard in one container. step holds the current index, createStep maps
 * indices 0 to 7 to fragments, and showNextFragment, navigateBack and showHomeFragment change step
 * and replace the fragment. Those public methods are what the hosted fragments call to move. The
 * options menu swaps in side fragments or starts other activities without touching step. onCreate
 * applies the saved language before inflating the layout, then chooses the first fragment from the
 * "solution" extra.
 */
package com.evnoren.krishisewa.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.crop.AboutUsFragment;
import com.evnoren.krishisewa.crop.CropCategoryFragment;
import com.evnoren.krishisewa.crop.CropGroupFragment;
import com.evnoren.krishisewa.crop.CropListFragment;
import com.evnoren.krishisewa.crop.CropOptionFragment;
import com.evnoren.krishisewa.crop.CropPartFragment;
import com.evnoren.krishisewa.crop.DevelopmentStageFragment;
import com.evnoren.krishisewa.crop.FinalFragment;
import com.evnoren.krishisewa.crop.NotificationFragment;
import com.evnoren.krishisewa.crop.OptionFragment;
import com.evnoren.krishisewa.crop.OptionTwoFragment;
import com.evnoren.krishisewa.crop.SolutionFragment;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.Locale;

/**
 * Hosts the crop-problem flow (category, group, crop, stage, part, options) one fragment at a
 * time, and through its menu the solution list, notifications, about page and the other screens.
 * The extra "solution" picks the first fragment: "yes" the solution list, otherwise the home step.
 */
public class MainActivity extends AppCompatActivity {
    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * Number of indices that createStep maps, 0 through 7; both the wrap in showNextFragment and
     * the skip target depend on it.
     */
    private static final int STEP_COUNT = 8;

    // Index of the flow step showing; the step after the last one is the first again.
    private int step = 0;

    /**
     * Any index outside 1 to 7, including 0 and negative values, gives CropCategoryFragment, the
     * first step.
     */
    private Fragment createStep(int index) {
        switch (index) {
            case 1: return new CropGroupFragment();
            case 2: return new CropListFragment();
            case 3: return new DevelopmentStageFragment();
            case 4: return new CropPartFragment();
            case 5: return new OptionFragment();
            case 6: return new CropOptionFragment();
            case 7: return new OptionTwoFragment();
            default: return new CropCategoryFragment();
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever is in the container, and since nothing is added to the back
        // stack, the system Back key leaves the activity rather than stepping back; navigateBack
        // does the stepping instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** "skip" goes to FinalFragment; any other tag to the next step. After FinalFragment comes the first step. */
    public void showNextFragment(String tag) {
        MessageHelper.showMessage(TAG, "showNextFragment:::" + tag);
        if ("skip".equalsIgnoreCase(tag)) {
            // Setting step to 7 means the next non-skip call computes (7 + 1) % 8 = 0 and shows
            // the first step.
            step = STEP_COUNT - 1;
            showFragment(new FinalFragment());
        } else {
            // Example: from step 6, CropOptionFragment, the next step is 7, OptionTwoFragment;
            // from 7 it wraps to 0.
            step = (step + 1) % STEP_COUNT;
            showFragment(createStep(step));
        }
    }

    /** Returns to the previous step; on the first step it stays there. */
    public void navigateBack() {
        // After a skip, step is 7, so going back from FinalFragment shows OptionTwoFragment rather
        // than the screen that was showing before the skip.
        if (step > 0) {
            step--;
            showFragment(createStep(step));
        }
    }

    /**
     * The tag is ignored; step resets to 0, so the next showNextFragment shows step 1,
     * CropGroupFragment.
     */
    public void showHomeFragment(String tag) {
        step = 0;
        showFragment(new CropCategoryFragment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SessionPrefs.isLanguageSet(MainActivity.this)) {
            String languageToLoad = SessionPrefs.getLanguage(MainActivity.this);
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // Only "yes", in any letter case, shows the solution list, and step stays 0; the "home"
        // passed by LoginActivity and LanguageActivity, like a missing extra, leads to the home
        // step.
        String solution = getIntent().getStringExtra("solution");
        if ("yes".equalsIgnoreCase(solution)) {
            showFragment(new SolutionFragment());
        } else {
            showHomeFragment("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home resets the wizard. The solution, notification and about items replace the container
        // but leave step as it was, so a later showNextFragment continues from that step.
        if (id == R.id.action_home) {
            showHomeFragment("");
        } else if (id == R.id.action_solution) {
            showFragment(new SolutionFragment());
        } else if (id == R.id.action_notification) {
            showFragment(new NotificationFragment());
        } else if (id == R.id.action_about) {
            showFragment(new AboutUsFragment());
        } else if (id == R.id.action_profile) {
            // These activities open on top of this one, so returning to it shows whichever
            // fragment was on screen.
            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        } else if (id == R.id.action_market_rates) {
            startActivity(new Intent(MainActivity.this, VegetableRateActivity.class));
        } else {
            // Unhandled ids go to the superclass, which reports whether it consumed the item;
            // handled ids return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
