/*
 * Robolectric tests that call onCreateViewHolder and onBindViewHolder by hand, as a RecyclerView
 * would, and check what a row shows or does when tapped. A plain Activity provides the context for
 * inflating rows. IGNORED is passed wherever a click's result is not under test. Only the card
 * test needs the stub backend, to serve a picture; the other two tests just inflate, bind and
 * click.
 */
package com.evnoren.krishisewa.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.callback.ResultCallback;
import com.evnoren.krishisewa.model.Option;
import com.evnoren.krishisewa.model.ProblemReport;
import com.evnoren.krishisewa.model.farm.Consultation;
import com.evnoren.krishisewa.model.farm.Contact;
import com.evnoren.krishisewa.model.farm.Farm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The lists' rows as RecyclerView binds and recycles them. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Every method is empty, so a click that reaches this callback has no effect on any test.
     */
    private static final ResultCallback IGNORED = new ResultCallback() {
        public void onResponse(int position, String id) { }
        public void onResponseWithTitle(int position, String title, String id) { }
        public void onResponseWithDetails(int position, String title, String categoryId, String id) { }
        public void onError(int position, String id) { }
    };

    /**
     * JUnit creates a new test instance for each test, so each test gets its own set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a report card whose title may hold a "parent>child" pair. With a null picture the
     * item list stays empty, so the card has no thumbnail to load.
     */
    private static ProblemReport card(String title, String picture) {
        ProblemReport report = new ProblemReport();
        report.setTitle(title);
        report.setCreated("Spray");
        ArrayList<Option> pictures = new ArrayList<>();
        if (picture != null) {
            Option option = new Option();
            option.setThumb(picture);
            pictures.add(option);
        }
        report.setItems(pictures);
        return report;
    }

    @Test
    public void aRecycledCardShowsItsOwnSubtitleAndPicture() {
        TestSupport.backend();
        // The picture's URL lies under the app's API base URL, so the stub backend started above
        // serves it.
        String picture = activity.getString(R.string.api_base_url) + "pictures/early-blight-1.png";
        CardAdapter adapter = new CardAdapter(activity, new ArrayList<>(Arrays.asList(
                card("Rice", picture), card("Rice>Leaf blight", null))), IGNORED);
        // A FrameLayout is enough as the parent, because the holder is bound by hand and never
        // attached to a list.
        CardAdapter.CardViewHolder holder = (CardAdapter.CardViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // The drawable right after binding is the placeholder, and the wait ends once the loaded
        // picture replaces it.
        Drawable placeholder = holder.image.getDrawable();
        TestSupport.waitUntil("the first card's picture", () -> holder.image.getDrawable() != placeholder);
        Drawable first = holder.image.getDrawable();

        // Rebinding the same holder to the second card mimics recycling. For "Rice>Leaf blight"
        // the text after ">" becomes the visible subtitle, and the first card's picture must not
        // stay on a card that has none.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.subTitle.getVisibility());
        assertEquals("Leaf blight", holder.subTitle.getText().toString());
        assertNotSame(first, holder.image.getDrawable());
    }

    @Test
    public void tappingANullRowDoesNothing() {
        FrameLayout parent = new FrameLayout(activity);
        // Each adapter gets a list holding one null item, which its row must bind and then survive
        // a tap on.
        RecyclerView.Adapter<?>[] adapters = {
                new CropCategoryAdapter(activity, new ArrayList<>(Collections.singletonList(null)), IGNORED),
                new CropGroupAdapter(activity, new ArrayList<>(Collections.singletonList(null)), IGNORED),
                new CropListAdapter(activity, new ArrayList<>(Collections.singletonList(null)), IGNORED),
                new CropPartAdapter(activity, new ArrayList<>(Collections.singletonList(null)), IGNORED),
                new CropStageAdapter(activity, new ArrayList<>(Collections.singletonList(null)), IGNORED)};
        for (RecyclerView.Adapter<?> adapter : adapters) {
            // The adapters use different holder types, so each one is cast to a plain ViewHolder
            // adapter in order to call its methods. The test passes when no bind or click throws.
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
            RecyclerView.ViewHolder holder = rows.onCreateViewHolder(parent, 0);
            rows.onBindViewHolder(holder, 0);
            holder.itemView.findViewById(R.id.item).performClick();
        }
    }

    @Test
    public void noClosesTheContactDialog() {
        // The consultation gets a farm, a date and one contact, which the card binds and its
        // dialog uses.
        Consultation problem = new Consultation();
        Farm farm = new Farm();
        farm.setStatus("0");
        problem.setFarm(farm);
        problem.setDate("2026-12-01 10:00:00");
        Contact contact = new Contact();
        contact.setMessage("Sita Rai");
        problem.setContacts(new ArrayList<>(Collections.singletonList(contact)));
        ProblemAdapter adapter = new ProblemAdapter(activity, Collections.singletonList(problem));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // Tapping the card opens the contact dialog, which is then the latest dialog.
        holder.itemView.findViewById(R.id.cardProblem).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The No button must dismiss the dialog, not merely leave it open behind something else.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
    }
}
