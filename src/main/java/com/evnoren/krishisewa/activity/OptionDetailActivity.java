/*
 * Shows one option's detail screen from three string extras in the launching Intent. The title and
 * description go straight into text views, and the image reference is handed to Glide for loading.
 */
package com.evnoren.krishisewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;

public class OptionDetailActivity extends AppCompatActivity {
    Intent intent;
    String title;
    String desc;
    String image;

    ImageView optionImage;
    TextView titleView;
    TextView descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_detail);

        intent = getIntent();
        title = intent.getStringExtra("title");
        desc = intent.getStringExtra("desc");
        image = intent.getStringExtra("image");

        optionImage = (ImageView)findViewById(R.id.option_detail_iv);
        titleView = (TextView)findViewById(R.id.option_detail_title);
        descView = (TextView)findViewById(R.id.option_detail_desc);

        titleView.setText(title);
        descView.setText(desc);
        // Glide loads the image asynchronously into the view. The crop1 drawable is shown while
        // loading and again if the load fails, so the view always shows some picture.
        Glide.with(this).load(image).apply(new RequestOptions().placeholder(R.drawable.crop1).error(R.drawable.crop1)).into(optionImage);


    }
}
