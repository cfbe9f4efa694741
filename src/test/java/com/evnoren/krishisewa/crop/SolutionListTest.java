/*
 * Drives the crop-problem solution screens end to end under Robolectric. Each test logs in and
 * posts problems through TestSupport, opens MainActivity's solution list, and follows a row into
 * the answer, its chat detail, the question box or the request for a picture. Replies come back
 * asynchronously, so every check on them goes through waitUntil rather than asserting at once. A
 * RecyclerView makes no rows until it is measured and laid out, so row() is only used on lists
 * that laidOut has sized. The later tests take the network away or call stopBackend or
 * serveEmptyReplies(500), then check the message shown and that the app keeps running.
 */
package com.evnoren.krishisewa.crop;

import static com.evnoren.krishisewa.TestSupport.texts;
import static com.evnoren.krishisewa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.TestSupport;
import com.evnoren.krishisewa.activity.ChatDetailActivity;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.activity.QandAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolutionListTest {

    /** A tomato leaf problem (crop 1, stage 2, part 2) with the option picked, "0" for none. */
    private static String[] problem(String optParent, String optionId, String brief) {
        // Keys and values alternate in one array. For example, problem("2", "3", ...) sends
        // optparent 2 and optionid 3, while "0", "0" posts a problem with no option.
        return new String[]{"cropid", "1", "stageid", "2", "partid", "2", "optparent", optParent, "optionid", optionId, "brief", brief};
    }

    /** Opens the solution list as the app's menu and pushed messages do, and waits for its rows. */
    private static RecyclerView solutionList(int rows) {
        // A new MainActivity is built on each call, so a second call lists the problems afresh;
        // the feedback check at the end of the first test relies on this.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.context(), MainActivity.class).putExtra("solution", "yes")).setup().get();
        RecyclerView list = main.findViewById(R.id.problemList);
        // The adapter may still be null while the reply is pending, so it is checked before its
        // count. Waiting for the exact row count keeps a partly filled list from passing.
        waitUntil("the problems", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return laidOut(main, R.id.problemList);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, so on a
        // list that laidOut has not sized this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // An exact 480 by 1600 size lets the RecyclerView lay out and bind its first rows without
        // a window on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Opens the list by the menu, as the user does, and returns its loading dialog. */
    private static Dialog openList(MainActivity main) {
        // clickMenuItem only queues the fragment change, so executePendingTransactions runs it
        // before the latest dialog is read. No other dialog may appear in between, or the wrong
        // one is returned.
        shadowOf(main).clickMenuItem(R.id.action_solution);
        main.getSupportFragmentManager().executePendingTransactions();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void solvedProblemOpensItsAnswerAndTakesAQuestion() throws Exception {
        TestSupport.loggedIn();
        java.io.File leaf = TestSupport.picture();
        // The first problem has an option and no picture, the second a picture and no option. The
        // list must keep posting order, showing the first as Solved and the second as Pending.
        TestSupport.postProblem(null, problem("2", "3", "Rings on the older leaves"));
        TestSupport.postProblem(leaf, problem("0", "0", "Leaves curl upwards"));

        RecyclerView list = solutionList(2);
        List<String> solved = texts(row(list, 0));
        assertTrue(solved.toString(), solved.contains("Solved") && solved.contains("Rings on the older leaves"));
        // The solved row must also show a date in the form of four digits, two digits and two
        // digits joined by dashes.
        assertTrue(solved.toString(), solved.stream().anyMatch(t -> t.matches("\\d{4}-\\d{2}-\\d{2}")));
        assertTrue(texts(row(list, 1)).contains("Pending"));

        // The solved row must start QandAActivity with the answer as string extras.
        // solution_verify is "0" here and must turn to "1" once a question has been sent, as the
        // end of this test checks.
        row(list, 0).performClick();
        Intent opened = TestSupport.nextStarted();
        assertEquals(QandAActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("solution").contains("Early blight is a fungal disease"));
        assertEquals("Pick off and burn the infected lower leaves.", opened.getStringExtra("Cm Physical"));
        assertEquals("0", opened.getStringExtra("solution_verify"));
        assertEquals("1", opened.getStringExtra("status"));

        Activity answer = TestSupport.open(opened);
        RecyclerView chat = laidOut(answer, R.id.QandAList);
        assertTrue(texts(chat).toString(), texts(chat).stream().anyMatch(t -> t.contains("Early blight is a fungal disease")));
        // Row 1 of the chat holds the view-more link, which opens ChatDetailActivity. There the
        // physical method, which this answer fills in, must be visible, while the biological and
        // other methods stay hidden.
        row(chat, 1).findViewById(R.id.view_more_tv).performClick();
        Intent more = TestSupport.nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), more.getComponent().getClassName());
        Activity methods = TestSupport.open(more);
        assertEquals(View.VISIBLE, methods.findViewById(R.id.chat_Cm_Physical_tv).getVisibility());
        assertEquals(View.GONE, methods.findViewById(R.id.chat_Cm_Biological_tv).getVisibility());
        assertEquals(View.GONE, methods.findViewById(R.id.chat_Tm_Others_tv).getVisibility());

        EditText question = answer.findViewById(R.id.editText_question);
        question.setText("Is mancozeb safe before harvest?");
        answer.findViewById(R.id.imageView_send).performClick();
        // The input is cleared only on the server's "Data Successfully Added !".
        waitUntil("the feedback reply", () -> question.getText().length() == 0);

        // The list is fetched anew, so the question just sent comes back in the intent as
        // user_message, with solution_verify "1".
        row(solutionList(2), 0).performClick();
        Intent again = TestSupport.nextStarted();
        assertEquals("1", again.getStringExtra("solution_verify"));
        assertEquals("Is mancozeb safe before harvest?", again.getStringExtra("user_message"));
    }

    @Test
    public void problemWithoutPictureShowsTheExpertsRequest() throws Exception {
        TestSupport.loggedIn();
        MainActivity empty = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.context(), MainActivity.class).putExtra("solution", "yes")).setup().get();
        waitUntil("the empty label", () -> empty.findViewById(R.id.no_solution).getVisibility() == View.VISIBLE);

        TestSupport.postProblem(null, problem("0", "0", "Plants wilt at noon"));
        RecyclerView list = solutionList(1);
        // A problem with neither a picture nor an option has no answer. Clicking it must start no
        // activity and must instead show a dialog whose text asks for a picture.
        row(list, 0).performClick();
        assertNull(TestSupport.nextStarted());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.findViewById(R.id.decisionSection)).get(0).startsWith("Please send a picture"));
        dialog.findViewById(R.id.btnYes).performClick();
        // The list's context is the second MainActivity that solutionList built, not the empty one
        // above, so the fragment check is made on that activity.
        MainActivity main = (MainActivity) list.getContext();
        // Idling runs the fragment change queued by Yes. The container must then hold
        // CropCategoryFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CropCategoryFragment);
    }

    /** Opens the answer to the user's one solved problem. */
    private static Intent solvedAnswer() throws Exception {
        TestSupport.loggedIn();
        TestSupport.postProblem(null, problem("2", "3", "Rings on the older leaves"));
        row(solutionList(1), 0).performClick();
        return TestSupport.nextStarted();
    }

    private static void send(Activity answer, String text) {
        ((EditText) answer.findViewById(R.id.editText_question)).setText(text);
        answer.findViewById(R.id.imageView_send).performClick();
    }

    @Test
    public void aQuestionIsListedOnlyOnceItIsSent() throws Exception {
        Activity answer = TestSupport.open(solvedAnswer());
        RecyclerView chat = answer.findViewById(R.id.QandAList);
        // The active network is kept so it can be put back. With no network set, sending must fail
        // and show the no_internet text.
        ConnectivityManager cm = (ConnectivityManager) answer.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send(answer, "Is it the weather?");
        waitUntil("the message", () -> texts(answer.getWindow().getDecorView()).contains(answer.getString(R.string.no_internet)));

        shadowOf(cm).setActiveNetworkInfo(network);
        send(answer, "Is mancozeb safe before harvest?");
        waitUntil("the feedback reply", () -> ((EditText) answer.findViewById(R.id.editText_question)).getText().length() == 0);
        // Three rows is one more than the two rows the chat keeps when a question is refused. So
        // only the question that went through was added, and the offline attempt left no row.
        assertEquals(3, chat.getAdapter().getItemCount());
    }

    @Test
    public void aQuestionThatIsNotTakenSaysSo() throws Exception {
        // The intent is taken while the server still answers, so it carries the solved problem
        // into each of the three activities opened below.
        Intent intent = solvedAnswer();
        String failed = TestSupport.context().getString(R.string.cannot_login);
        // No reply, an empty reply, and a server that no longer knows the session.
        TestSupport.stopBackend();
        Activity answer = TestSupport.open(intent);
        send(answer, "Is it the weather?");
        waitUntil("the message", () -> texts(answer.getWindow().getDecorView()).contains(failed));
        // After the failure, the latest dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.serveEmptyReplies(500);
        Activity empty = TestSupport.open(intent);
        send(empty, "Is it the weather?");
        waitUntil("the message", () -> texts(empty.getWindow().getDecorView()).contains(failed));

        TestSupport.backend();
        Activity refused = TestSupport.open(intent);
        send(refused, "Is it the weather?");
        waitUntil("the server's message", () -> texts(refused.getWindow().getDecorView())
                .contains("Invalid token, please login again"));
        // The refused question must not be listed; the chat keeps its two rows.
        assertEquals(2, ((RecyclerView) refused.findViewById(R.id.QandAList)).getAdapter().getItemCount());
    }

    @Test
    public void aLeftOrFailedListKeepsTheAppRunning() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's own dialog is waited out first, so the dialog that openList reads next
        // is the list's and not this one.
        Dialog home = ShadowDialog.getLatestDialog();
        waitUntil("the home reply", () -> !home.isShowing());
        Dialog loading = openList(main);
        // The user opens the notifications before the reply comes.
        shadowOf(main).clickMenuItem(R.id.action_notification);
        main.getSupportFragmentManager().executePendingTransactions();
        // The list's reply lands after the notifications have replaced the list. The test only
        // needs its dialog to close without the app failing.
        waitUntil("the reply", () -> !loading.isShowing());

        // A server error with an empty body.
        TestSupport.serveEmptyReplies(500);
        Dialog failing = openList(main);
        waitUntil("the empty reply", () -> !failing.isShowing());
        // Even after an empty 500 reply, the solution fragment must still be the one in the
        // container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SolutionFragment);
    }
}
