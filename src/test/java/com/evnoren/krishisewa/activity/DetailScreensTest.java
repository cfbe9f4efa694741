/*
 * Opens the option detail and about activities with the test backend running and checks that their
 * views fill in: the option's title straight from the intent, its picture fetched from a URL, and
 * the about text from the server.
 */
package com.evnoren.krishisewa.activity;

import static com.evnoren.krishisewa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two screens that show more fully what AboutUsFragment and OptionTwoFragment show. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Test
    public void optionDetailShowsItsTextsAndPicture() {
        TestSupport.backend();
        // The picture URL is built from the app's api_base_url resource, so the screen fetches it
        // from the same server as its other requests.
        Intent intent = new Intent(TestSupport.context(), OptionDetailActivity.class)
                .putExtra("title", "Early blight").putExtra("desc", "Brown spots with rings")
                .putExtra("image", TestSupport.context().getString(R.string.api_base_url) + "pictures/early-blight-1.png");
        OptionDetailActivity screen = Robolectric.buildActivity(OptionDetailActivity.class, intent).setup().get();
        // The title is checked at once because it comes from the intent extra, not from the
        // network.
        assertEquals("Early blight", ((TextView) screen.findViewById(R.id.option_detail_title)).getText().toString());
        // The wait below tells the pictures apart by shape: only a bitmap wider than it is tall
        // passes, and a square one never can.
        ImageView picture = screen.findViewById(R.id.option_detail_iv);
        // The 480x320 picture, not the square placeholder.
        waitUntil("the option's picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && picture.getDrawable().getIntrinsicWidth() > picture.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aboutShowsTheTextFromTheServer() {
        TestSupport.backend();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView about = screen.findViewById(R.id.textViewAbout);
        // Only the opening words are matched, and the wait is needed because the text arrives
        // after setup.
        waitUntil("the about text", () -> about.getText().toString().startsWith("This app helps farmers"));
    }
}
