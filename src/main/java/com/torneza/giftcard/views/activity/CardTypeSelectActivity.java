/*
 * Lets the user pick a card theme and then a card design for a merchant, and passes the chosen
 * design on to PersonalMessageActivity. On creation it sends server request 8 with the merchant id
 * on a background thread. The theme reply is parsed into cardThemeDtos for the horizontal list,
 * and the first theme in that list triggers request 9 through callDesignService. The design reply
 * replaces cardCategoryDtoList and the ViewPager's adapter. currentPosition is shared by the page
 * listener, the design parser and the Proceed button, and tracks which design is selected. Each
 * reply is posted to the UI thread with runOnUiThread before it is parsed.
 */
package com.torneza.giftcard.views.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.CardThemeAdapter;
import com.torneza.giftcard.adapters.GiftCardPagerAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CardCategoryDto;
import com.torneza.giftcard.dto.CardThemeDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.events.CardDesignEventDispatcher;
import com.torneza.giftcard.events.CardDesignInterface;
import com.torneza.giftcard.events.CardThemeEventDispatcher;
import com.torneza.giftcard.events.CardThemeInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardTypeSelectActivity extends AppCompatActivity {

    RecyclerView horizontal_recycler_view;
    ViewPager viewPager;

    CardThemeAdapter cardThemeAdapter;
    GiftCardPagerAdapter giftCardPagerAdapter;
    private AppCompatButton btnProceed;
    /**
     * Order details from the "confirmationDetailsDto" extra. Its merchant id goes into both
     * requests, and Proceed fills in theme id, card type and category before forwarding it.
     */
    ConfirmationDetailsDto confirmationDetailsDto;
    AlertDialogManager alert = new AlertDialogManager();
    HttpServerDelegate httpObj = null;
    /**
     * Themes for the horizontal list. getCardThemeJsonParse appends to this list, and the list was
     * given to cardThemeAdapter when the adapter was created.
     */
    private List<CardThemeDto> cardThemeDtos;
    /**
     * Index of the selected design in cardCategoryDtoList, or null when no design is selected.
     * When it is null, Proceed shows the select-design alert instead of navigating.
     */
    private Integer currentPosition;
    /**
     * Designs for the current theme. Each design reply replaces this list as a whole, and both the
     * pager adapter and Proceed index into it.
     */
    private List<CardCategoryDto> cardCategoryDtoList;
    /**
     * One shared progress indicator. Each request shows it, and each parser hides it as its first
     * step.
     */
    private CShowProgress cShowProgress = CShowProgress.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_type_select);

        horizontal_recycler_view = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager_gift_card);
        btnProceed = (AppCompatButton) findViewById(R.id.proceed_btn);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // With clipToPadding off, the left padding of 90 pixels and the right padding of 80 pixels
        // leave the neighbouring pages partly visible beside the centred page.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(90, 0, 80, 0);

        confirmationDetailsDto = (ConfirmationDetailsDto) getIntent().getSerializableExtra("confirmationDetailsDto");
        httpObj = new HttpServerDelegate(this);
        cardThemeDtos = new ArrayList<>();
        cardCategoryDtoList = new ArrayList<>();
        // The adapter receives the activity and the order details along with the theme list, which
        // is still empty at this point.
        cardThemeAdapter = new CardThemeAdapter(cardThemeDtos, this, confirmationDetailsDto);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
        // When the network check fails, no request is sent and the progress indicator is never
        // shown; only the alert appears.
        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            cShowProgress.showProgress(CardTypeSelectActivity.this);
            new Thread(new Runnable() {
                public void run() {
                    // Request 8 takes just the merchant id. The call runs on a plain thread so
                    // that the network work stays off the UI thread.
                    httpObj.connectServer(8, new Object[]{confirmationDetailsDto.getMerchantId()});
                }
            }).start();
        } else {
            alert.showAlertDialog(CardTypeSelectActivity.this, getString(R.string.app_name), "Network Error!!!", true);
        }
        CardThemeEventDispatcher cardThemeEventDispatcher = new CardThemeEventDispatcher();
        // The theme reply arrives through this listener and is parsed on the UI thread, because
        // parsing updates views.
        cardThemeEventDispatcher.setListener(new CardThemeInterface() {
            @Override
            public void getCardTheme(final String cardThemeRes) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCardThemeJsonParse(cardThemeRes);
                    }
                });
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                AlfarisPocketDto.debug(getResources().getString(R.string.app_name_eng), "tag" + giftCardPagerAdapter.getViewList(position).getTag());
                // The page is found by comparing its view tag with the position, boxed as an
                // Integer. The selected page then gets the animated check drawable.
                ImageView imageView = viewPager.findViewWithTag(position).findViewById(R.id.selectedTick);
                imageView.setImageResource(R.drawable.animated_check);
                // The drawable is started as an Animatable only on Lollipop and later. Earlier
                // releases still show the check image, but the drawable is not started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((Animatable) imageView.getDrawable()).start();
                }
                // Clears the ticks on the pages immediately before and after the selected one. Page 0
                // has no predecessor, and the last page no successor.
                if (position != 0) {
                    ImageView previousTick = viewPager.findViewWithTag(position - 1).findViewById(R.id.selectedTick);
                    previousTick.setImageResource(0);
                }
                if (position + 1 < giftCardPagerAdapter.getCount()) {
                    ImageView nextTick = viewPager.findViewWithTag(position + 1).findViewById(R.id.selectedTick);
                    nextTick.setImageResource(0);
                }
                // Worked example: swiping from page 0 to page 1 ticks page 1, clears the ticks on
                // pages 0 and 2, and sets currentPosition to 1.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPosition == null) {
                    // A LANG_CODE of 0 selects the English title and message. Any other value
                    // selects the Arabic ones.
                    if (AlfarisPocketDto.LANG_CODE == 0) {
                        alert.showAlertDialog(CardTypeSelectActivity.this, getResources().getString(R.string.app_name_eng), getResources().getString(R.string.select_card_design_eng), true);
                    } else {
                        alert.showAlertDialog(CardTypeSelectActivity.this, getResources().getString(R.string.app_name_arb), getResources().getString(R.string.select_card_design_arb), true);
                    }
                    return;
                } else {
                    Intent intent = new Intent(view.getContext(), PersonalMessageActivity.class);
                    // Example: with currentPosition 2, the theme id, card type and category all
                    // come from the third design, and that design's English URL is sent as
                    // "giftCardTheme".
                    confirmationDetailsDto.setThemeId(cardCategoryDtoList.get(currentPosition).getCardTheme());
                    confirmationDetailsDto.setCardType(cardCategoryDtoList.get(currentPosition).getCardType());
                    confirmationDetailsDto.setCardCategory(cardCategoryDtoList.get(currentPosition).getCardCategory());
                    intent.putExtra("giftCardTheme", cardCategoryDtoList.get(currentPosition).getDesignUrlEng());
                    intent.putExtra("confirmationDetailsDto", confirmationDetailsDto);
                    view.getContext().startActivity(intent);
                }
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen and returns to the previous activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends to cardThemeDtos without clearing it first. If "Data" is empty, get(0) throws, no
     * design request is made, and the fetch failure is shown.
     */
    public void getCardThemeJsonParse(String result) {
        try {
            cShowProgress.hideProgress();
            JSONObject jsonObject = new JSONObject(result);
            // The status is compared case-insensitively. Any status other than "Success" shows the
            // fetch-failure alert.
            if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is read as a string and then parsed again into its own
                    // JSONObject.
                    JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
                    CardThemeDto cardThemeDto = new CardThemeDto();
                    cardThemeDto.setCardTheme(jsonObj.getString("cardTheme"));
                    cardThemeDto.setCardThemeEng(jsonObj.getString("cardThemeEng"));
                    cardThemeDto.setCardThemeArb(jsonObj.getString("cardThemeArb"));
                    cardThemeDtos.add(cardThemeDto);
                }
                // The adapter is attached only after the parsed themes have been added to the
                // list.
                horizontal_recycler_view.setAdapter(cardThemeAdapter);
                cardThemeAdapter.notifyDataSetChanged();
                // The designs for the first theme are requested right away, so the pager fills in
                // without a tap.
                callDesignService(cardThemeDtos.get(0).getCardTheme());
            } else {
                alert.showAlertDialog(CardTypeSelectActivity.this, getString(R.string.app_name), "Fetching Card Type Failed Please Try After Sometime", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            alert.showAlertDialog(CardTypeSelectActivity.this, getString(R.string.app_name), "Fetching Card Type Failed Please Try After Sometime", true);
        }
    }

    public void getCardDesignJsonParse(String result) {
        try {
            // currentPosition is cleared first and then set to 0 for each design that is added. It
            // therefore ends at 0 when Data has at least one entry, and stays null when Data is
            // empty or the status is not Success.
            currentPosition = null;
            cShowProgress.hideProgress();
            // A fresh list is created instead of clearing the old one, so the previous pager
            // adapter keeps its own list.
            cardCategoryDtoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
                    CardCategoryDto cardCategoryDto = new CardCategoryDto();
                    cardCategoryDto.setDesignUrlEng(jsonObj.getString("DesignUrlEng"));
                    cardCategoryDto.setCardType(jsonObj.getString("cardType"));
                    cardCategoryDto.setCardTheme(jsonObj.getString("cardTheme"));
                    cardCategoryDto.setCardCategory(jsonObj.getString("cardCat"));
                    cardCategoryDtoList.add(cardCategoryDto);
                    currentPosition = 0;
                }
                // A new pager adapter is built for every reply and bound to the new list. This
                // replaces the pages left over from the previous theme.
                giftCardPagerAdapter = new GiftCardPagerAdapter(this, cardCategoryDtoList, confirmationDetailsDto);
                viewPager.setAdapter(giftCardPagerAdapter);
                giftCardPagerAdapter.notifyDataSetChanged();
            } else {
                alert.showAlertDialog(CardTypeSelectActivity.this, getString(R.string.app_name), "Fetching Card Type Failed Please Try After Sometime", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            alert.showAlertDialog(CardTypeSelectActivity.this, getString(R.string.app_name), "Fetching Card Type Failed Please Try After Sometime", true);
        }
    }

    /**
     * Sends request 9 with the merchant id and the given theme on a background thread. It then
     * registers a new listener that hands the reply to getCardDesignJsonParse on the UI thread.
     * The listener is registered on every call, even when the network check fails and no request
     * is sent.
     */
    public void callDesignService(String cardTheme){
        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            cShowProgress.showProgress(CardTypeSelectActivity.this);
            new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(9, new Object[]{confirmationDetailsDto.getMerchantId(), cardTheme});
                }
            }).start();
        } else {
            alert.showAlertDialog(CardTypeSelectActivity.this, getString(R.string.app_name), "Network Error!!!", true);
        }
        CardDesignEventDispatcher cardDesignEventDispatcher = new CardDesignEventDispatcher();
        cardDesignEventDispatcher.setListener(new CardDesignInterface() {
            @Override
            public void getCardDesign(final String cardDesignRes) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCardDesignJsonParse(cardDesignRes);
                    }
                });
            }
        });
    }
}
