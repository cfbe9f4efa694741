/*
 * Displays a title and a body passed in the intent, with an optional tap area that leads to a
 * solution screen. The "solution" extra decides the layout: "yes" shows the solution area, while
 * "no" and "notification" hide it. It also decides navigation: for "notification" the toolbar
 * arrow and Back return normally, and otherwise they open MainActivity with "home" and close this
 * screen. Before inflating the layout, onCreate applies the language saved in SessionPrefs so that
 * string resources load in that language.
 */
package com.evnoren.krishisewa.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.Locale;

public class DetailActivity extends AppCompatActivity {

    Intent intent;

    TextView titleView;
    TextView bodyView;

    String title;
    String body;
    /**
     * One of "yes", "no" or "notification", compared without case. Any other value leaves the
     * title and body unset and the solution area hidden.
     */
    String solution;

    RelativeLayout solutionLayout;

    @Override
    public void onBackPressed() {
        // Only a screen opened for "notification" uses the normal back stack. Every other case
        // starts MainActivity with solution "home" and finishes this activity.
        if (solution.equalsIgnoreCase("notification")){
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("solution","home");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * set language of locale
         */
        if (SessionPrefs.isLanguageSet(this)) {
            String languageCode = SessionPrefs.getLanguage(this);
            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);

            Resources resources = getResources();
            // A copy of the current configuration is changed and written back. Both the locale
            // field and setLocale are set, and the layout direction follows the language, for
            // example right to left for a right-to-left language.
            Configuration configuration = new Configuration(resources.getConfiguration());

            configuration.locale = locale;
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        }
        // Inflated after the locale update so that the layout's strings resolve in the chosen
        // language.
        setContentView(R.layout.activity_detail);
        intent = getIntent();

        title = intent.getStringExtra("title");
        body = intent.getStringExtra("body");
        solution = intent.getStringExtra("solution");

        titleView = (TextView)findViewById(R.id.notification_title);
        bodyView = (TextView)findViewById(R.id.notification_body);

        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        titleView.setTypeface(face);
        bodyView.setTypeface(face);

        solutionLayout = (RelativeLayout)findViewById(R.id.notification_solution_rl);
        // Hidden by default, so only the "yes" branch below makes it visible.
        solutionLayout.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branching as onBackPressed, so the arrow and the Back key behave alike.
                if (solution.equalsIgnoreCase("notification")){
                    onBackPressed();
                } else {
                    Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                    intent.putExtra("solution","home");
                    startActivity(intent);
                    finish();
                }
            }
        });



        if (solution.equalsIgnoreCase("no")) {
            titleView.setText(title);
            bodyView.setText(body);
            solutionLayout.setVisibility(View.GONE);
        }

        if (solution.equalsIgnoreCase("yes")) {
            titleView.setText(title);
            bodyView.setText(body);
            solutionLayout.setVisibility(View.VISIBLE);
        }

        if (solution.equalsIgnoreCase("notification")) {
            titleView.setText(title);
            bodyView.setText(body);
            solutionLayout.setVisibility(View.GONE);
        }

        solutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the solution area opens MainActivity with solution "yes" and closes this
                // screen, so Back from there does not return here.
                Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                intent.putExtra("solution","yes");
                startActivity(intent);
                finish();
            }
        });

    }
}
