/*
 * End-to-end Robolectric tests of the consumer home: the dashboard balance and card pager, the
 * menu list, grid and drawer, My gift cards, loading a card, and the wallet and recharge screens.
 * Server state is often set up first through AppTestBase.post with tokens from token(), and then
 * the user signs in and the UI is checked. The screen on view is the fragment in content_frame.
 * Because the app's replies come from request threads, every check waits through waitFor. The
 * helpers at the end advance the main looper a little before each check, so that fragment
 * transactions and drawer animations settle.
 */
package com.torneza.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.utils.CustomVolleyRequestQueue;
import com.torneza.giftcard.views.activity.LoginActivity;
import com.torneza.giftcard.views.fragment.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HomeCardsWalletTest extends AppTestBase {

    @Test
    public void dashboardShowsTheBalanceAndRefreshesIt() {
        Activity home = signIn("512345678", "password");
        TextView balance = home.findViewById(R.id.wallet_balance);
        waitFor(() -> text(balance).equals("SAR 1000.00"));
        // The user 523456789 sends 50 to the buyer through the transferWalletMoney form. The
        // buyer's id goes in the merchantId field.
        assertTrue(post(token("523456789"), "consumer/transferWalletMoney", "merchantId", "512345678", "amount", "50").contains("Success"));
        home.findViewById(R.id.balance_refresh).performClick();
        // Refresh fetches the balance again: 1000.00 plus 50 gives 1050.00.
        waitFor(() -> text(balance).equals("SAR 1050.00"));
    }

    @Test
    public void dashboardPagerShowsEachCardOnce() {
        Activity home = signIn("512345678", "password");
        ViewPager pager = home.findViewById(R.id.my_gift_card_view_pager);
        // The buyer has one seeded card, so the pager holds one child.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 1);
        assertEquals("4000123412341234", text(pager.getChildAt(0).findViewById(R.id.textview1)));
        assertEquals("SAR 100.00", text(pager.getChildAt(0).findViewById(R.id.card_balance_amount)));
        assertEquals(1, AlfarisPocketDto.NO_OF_Card);
        drawer(home, 2);
        waitFor(() -> screen(home) instanceof LoadCardFragment);
        home.onBackPressed();
        waitFor(() -> screen(home) instanceof DashboardFragment);
        ViewPager again = home.findViewById(R.id.my_gift_card_view_pager);
        waitFor(() -> again.getAdapter() != null && again.getChildCount() == 1);
        // After the trip to Load card and back, the rebuilt pager still has one page, so the card
        // was not added a second time.
        assertEquals(1, again.getAdapter().getCount());
    }

    @Test
    public void dashboardKeepsRunningWhenACardDesignArrivesAfterItsPageWent() throws Exception {
        String token = token("512345678"), sara = token("523456789");
        // Two more loaded cards and a 20 SAR card bought for the buyer by 523456789 give the buyer
        // four cards in all.
        assertTrue(post(token, "cardDetails/loadACard", "cardId", "4000555566667777", "cardPin", "2222").contains("Success"));
        assertTrue(post(token, "cardDetails/loadACard", "cardId", "4000888899990000", "cardPin", "3333").contains("Success"));
        String item = new JSONObject(post(sara, "purchaseCard/saveCardCart", "merchantId", "555000222", "themeId", "1", "cardType", "1",
                "cardCat", "1", "cardValue", "20", "forMobile", "false")).getString("itemNumber");
        // The item number from saveCardCart is bought for the friend 512345678, with the sender's
        // mPIN 4321.
        assertTrue(post(sara, "cardDetails/createCardForFriend", "cards", item, "mPin", "4321", "friendNum", "512345678").contains("Success"));
        Activity home = signIn("512345678", "password");
        ViewPager pager = home.findViewById(R.id.my_gift_card_view_pager);
        waitFor(() -> pagerReady(home) && pager.getAdapter().getCount() == 4);
        // Jumping to page 3 starts loading its design, and jumping back to 0 at once removes that
        // page before the image arrives.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false); // the fourth card's page goes before its design arrives
        ImageLoader images = CustomVolleyRequestQueue.getInstance(home).getImageLoader();
        // Once the image loader has cached the design, its reply has been delivered. The 500 ms of
        // looper time then runs any callback still queued against the removed page.
        waitFor(() -> images.isCached(AlfarisPocketDto.SERVER_URL + "/interlandpay/oasis_celebrate_1.png", 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The dashboard still shows the first card on page 0, which proves the late design broke
        // nothing.
        assertEquals("4000123412341234", text(pager.findViewWithTag(0).findViewById(R.id.textview1)));
    }

    @Test
    public void menuListAndDrawerOpenTheirScreens() {
        // The menu includes the contacts screen, so the contacts permission is granted before any
        // screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity home = signIn("512345678", "password");
        waitFor(() -> pagerReady(home));
        Class<?>[] screens = {ConsumerWallet.class, ConsumerRechargeWallet.class, PayMerchantFragment.class, SmartPayFragment.class,
                TransferMoneyFragment.class, ConsumerPaymentRequest.class, ConsumerQRCodeScanner.class, ConsumerQRCodeFragment.class,
                ConsumerContactFragment.class, ConsumerSettingsFragment.class};
        // The ten menu entries are opened in order, and after each one Back must return to the
        // dashboard before the next entry is tapped.
        for (int i = 0; i < screens.length; i++) {
            menuItem(home, i).performClick();
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(screen(home)));
            home.onBackPressed();
            waitFor(() -> screen(home) instanceof DashboardFragment);
        }
        Class<?>[] drawerScreens = {DashboardFragment.class, MyGiftCardFragment.class, LoadCardFragment.class, PayMerchantFragment.class,
                BuyCardFragment.class, TransferMoneyFragment.class};
        SlidingDrawer drawer = home.findViewById(R.id.sliding_drawer);
        for (int i = 0; i < drawerScreens.length; i++) {
            drawer(home, i);
            Class<?> screen = drawerScreens[i];
            // Each drawer entry must open its screen and also close the drawer, because the next
            // call taps the handle again.
            waitFor(() -> screen.isInstance(screen(home)) && !drawer.isOpened());
        }
    }

    @Test
    public void arabicUserWithoutCardsGetsTheGridAndTheLoadCardPage() {
        // This user has no mPIN yet, so sign-in goes through creating one.
        Activity home = signInCreatingMpin("534567890");
        // For this user the home shows the image grid instead of the menu list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.simpleGridView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_recyclerview).getVisibility());
        waitFor(() -> pagerReady(home));
        assertEquals(0, AlfarisPocketDto.NO_OF_Card);
        gridItem(home, 0).performClick();
        // With no card, grid entry 0 only shows a dialog with this message and opens no screen.
        waitFor(() -> "لا توجد لديك بطاقة هدية".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        Class<?>[] screens = {LoadCardFragment.class, PayMerchantFragment.class, BuyCardFragment.class, TransferMoneyFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // Grid entries 1 to 4 match the four screens in this array, one position further on,
            // because entry 0 has no screen.
            gridItem(home, i + 1).performClick();
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(screen(home)));
            home.onBackPressed();
            waitFor(() -> screen(home) instanceof DashboardFragment && pagerReady(home));
        }
        ViewPager pager = home.findViewById(R.id.my_gift_card_view_pager);
        // With no card, the pager's only page offers Add card, which leads to Load card.
        pager.getChildAt(0).findViewById(R.id.add_card_layout).performClick();
        waitFor(() -> screen(home) instanceof LoadCardFragment);
    }

    @Test
    public void myGiftCardsListsTheCardsAndTheChosenCardsHistory() {
        assertTrue(post(token("512345678"), "cardDetails/loadACard", "cardId", "4000555566667777", "cardPin", "2222").contains("Success"));
        Activity home = signIn("512345678", "password");
        waitFor(() -> pagerReady(home));
        drawer(home, 1);
        waitFor(() -> screen(home) instanceof MyGiftCardFragment);
        RecyclerView cards = home.findViewById(R.id.my_card_recycler_view);
        // The seeded card plus the one loaded above give two rows, and the new card is in row 1.
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("4000555566667777", text(cards.getChildAt(1).findViewById(R.id.textview1)));
        cards.getChildAt(1).performClick();
        TextView title = home.findViewById(R.id.card_transaction_title);
        RecyclerView history = home.findViewById(R.id.card_transaction_recycler_view);
        // Tapping a card fills the title and its history. The single entry is the load of this
        // card's 50.00 value.
        waitFor(() -> text(title).equals("Transactions of card 4000555566667777") && history.getChildCount() == 1);
        assertEquals("Gift card loaded", text(history.getChildAt(0).findViewById(R.id.description)));
        assertEquals("50.00 Cr.", text(history.getChildAt(0).findViewById(R.id.full_amount)));
    }

    @Test
    public void loadingACardAddsItToTheDashboard() {
        Activity home = signIn("523456789", "password");
        waitFor(() -> pagerReady(home));
        drawer(home, 2);
        waitFor(() -> screen(home) instanceof LoadCardFragment);
        EditText number = home.findViewById(R.id.cardNo);
        number.setText("4000555566667777");
        // The field groups the 16 digits into fours with dashes as they are typed.
        assertEquals("4000-5555-6666-7777", text(number));
        type(home, R.id.cardPin, "2222");
        home.findViewById(R.id.load_btn).performClick();
        waitFor(() -> "Card of SAR 50.00 loaded successfully".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        drawer(home, 0);
        waitFor(() -> screen(home) instanceof DashboardFragment && pagerReady(home));
        ViewPager pager = home.findViewById(R.id.my_gift_card_view_pager);
        // The newly loaded card shows on the first page of the dashboard pager.
        assertEquals("4000555566667777", text(pager.getChildAt(0).findViewById(R.id.textview1)));
    }

    @Test
    public void loadCardShowsTheServersErrorForAWrongNumberOrPin() {
        Activity home = signIn("523456789", "password");
        waitFor(() -> pagerReady(home));
        drawer(home, 2);
        waitFor(() -> screen(home) instanceof LoadCardFragment);
        // A number the server doesn't know and a known number with the wrong PIN each get their
        // own message from the server.
        String[][] tries = {{"4000111122223333", "2222", "Invalid card number"}, {"4000555566667777", "9999", "Invalid card PIN"}};
        for (String[] t : tries) {
            type(home, R.id.cardNo, t[0]);
            type(home, R.id.cardPin, t[1]);
            home.findViewById(R.id.load_btn).performClick();
            waitFor(() -> t[2].equals(dialogMessage()));
            // The error dialog is dismissed, so the next try's wait sees only the next dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void walletShowsHistoryTenAtATimeWithDetailsWithoutDuplicates() {
        String token = token("512345678");
        for (int i = 1; i <= 11; i++) {
            // Ten recharges of 1 to 10 add 55, and the last adds 125.40. That is 180.40 in all, so
            // the balance becomes 1180.40.
            assertTrue(post(token, "consumer/rechargeWallet", "amount", i == 11 ? "125.40" : String.valueOf(i)).contains("Success"));
        }
        Activity home = signIn("512345678", "password");
        waitFor(() -> pagerReady(home));
        menuItem(home, 0).performClick();
        waitFor(() -> screen(home) instanceof ConsumerWallet);
        TextView balance = home.findViewById(R.id.walletbalance);
        RecyclerView rows = home.findViewById(R.id.transaction_details);
        // The first page holds ten rows, so the eleventh entry waits for "load more".
        waitFor(() -> text(balance).equals("SAR 1180.40") && rows.getAdapter().getItemCount() == 10);
        TextView more = home.findViewById(R.id.txt_load_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        // After the eleventh row, nothing is left to load, so the link is hidden.
        assertEquals(View.GONE, more.getVisibility());
        waitFor(() -> rows.getChildCount() > 0);
        // The newest entry, the 125.40 recharge, comes first.
        assertEquals("125.40 Cr.", text(rows.getChildAt(0).findViewById(R.id.full_amount)));
        rows.getChildAt(0).findViewById(R.id.show_detail).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.comments)).endsWith("Wallet recharge"));
        ShadowDialog.getLatestDialog().dismiss();
        drawer(home, 2);
        waitFor(() -> screen(home) instanceof LoadCardFragment);
        home.onBackPressed();
        waitFor(() -> screen(home) instanceof ConsumerWallet);
        RecyclerView again = home.findViewById(R.id.transaction_details);
        // Coming back reloads only the first page. The idle and the second check show that the
        // rows were not appended again on top of the old ones, because the count is still 10.
        waitFor(() -> again.getAdapter().getItemCount() == 10);
        idle();
        assertEquals(10, again.getAdapter().getItemCount());
    }

    @Test
    public void rechargeWithAPresetAmountAndTheMpinRaisesTheBalance() {
        Activity home = signIn("512345678", "password");
        waitFor(() -> pagerReady(home));
        menuItem(home, 1).performClick();
        waitFor(() -> screen(home) instanceof ConsumerRechargeWallet);
        TextView balance = home.findViewById(R.id.balance);
        waitFor(() -> text(balance).equals("1000.00"));
        // The preset button fills 100. Recharge then only reveals the code area, and Apply opens
        // the mPIN dialog.
        home.findViewById(R.id.txt100).performClick();
        home.findViewById(R.id.recharge).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.enter_code_layout).getVisibility());
        home.findViewById(R.id.apply).performClick();
        View pin = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        int[] digits = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        // The four boxes receive 1, 2, 3 and 4, which is the buyer's mPIN 1234.
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(digits[i])).setText(String.valueOf(i + 1));
        }
        pin.findViewById(R.id.submit).performClick();
        waitFor(() -> "Wallet recharged with SAR 100.00".equals(dialogMessage()));
        // The recharge screen's balance text ends in a space, and the assertion matches it
        // exactly: 1000.00 plus 100 gives "1100.00 ".
        assertEquals("1100.00 ", text(balance));
        ShadowDialog.getLatestDialog().dismiss();
        home.onBackPressed();
        waitFor(() -> screen(home) instanceof DashboardFragment);
        TextView dash = home.findViewById(R.id.wallet_balance);
        // The dashboard shows the new balance after Back, so it reloads the balance or keeps it in
        // step.
        waitFor(() -> text(dash).equals("SAR 1100.00"));
    }

    @Test
    public void rechargeRefusesAnEmptyOrZeroAmount() {
        Activity home = signIn("512345678", "password");
        waitFor(() -> pagerReady(home));
        menuItem(home, 1).performClick();
        waitFor(() -> screen(home) instanceof ConsumerRechargeWallet);
        EditText amount = home.findViewById(R.id.amount);
        // An empty amount is caught on the form; only an amount greater than zero moves on to the
        // mPIN step.
        home.findViewById(R.id.recharge).performClick();
        assertEquals("Amount required", String.valueOf(amount.getError()));
        amount.setText("0");
        home.findViewById(R.id.recharge).performClick();
        assertEquals("Enter amount greater than zero", String.valueOf(amount.getError()));
        assertEquals(View.GONE, home.findViewById(R.id.enter_code_layout).getVisibility());
    }

    // --- helpers ---

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void idle() {
        // idleFor advances the looper clock by 50 ms and runs the tasks that fall due, including
        // delayed fragment and drawer work that idle() alone would not reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Fragment screen(Activity home) {
        // Idling first lets pending fragment transactions commit before content_frame is read.
        idle();
        return content(home);
    }

    private static boolean pagerReady(Activity home) {
        ViewPager pager = home.findViewById(R.id.my_gift_card_view_pager);
        // A pager counts as ready once it has an adapter and at least one page laid out, even if
        // that page is only Add card.
        return pager.getAdapter() != null && pager.getChildCount() > 0;
    }

    private static View gridItem(Activity home, int position) {
        GridView grid = home.findViewById(R.id.simpleGridView);
        idle();
        // GridView children hold only the visible entries, so the adapter position is shifted by
        // the first visible position.
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.menuImage);
    }

    /** Opens the drawer by its handle and taps the item at that position. */
    private static void drawer(Activity home, int position) {
        SlidingDrawer drawer = home.findViewById(R.id.sliding_drawer);
        home.findViewById(R.id.drawer_handle).performClick();
        // The drawer opens with an animation, so the looper is advanced on each poll until
        // isOpened is true.
        waitFor(() -> { idle(); return drawer.isOpened(); });
        GridView grid = home.findViewById(R.id.nav_grid);
        // The position is used directly as a child index, so it must be one of the nav grid's
        // visible children.
        grid.getChildAt(position).findViewById(R.id.nav_menu_button).performClick();
    }

    private static Activity signInCreatingMpin(String userId) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_id, userId);
        type(login, R.id.password, "password");
        login.findViewById(R.id.login_button).performClick();
        // After the password is accepted, the app shows the mPIN field instead of starting the
        // home, because this user has no mPIN yet.
        waitFor(() -> login.findViewById(R.id.mpin).isShown());
        type(login, R.id.mpin, "1234");
        login.findViewById(R.id.mpin_button).performClick();
        // Unlike signInIntent, earlier started activities are not dropped first, so this must be
        // the test's first sign-in.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return start(shadowOf(login).getNextStartedActivity());
    }
}
