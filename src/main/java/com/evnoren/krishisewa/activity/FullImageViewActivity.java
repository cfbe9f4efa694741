/*
 * Shows one image full screen from the address in the "image" extra, using crop1 as the loading
 * and error picture, and a close button finishes the screen.
 */
package com.evnoren.krishisewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;

public class FullImageViewActivity extends AppCompatActivity {

    ImageView photoView, closeImageView;
    Intent intent;
    String imageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);
        intent=getIntent();
        imageUrl=intent.getStringExtra("image");
        closeImageView=(ImageView)findViewById(R.id.close_iv);
        photoView = (ImageView) findViewById(R.id.photoview);

        // A missing "image" extra gives a null address; Glide then shows the error drawable, here
        // also crop1, since no fallback is set.
        Glide.with(this).load(imageUrl).apply(new RequestOptions()
                .placeholder(R.drawable.crop1)
                .error(R.drawable.crop1)).into(photoView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
