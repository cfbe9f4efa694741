/*
 * Shows a settings menu with entries for editing the profile and choosing the language. Before
 * inflating its layout it applies the saved language to the app's resources, so strings load in
 * that locale. It then labels the language entry from the stored code, and opens
 * EditProfileActivity or SettingLanguageActivity on tap.
 */
package com.evnoren.krishisewa.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity{
    LinearLayout editProfileButton;
    LinearLayout languageButton;
    TextView languageLabel;
    String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because views inflated earlier would keep the old
        // locale's strings. Locale.setDefault changes the default for the whole process, and
        // updateConfiguration changes this activity's Resources.
        if (SessionPrefs.isLanguageSet(SettingActivity.this)) {
            String languageToLoad = SessionPrefs.getLanguage(SettingActivity.this); // your language
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = locale;
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        setContentView(R.layout.activity_setting);
        Toolbar my_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(my_toolbar);
        my_toolbar.setTitle(getString(R.string.tittle_menu_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        my_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editProfileButton=(LinearLayout)findViewById(R.id.setting_edit_profile);
        languageButton=(LinearLayout)findViewById(R.id.setting_select_language);

        languageLabel=(TextView)findViewById(R.id.setting_language_tv);

        language= SessionPrefs.getLanguage(SettingActivity.this);
        // Any stored code other than "en", including "ne", shows the Nepali label. getLanguage
        // must return a non-null value here.
        if(language.equalsIgnoreCase("en")){
            languageLabel.setText(getString(R.string.english_language));
        }else{
            languageLabel.setText(getString(R.string.nepali_language));
        }
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry starts its screen on top of this one without finishing it, so back
                // returns here.
                Intent intent = new Intent(SettingActivity.this, EditProfileActivity.class);
                startActivity(intent);

            }
        });
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SettingLanguageActivity.class);
                startActivity(intent);

            }
        });
    }
}
