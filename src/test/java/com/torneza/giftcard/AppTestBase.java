package com.torneza.giftcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.views.activity.LoginActivity;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.GiftPayServer;

/** Starts the giftpay server replacement, freshly seeded, on the port the build's setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GiftPayServer server;

    @Before
    public void startServer() {
        server = GiftPayServer.start(Integer.getInteger("giftpay.port", 18089), Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        server.stop();
        // FileProvider keeps its storage roots in a static cache, while each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Signs in through LoginActivity's password form and starts the screen it opens. */
    protected static Activity signIn(String userId, String password) {
        return start(signInIntent(userId, password));
    }

    /** Signs in through LoginActivity's password form; returns the intent of the screen it opens. */
    protected static Intent signInIntent(String userId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_id, userId);
        type(login, R.id.password, password);
        // Started activities are recorded for the whole test: drop earlier ones (camera, pickers).
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the newest dialog, or null while there is none. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The screen in the consumer home's content_frame. */
    protected static Fragment content(Activity home) {
        return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The tappable view of the dashboard menu's entry at that position. */
    protected static View menuItem(Activity home, int position) {
        RecyclerView menu = home.findViewById(R.id.menu_recyclerview);
        waitFor(() -> menu.getAdapter() != null);
        menu.scrollToPosition(position);
        waitFor(() -> menu.findViewHolderForAdapterPosition(position) != null);
        return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main_layout);
    }

    /** A row of a list, laid out tall enough that every row is bound. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the four digits into the app's mPIN popup and submits it. */
    protected static Dialog enterPin(Dialog popup, String pin) {
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        for (int i = 0; i < 4; i++) {
            ((EditText) popup.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
        popup.findViewById(R.id.submit).performClick();
        return popup;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Another phone of that user: signs in to the server and returns its token. */
    protected static String token(String userId) {
        try {
            return new JSONObject(post(null, "user/loginMobile", "userId", userId, "password", "password", "firebaseId", ""))
                    .getJSONArray("Data").getJSONObject(0).getString("token");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form (name, value, ...) to the server as the app does, outside the app; returns the reply. */
    protected static String post(String token, String path, String... form) {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < form.length; i += 2) {
            pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        return post(token, path, new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
    }

    protected static String post(String token, String path, HttpEntity body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AlfarisPocketDto.SERVER_URL + "/giftpay/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.getContentType().getValue());
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds: the app's replies arrive from request threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
