package com.dravemex.exhibitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.LoginActivity;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.fakeserver.FakeApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the fake API server in-process for each test and points the app at it, and waits for the
 * app's asynchronous work (Retrofit, Glide) the way a device's main looper would run it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected FakeApiServer server;

    @Before
    public void startServer() {
        server = new FakeApiServer();
        System.setProperty("exhibitor.api.url", "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after about ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and starts that one as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a new dialog and returns the text of its message_text view. */
    protected static String dialogMessage(Dialog previous) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString();
    }

    /** Signs in through a new LoginActivity and returns the activity it opens, of the given type. */
    protected static <T extends Activity> T signIn(String email, String password, Class<T> type) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.<EditText>findViewById(R.id.input_email).setText(email);
        login.<EditText>findViewById(R.id.input_password).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return next(login, type);
    }

    /** Waits until no API request is queued or in flight, then runs what their answers posted. */
    protected static void idleRequests() {
        Dispatcher requests = ((OkHttpClient) ApiClient.getClient()
                .callFactory()).dispatcher();
        waitUntil(() -> requests.runningCallsCount() == 0 && requests.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list has laid out every row and returns each row's textId text, in adapter order. */
    protected static List<String> rowTexts(RecyclerView list, int textId) {
        waitUntil(() -> !list.hasPendingAdapterUpdates() && (list.getAdapter().getItemCount() == 0
                || list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /** The texts of the views with these ids, joined with "|". */
    protected static String texts(View parent, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(text.length() == 0 ? "" : "|").append(((TextView) parent.findViewById(id)).getText());
        return text.toString();
    }

    /** Types text into the field and taps its right-hand icon, as the add-chip fields expect. */
    protected static void typeAndTapRightIcon(TextView field, String text) {
        field.setText(text);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, 5, 0));
    }
}
