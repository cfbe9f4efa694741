/*
 * Stores the chosen language through SessionPrefs, then openNext sends the user on according to
 * the "index" extra read in onCreate. Each button saves first and opens the next screen second.
 * That order matters because LoginActivity and MainActivity apply the saved language in their own
 * onCreate. The picker finishes itself after starting the next screen, so Back does not return to
 * it.
 */
package com.evnoren.krishisewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.utils.SessionPrefs;

/**
 * First choice of language. The String extra "index" tells where to go next: "0" (logged in
 * already) opens MainActivity with "solution" set to "home", "1" opens LoginActivity.
 */
public class LanguageActivity extends AppCompatActivity {
    Button englishButton;
    Button nepaliButton;
    /**
     * Read once in onCreate; null or any value other than "0" leads to the login screen.
     */
    String index;

    private void openNext() {
        Intent intent;
        // Putting the literal first keeps a missing extra (null) from throwing.
        if ("0".equals(index)) {
            intent = new Intent(LanguageActivity.this, MainActivity.class);
            intent.putExtra("solution", "home");
        } else {
            intent = new Intent(LanguageActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing after startActivity takes the picker off the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.language));
        setSupportActionBar(toolbar);

        // Must be read before any tap, since openNext relies on it.
        index = getIntent().getStringExtra("index");
        englishButton = (Button) findViewById(R.id.english_button);
        nepaliButton = (Button) findViewById(R.id.nepali_button);

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language must be saved before openNext, so the next screen's onCreate
                // already finds it set; the true flag and "1" go to SessionPrefs as they are.
                SessionPrefs.saveLanguage(LanguageActivity.this, true, "en", "1");
                openNext();
            }
        });
        nepaliButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the English button, with "ne" and "2", and the same save-then-open
                // order.
                SessionPrefs.saveLanguage(LanguageActivity.this, true, "ne", "2");
                openNext();
            }
        });
    }
}
