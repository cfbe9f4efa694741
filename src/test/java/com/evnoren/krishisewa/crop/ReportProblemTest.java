/*
 * Robolectric tests that walk a crop problem report to its end against the stub backend and then
 * read back what the backend kept. reporting stores the earlier crop choices and advances
 * MainActivity step by step, waiting for each step's loading dialog. Five steps reach the option
 * list, and zero steps followed by "skip" reach the form without an option. Pictures are added as
 * gallery results handed back to the activity. lastProblem then asks crop/solution for the newest
 * problem, so the tests check what the server received and not only the screen.
 */
package com.evnoren.krishisewa.crop;

import static com.evnoren.krishisewa.TestSupport.context;
import static com.evnoren.krishisewa.TestSupport.loggedIn;
import static com.evnoren.krishisewa.TestSupport.open;
import static com.evnoren.krishisewa.TestSupport.serveEmptyReplies;
import static com.evnoren.krishisewa.TestSupport.texts;
import static com.evnoren.krishisewa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Reporting a crop problem (tomato, vegetative stage, leaf) with and without an option. */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemTest {

    /**
     * The success dialog's title and the failure message that the tests search for.
     */
    private static final String SENT = "Your problem has been sent to the expert";
    private static final String TRY_AGAIN = "Something went wrong. Please try again.";
    /**
     * A Devanagari description, used to check that non-ASCII text reaches the backend unchanged.
     */
    private static final String NEPALI = "तल्लो पातमा खैरो दाग";

    /** Logged in with the crop choices of the earlier steps, MainActivity on the given step. */
    private static MainActivity reporting(int steps) throws Exception {
        // The earlier choices are saved before MainActivity is built, so every step loads with
        // them.
        loggedIn();
        SessionPrefs.saveCategory(context(), "1");
        SessionPrefs.saveGroup(context(), "1");
        SessionPrefs.saveList(context(), "1");
        SessionPrefs.saveStage(context(), "2");
        SessionPrefs.savePart(context(), "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each step must finish loading before showNextFragment moves on. steps counts the moves,
        // so 5 reaches the option list and 4 the step before it.
        for (int i = 0; i < steps; i++) {
            loaded();
            main.showNextFragment("");
        }
        loaded();
        return main;
    }

    /** Waits until the step's loading dialog is gone. */
    private static void loaded() {
        // Idling first lets the step show its loading dialog, so the wait sees that dialog and not
        // an older one.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the step to load", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static View row(MainActivity main, int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        // A RecyclerView creates and binds rows only during layout, so the list is measured and
        // laid out at 480x1600 by hand. Without this, findViewHolderForAdapterPosition would find
        // nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void submit(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        // Idling runs what the click posted, such as a prompt or a loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitSuccess() {
        waitUntil("the success dialog", () -> {
            // The latest dialog may be a loading dialog without the title view, so that view is
            // checked for null before its text is compared.
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && d.findViewById(R.id.dialogList_title) != null
                    && SENT.equals(text(d.getWindow().getDecorView(), R.id.dialogList_title));
        });
    }

    private static void awaitText(MainActivity main, String text) {
        waitUntil(text, () -> texts(main.getWindow().getDecorView()).contains(text));
    }

    /** Opens the gallery through the chooser and hands back what the user did there. */
    private static void choose(MainActivity main, int resultCode, Intent data) {
        // The upload area first asks in an AlertDialog. Its positive button leads on to the
        // gallery chooser, which is started for a result.
        main.findViewById(R.id.UploadImage_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // receiveResult hands back the chosen result code and data as if the user had come back
        // from the gallery.
        shadowOf(main).receiveResult(chooser, resultCode, data);
    }

    /** Cancels the gallery, then picks a picture whose file the phone cannot tell. */
    private static void pickNothing(MainActivity main) {
        choose(main, Activity.RESULT_CANCELED, null);
        choose(main, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
    }

    /**
     * Picks a picture, cancels the gallery, picks a file the phone cannot tell and a second picture,
     * then sends them with a Nepali description: first to a failing server, then to the backend.
     * Returns the problem the backend kept.
     */
    private static JSONObject sendPicturesFirstToAFailingServer(MainActivity main, int description, int submitButton) throws Exception {
        // pickPicture waits for 1 and then 2 listed pictures, so the cancelled pick and the
        // unreadable file between them must add no entry.
        pickPicture(main, 1);
        pickNothing(main);
        pickPicture(main, 2);
        ((EditText) main.findViewById(description)).setText(NEPALI);
        // Every reply is now an empty 500, so the first submit must fail and show the try-again
        // text while keeping the picked pictures.
        serveEmptyReplies(500);
        submit(main, submitButton);
        awaitText(main, TRY_AGAIN);

        // loggedIn is called again so the second submit reaches the backend. Callers then expect
        // exactly two kept images: the retry sent each picture once, not twice.
        loggedIn();
        submit(main, submitButton);
        awaitSuccess();
        return lastProblem();
    }

    /** Picks a small real JPEG from the gallery through the chooser and waits until it is listed. */
    private static void pickPicture(MainActivity main, int listed) throws Exception {
        // A 64x48 bitmap filled with green and saved as a JPEG at quality 90 gives the activity a
        // real image file to decode and compress.
        File picture = File.createTempFile("leaf", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        choose(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RecyclerView list = main.findViewById(R.id.image_recyclerView);
        // The compressed picture is listed only later, so the wait runs until the list holds
        // listed items, which is the count expected after this pick.
        waitUntil("the compressed picture", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == listed);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** The user's problems as the backend keeps them (crop/solution), the latest last. */
    private static JSONObject lastProblem() throws Exception {
        String[] reply = new String[1];
        // The read-back goes through the app's own network classes, posting the session token to
        // crop/solution.
        ApiCall call = ApiRequestFactory.create(context(), ApiRequestFactory.ApiEndpoint.CROP_SOLUTION);
        call.setCallback(new ApiCallback() {
            @Override
            public void onResponse(int status, String body) {
                reply[0] = body;
            }

            @Override
            public void onError(int code) {
                // onError stores an empty array, so the wait below still ends.
                reply[0] = "[]";
            }
        });
        RequestParams params = new RequestParams();
        params.setUrl("crop/solution");
        params.setParams(Collections.singletonMap("token", SessionPrefs.getToken(context())));
        new ApiExecutor(call, params).execute(ApiExecutor.HttpMethod.POST);
        waitUntil("the problem list", () -> reply[0] != null);
        JSONArray problems = new JSONArray(reply[0]);
        return problems.getJSONObject(problems.length() - 1);
    }

    @Test
    public void tickedOptionAndDescriptionAreSent() throws Exception {
        MainActivity main = reporting(5);
        // Row 0 must be "Spots on leaves". Ticking its checkbox selects the option whose title the
        // backend keeps as moption.
        View spots = row(main, R.id.option_recyclerView, 0);
        assertEquals("Spots on leaves", text(spots, R.id.option_title));
        spots.findViewById(R.id.option_checkbox).performClick();

        // Submitting with an option but no description stops at the description prompt.
        submit(main, R.id.btn_optionSubmit);
        assertTrue(texts(main.getWindow().getDecorView()).contains("write problem description"));

        ((EditText) main.findViewById(R.id.option_ProblemDesc)).setText("Spots spread on the lower leaves");
        // With a description as well, the report is sent, and the kept problem must carry both the
        // option title and the description.
        submit(main, R.id.btn_optionSubmit);
        awaitSuccess();
        JSONObject kept = lastProblem();
        assertEquals("Spots on leaves", kept.getString("moption"));
        assertEquals("Spots spread on the lower leaves", kept.getString("brief"));
    }

    @Test
    public void optionsThatFailToLoadLeaveSubmitAskingForAProblem() throws Exception {
        MainActivity main = reporting(4);
        // From here every reply is an empty 500, so the option list loaded by the next step stays
        // empty.
        serveEmptyReplies(500);
        main.showNextFragment("");
        loaded();
        // With no option to tick, submit must ask for a problem to be selected.
        submit(main, R.id.btn_optionSubmit);
        awaitText(main, "select the problem");
    }

    @Test
    public void nepaliDescriptionArrives() throws Exception {
        MainActivity main = reporting(5);
        // Only an option is ticked here, so the Nepali text is the sole description the backend
        // can keep as brief.
        row(main, R.id.option_recyclerView, 0).findViewById(R.id.option_checkbox).performClick();
        ((EditText) main.findViewById(R.id.option_ProblemDesc)).setText(NEPALI);
        submit(main, R.id.btn_optionSubmit);
        awaitSuccess();
        assertEquals(NEPALI, lastProblem().getString("brief"));
    }

    @Test
    public void optionDetailShowsItsPicturesAndSendsPickedOnes() throws Exception {
        MainActivity main = reporting(5);
        // Tapping the row itself, not its checkbox, opens the option's detail list, which must
        // load two entries.
        row(main, R.id.option_recyclerView, 0).findViewById(R.id.option_item).performClick();
        loaded();
        RecyclerView children = main.findViewById(R.id.optionone_recyclerView);
        assertEquals(2, children.getAdapter().getItemCount());
        View rings = row(main, R.id.optionone_recyclerView, 0);
        assertEquals("Brown spots with rings", text(rings, R.id.optionone_title));
        // Tapping the first entry opens its detail page with a prefixed title, a description and a
        // picture slider.
        rings.findViewById(R.id.optionone_cardView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.findViewById(R.id.fragment_container);
        assertEquals("Title : Brown spots with rings", text(root, R.id.title));
        assertTrue(text(root, R.id.description).startsWith("Description : Dark brown spots with rings"));
        ViewPager slider = main.findViewById(R.id.background_image_viewPage);
        assertEquals(4, slider.getAdapter().getCount());
        slider.getChildAt(0).performClick(); // the page added last: the large picture (480x320)
        Intent full = shadowOf(main).getNextStartedActivity();
        assertTrue(full.getStringExtra("image").endsWith("pictures/early-blight-1.png"));
        ImageView photo = open(full).findViewById(R.id.photoview);
        // The full-screen view is waited on until it shows a bitmap wider than it is tall,
        // matching the large 480x320 picture.
        waitUntil("the full picture", () -> photo.getDrawable() instanceof BitmapDrawable
                && photo.getDrawable().getIntrinsicWidth() > photo.getDrawable().getIntrinsicHeight());

        pickPicture(main, 1);
        pickPicture(main, 2);
        // Closing the first picked picture leaves one in the list, so exactly one image must reach
        // the backend.
        row(main, R.id.image_recyclerView, 0).findViewById(R.id.close).performClick();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.image_recyclerView)).getAdapter().getItemCount());
        ((EditText) main.findViewById(R.id.option_ProblemDesc)).setText("Rings on the old leaves");
        submit(main, R.id.btn_optionSubmit);
        awaitSuccess();
        JSONObject kept = lastProblem();
        assertEquals("Brown spots with rings", kept.getString("moption"));
        assertEquals(1, kept.getJSONArray("image").length());
        assertEquals(1, kept.getJSONObject("solution").getInt("status"));
    }

    @Test
    public void optionDetailSendsEachPictureOnceAndSaysWhenSendingFails() throws Exception {
        MainActivity main = reporting(5);
        row(main, R.id.option_recyclerView, 0).findViewById(R.id.option_item).performClick();
        loaded();
        row(main, R.id.optionone_recyclerView, 0).findViewById(R.id.optionone_cardView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the failing submit and then the working one from the option detail page. Two kept
        // images show the failure left the list intact and the retry sent each picture once.
        JSONObject kept = sendPicturesFirstToAFailingServer(main, R.id.option_ProblemDesc, R.id.btn_optionSubmit);
        assertEquals(NEPALI, kept.getString("brief"));
        assertEquals(2, kept.getJSONArray("image").length());
    }

    @Test
    public void reportWithoutOptionNeedsAPicture() throws Exception {
        MainActivity main = reporting(0);
        // "skip" leaves the first step straight for FinalFragment, the form for a report without
        // an option.
        main.showNextFragment("skip");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FinalFragment);
        ((EditText) main.findViewById(R.id.edProblem)).setText("Leaves curl and turn yellow");
        // A description alone is refused with a prompt until a picture is picked.
        submit(main, R.id.btnSubmit);
        assertTrue(texts(main.getWindow().getDecorView()).contains("You did not select a file to upload"));

        pickPicture(main, 1);
        submit(main, R.id.btnSubmit);
        awaitSuccess();
        JSONObject kept = lastProblem();
        assertEquals("Leaves curl and turn yellow", kept.getString("brief"));
        assertEquals(1, kept.getJSONArray("image").length());
    }

    @Test
    public void reportWithoutOptionSendsEachPictureOnceAndSaysWhenSendingFails() throws Exception {
        MainActivity main = reporting(0);
        main.showNextFragment("skip");
        shadowOf(Looper.getMainLooper()).idle();
        // The same failing submit followed by a working one, this time on the form without an
        // option.
        JSONObject kept = sendPicturesFirstToAFailingServer(main, R.id.edProblem, R.id.btnSubmit);
        assertEquals(NEPALI, kept.getString("brief"));
        assertEquals(2, kept.getJSONArray("image").length());
    }
}
