package com.torneza.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.torneza.giftcard.views.activity.HomeActivity;
import com.torneza.giftcard.views.activity.LoginActivity;
import com.torneza.giftcard.views.activity.MerchantHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestBase {
    @Test
    public void consumerSignsInToTheDashboardWithTheWalletBalance() {
        Activity home = signIn("512345678", "password");
        assertTrue(home instanceof HomeActivity);
        TextView balance = home.findViewById(R.id.wallet_balance);
        waitFor(() -> balance.getText().toString().equals("SAR 1000.00"));
    }

    @Test
    public void merchantSignsInToTheMerchantHomeWithItsBalance() {
        Activity home = signIn("555000111", "password");
        assertTrue(home instanceof MerchantHomeActivity);
        TextView balance = home.findViewById(R.id.walletbalance);
        waitFor(() -> balance.getText().toString().startsWith("SAR 2500"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_id)).setText("512345678");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid user id or password", dialogMessage());
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
