/*
 * Shows up to seven pest-control sections, each taken from a string extra of the starting intent.
 * onCreate sets up the toolbar with an up arrow that acts as Back and finds one text view per
 * section. It then handles each extra the same way: an empty string hides its view, and anything
 * else is shown under a bold heading. The text goes through Html.fromHtml, so markup inside an
 * extra is rendered rather than shown as literal tags.
 */
package com.evnoren.krishisewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evnoren.krishisewa.R;

public class ChatDetailActivity extends AppCompatActivity {

    TextView physicalText;
    TextView biologicalText;
    TextView botanicalText;
    TextView chemicalText;
    TextView organicText;
    TextView treatmentChemicalText;
    TextView othersText;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        physicalText = (TextView)findViewById(R.id.chat_Cm_Physical_tv);
        biologicalText = (TextView)findViewById(R.id.chat_Cm_Biological_tv);
        botanicalText = (TextView)findViewById(R.id.chat_Cm_Botanical_tv);
        chemicalText = (TextView)findViewById(R.id.chat_Cm_Chemical_tv);
        organicText = (TextView)findViewById(R.id.chat_Tm_Organic_tv);
        treatmentChemicalText = (TextView)findViewById(R.id.chat_Tm_Chemical_tv);
        othersText = (TextView)findViewById(R.id.chat_Tm_Others_tv);

        // Keys contain a space and are case sensitive. The "Cm" extras fill the four method views
        // and the "Tm" extras fill the three treatment views. The caller supplies all seven, using
        // an empty string for any section that should be hidden.
        intent = getIntent();

        // Each block sets visibility both ways, so the result does not depend on the layout's
        // default. Example: "Cm Physical" set to "Remove infected leaves" becomes a bold "Physical
        // Method" heading with that text below it.
        if (intent.getStringExtra("Cm Physical").length() == 0) {
            physicalText.setVisibility(View.GONE);
        } else {
            physicalText.setVisibility(View.VISIBLE);
            // The heading and the extra are joined into one HTML string, so the heading sits in
            // the same view and is made bold by the b tag.
            physicalText.setText(Html.fromHtml("<b>Physical Method</b> <br></br>"+intent.getStringExtra("Cm Physical")));
        }

        if (intent.getStringExtra("Cm Biological").length() == 0) {
            biologicalText.setVisibility(View.GONE);
        } else {
            biologicalText.setVisibility(View.VISIBLE);
            biologicalText.setText(Html.fromHtml("<b>Biological Method</b> <br></br>"+intent.getStringExtra("Cm Biological")));
        }

        if (intent.getStringExtra("Cm Botanical").length() == 0) {
            botanicalText.setVisibility(View.GONE);
        } else {
            botanicalText.setVisibility(View.VISIBLE);
            botanicalText.setText(Html.fromHtml("<b>Botanical Method</b> <br></br>"+intent.getStringExtra("Cm Botanical")));
        }

        if (intent.getStringExtra("Cm Chemical").length() == 0) {
            chemicalText.setVisibility(View.GONE);
        } else {
            chemicalText.setVisibility(View.VISIBLE);
            chemicalText.setText(Html.fromHtml("<b>Chemical Method</b> <br></br>"+intent.getStringExtra("Cm Chemical")));
        }

        if (intent.getStringExtra("Tm Organic").length() == 0) {
            organicText.setVisibility(View.GONE);
        } else {
            organicText.setVisibility(View.VISIBLE);
            organicText.setText(Html.fromHtml("<b>Organic Treatment</b> <br></br>"+intent.getStringExtra("Tm Organic")));
        }

        if (intent.getStringExtra("Tm Chemical").length() == 0) {
            treatmentChemicalText.setVisibility(View.GONE);
        } else {
            treatmentChemicalText.setVisibility(View.VISIBLE);
            treatmentChemicalText.setText(Html.fromHtml("<b>Chemical Treatment</b> <br></br>"+intent.getStringExtra("Tm Chemical")));
        }

        if (intent.getStringExtra("Tm Others").length() == 0) {
            othersText.setVisibility(View.GONE);
        } else {
            othersText.setVisibility(View.VISIBLE);
            othersText.setText(Html.fromHtml("<b>Others Treatment</b> <br></br>"+intent.getStringExtra("Tm Others")));
        }
    }
}
