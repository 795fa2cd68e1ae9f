/*
 * Builds the dashboard screen: a pager of the user's cards over a blurred background, a wallet
 * balance line, and a menu whose items and layout depend on AlfarisPocketDto.LANG_CODE.
 * onCreateView starts two server calls on a worker thread and registers two dispatcher listeners.
 * Each listener posts its string response to the UI thread for getWalletBalance or
 * getMyCardDetailsJSONParse. Card parsing refills myCardDetailsDtoList, the list given to the
 * pager adapter at creation, then reattaches the adapter. It also installs a page-change listener
 * that loads each selected card's design image, for the card face and, blurred, for the screen
 * background. One shared progress indicator is shown before requests and hidden at the start of
 * both response handlers.
 */
package com.torneza.giftcard.views.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.ConsumerMenuAdapter;
import com.torneza.giftcard.adapters.MenuGridViewAdapter;
import com.torneza.giftcard.adapters.MyCardViewPagerAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MenuGridItem;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.events.ConsumerDashboardEventDispacher;
import com.torneza.giftcard.events.ConsumerDashboardInterface;
import com.torneza.giftcard.events.MyCardDetailsEventDispatcher;
import com.torneza.giftcard.events.MyCardDetailsInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.BlurBuilder;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.CustomVolleyRequestQueue;
import com.torneza.giftcard.views.activity.HomeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    AlertDialogManager alert = new AlertDialogManager();
    TextView txtWalletBalance;

    /**
     * Static, so one delegate is shared by every instance of this class; each onCreateView
     * replaces it, and the worker threads read it when they run.
     */
    public static HttpServerDelegate httpObj;
    /**
     * Filled by getMyCardDetailsJSONParse and read by index in onPageSelected; it is cleared and
     * refilled in place rather than reassigned, because the pager adapter was constructed with
     * this same list object.
     */
    List<MyCardDetailsDto> myCardDetailsDtoList;
    ViewPager viewPager;
    GridView simpleList;
    MyCardViewPagerAdapter myCardViewPagerAdapter;
    ArrayList<MenuGridItem> menuList;
    private ImageLoader mImageLoader;
    RecyclerView menuRecyclerView;
    ImageView imgLogout, imgRefreshBalance;
    /**
     * Singleton progress indicator, shown before each request started here and hidden first thing
     * in both response handlers.
     */
    private CShowProgress cShowProgress = CShowProgress.getInstance();

    /**
     * Static and reassigned on every onCreateView from the private "MyPrefs" file; nothing in this
     * class reads it.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Its background starts as the cached blurred placeholder and is replaced by the blurred
     * design of whichever card is selected.
     */
    ConstraintLayout cardBackground;

    private OnFragmentInteractionListener mListener;

    public DashboardFragment() {
        // Required empty public constructor
    }

    public static DashboardFragment newInstance(String param1, String param2) {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        cardBackground = (ConstraintLayout) view.findViewById(R.id.cardLayout);
        viewPager = (ViewPager) view.findViewById(R.id.my_gift_card_view_pager);
        menuRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recyclerview);
        imgLogout = (ImageView) view.findViewById(R.id.logout);
        txtWalletBalance = (TextView) view.findViewById(R.id.wallet_balance);
        imgRefreshBalance = (ImageView) view.findViewById(R.id.balance_refresh);

        myCardDetailsDtoList = new ArrayList<>();
        httpObj = new HttpServerDelegate(getActivity());
        mImageLoader = CustomVolleyRequestQueue.getInstance(this.getContext()).getImageLoader();
        sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // With padding clipping off, neighbouring cards show inside the 70-pixel side padding, and
        // 30 pixels separate the pages.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(70, 0, 70, 0);
        viewPager.setPageMargin(30);

        // Both calls run in order, 34 then 3, on one worker thread so the UI thread never waits on
        // the network; with no network nothing is requested and the progress indicator is not
        // shown.
        if(AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
            cShowProgress.showProgress(getActivity());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(34);
                    httpObj.connectServer(3);
                }
            });
            thread.start();
        } else {
            alert.showAlertDialog(getContext(),
                    getString(R.string.app_name), "Network Error!!!", true);
        }

        // Built over the still-empty list; it is attached to the pager only after card data has
        // been parsed.
        myCardViewPagerAdapter = new MyCardViewPagerAdapter(getActivity(), myCardDetailsDtoList, cardBackground);
        // The parse is posted to the UI thread because it updates views; when getActivity() is
        // null the fragment is no longer attached and the response is dropped.
        new MyCardDetailsEventDispatcher().setListener(new MyCardDetailsInterface() {
            @Override
            public void getMyCardDetails(final String data) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyCardDetailsJSONParse(data);
                        }
                    });
                }
            }
        });

        // Same pattern for the wallet response: posted to the UI thread, or dropped once the
        // fragment has no activity.
        new ConsumerDashboardEventDispacher().setListener(new ConsumerDashboardInterface() {
            @Override
            public void getWalletBalance(final String myWalletResp) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyWalletBalanceResp(myWalletResp);
                        }
                    });
                }
            }
        });

        // Refresh repeats only request 34 of the two started above, behind the same network check
        // and progress indicator.
        imgRefreshBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                    cShowProgress.showProgress(getActivity());
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            httpObj.connectServer(34);
                        }
                    });
                    thread.start();
                } else {
                    alert.showAlertDialog(getContext(),
                            getString(R.string.app_name), "Network Error!!!", true);
                }
            }
        });

        // GridView
        simpleList = (GridView) view.findViewById(R.id.simpleGridView);
        menuList = new ArrayList<>();
        // LANG_CODE 1 builds six items and any other value builds ten; the same menuList feeds
        // both the grid and the recycler view below, and only one of them is made visible.
        if(AlfarisPocketDto.LANG_CODE == 1){
            menuList.add(new MenuGridItem(R.string.my_gift_card_arb, R.drawable.my_gift_card));
            menuList.add(new MenuGridItem(R.string.load_card_arb, R.drawable.load_card));
            menuList.add(new MenuGridItem(R.string.pay_merchant_arb, R.drawable.pay_merchant));
            menuList.add(new MenuGridItem(R.string.buy_gift_card_arb, R.drawable.buy_gift_card));
            menuList.add(new MenuGridItem(R.string.transfer_money_arb, R.drawable.send_money));
            menuList.add(new MenuGridItem(R.string.get_support_arb, R.drawable.get_support));
        } else {
            menuList.add(new MenuGridItem(R.string.my_gift_card_eng, R.drawable.wallet_48dp));
            menuList.add(new MenuGridItem(R.string.recharge_wallet_eng, R.drawable.load_wallet_48dp));
            menuList.add(new MenuGridItem(R.string.pay_merchant_eng, R.drawable.merchant_icon_48dp));
            menuList.add(new MenuGridItem(R.string.smart_pay_eng, R.drawable.smart_pay_icon_48dp));
            menuList.add(new MenuGridItem(R.string.transfer_money_eng, R.drawable.money_transfer_icon_48dp));
            menuList.add(new MenuGridItem(R.string.payment_request_eng, R.drawable.payment_request_icon_48dp));
            menuList.add(new MenuGridItem(R.string.qr_code_scanner_eng, R.drawable.qr_code_24));
            menuList.add(new MenuGridItem(R.string.my_qr_code, R.drawable.qr_code_24));
            menuList.add(new MenuGridItem(R.string.contacts_eng, R.drawable.contacts_icon_48dp));
            menuList.add(new MenuGridItem(R.string.login_method, R.drawable.ic_settings_white_24dp));
        }

        ConsumerMenuAdapter adapter = new ConsumerMenuAdapter(getActivity(), menuList, getLayoutInflater());
        // Vertical list, the one shown whenever LANG_CODE is not 1.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        menuRecyclerView.setLayoutManager(layoutManager);
        menuRecyclerView.setAdapter(adapter);

        MenuGridViewAdapter customAdapter = new MenuGridViewAdapter(getActivity(), R.layout.menu_view_item, menuList);
        simpleList.setAdapter(customAdapter);
        // Both visibilities use the same LANG_CODE test, so exactly one menu is shown: the grid
        // for 1, the list for any other value.
        simpleList.setVisibility(AlfarisPocketDto.LANG_CODE == 1 ? View.VISIBLE : View.GONE);
        menuRecyclerView.setVisibility(AlfarisPocketDto.LANG_CODE == 1 ? View.GONE : View.VISIBLE);


        // The blurred placeholder is decoded and blurred once and kept in a static field, so later
        // instances reuse it; per-card backgrounds set on page selection do not replace this
        // cached copy.
        if (AlfarisPocketDto.cardBackgroundBitmapDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur_image_place_holder);
            bitmap = BlurBuilder.blur(getActivity(), bitmap);
            AlfarisPocketDto.cardBackgroundBitmapDrawable = new BitmapDrawable(bitmap);
        }
        cardBackground.setBackgroundDrawable(AlfarisPocketDto.cardBackgroundBitmapDrawable);
        // Logout is handed to a static popup on HomeActivity, shown with this fragment's context.
        imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.showLogoutPopup(getContext());
            }
        });

        return view;
    }

    /**
     * Hides the progress first so it clears on every outcome. Only when "status" equals "success",
     * ignoring case, is "wallet" shown with two decimals, e.g. 12.5 becomes "SAR 12.50" and 0.004
     * becomes "SAR 0.00". Any other status leaves the shown balance as it was, and malformed JSON
     * or a missing key is only logged.
     */
    private void getMyWalletBalanceResp(String result) {
        cShowProgress.hideProgress();
        try {
            JSONObject jObj = new JSONObject(result);
            String status = jObj.getString("status");
            if (status.equalsIgnoreCase("success")) {
                Double myWallet = jObj.getDouble("wallet");
                DecimalFormat df = new DecimalFormat("#0.00");
                txtWalletBalance.setText("SAR " + df.format(myWallet));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Passes uri to the host listener; does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws a RuntimeException at attach time if the host activity does not implement
     * OnFragmentInteractionListener, so mListener is that host whenever the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }


    /**
     * Reads the "Data" array of cards into myCardDetailsDtoList, replacing the previous cards. If
     * any exception is thrown, cards added before it stay in the list and the pager is not updated.
     */
    public void getMyCardDetailsJSONParse(String json) {
        try {
            JSONArray cardsArray = null;
            cShowProgress.hideProgress();
            JSONObject jsonObject = new JSONObject(json);
            // Cleared before "Data" is read, so a response lacking that array leaves the list
            // empty and the pager is not updated.
            myCardDetailsDtoList.clear();
            cardsArray = jsonObject.getJSONArray("Data");
            // The shared card count is the raw array length, so it is 0 for an empty array even
            // though the list then holds one placeholder.
            AlfarisPocketDto.NO_OF_Card = cardsArray.length();

            // An empty array still gives the pager one page, an entry with noOfCard 0; with two
            // cards the entries are numbered 1 and 2 instead.
            if(cardsArray.length() == 0){
                MyCardDetailsDto cardDetailsDto = new MyCardDetailsDto();
                cardDetailsDto.setNoOfCard(0);
                myCardDetailsDtoList.add(cardDetailsDto);
            }
            for (int i = 0; i < cardsArray.length(); i++) {
                // Each element is read as a string and parsed again as an object; cardId,
                // cardAmount and barCode are required, so a missing one throws and ends the loop.
                JSONObject obj = new JSONObject(cardsArray.getString(i));
                MyCardDetailsDto cardDetailsDto = new MyCardDetailsDto();
                cardDetailsDto.setCardId(obj.getString("cardId"));
                cardDetailsDto.setCardAmount(obj.getString("cardAmount"));
                // designUrlEng is set only when the key is present and not JSON null, otherwise
                // the DTO keeps its default.
                if(!obj.isNull("designUrlEng")){
                    cardDetailsDto.setDesignUrlEng(obj.getString("designUrlEng"));
                }
                cardDetailsDto.setBarCode(obj.getString("barCode"));
                cardDetailsDto.setNoOfCard(i + 1);
                myCardDetailsDtoList.add(cardDetailsDto);
            }

            // Setting the adapter again makes the pager rebuild its pages from the refilled list,
            // and viewPagerPageChange then installs a fresh page-change listener.
            viewPager.setAdapter(myCardViewPagerAdapter);
            myCardViewPagerAdapter.notifyDataSetChanged();
            viewPagerPageChange();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On each page selection, loads that card's design image through Volley and applies it to the
     * card view and, blurred, to cardBackground. Each call replaces any listener set before.
     */
    private void viewPagerPageChange() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float v, int i1) {

            }
            @Override
            public void onPageSelected(int posi) {
                // Final copy of the position for use inside the anonymous image listener.
                final int position = posi;
                // A design URL equal to the text "null" or to the empty string loads nothing,
                // leaving both backgrounds as they were.
                if(!myCardDetailsDtoList.get(posi).getDesignUrlEng().equals(null) && !myCardDetailsDtoList.get(position).getDesignUrlEng().equals("null")
                        && !"".equals(myCardDetailsDtoList.get(position).getDesignUrlEng())){
                    // The stored value is a path appended to SERVER_URL and "/interlandpay/", e.g.
                    // "cards/a.png" gives SERVER_URL + "/interlandpay/cards/a.png".
                    mImageLoader.get(AlfarisPocketDto.SERVER_URL + "/interlandpay/" + myCardDetailsDtoList.get(position).getDesignUrlEng(),
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    // Volley's ImageLoader can call back with no bitmap before the
                                    // download finishes; only a real bitmap is applied.
                                    if (response.getBitmap() != null) {
                                        // The page is found by a tag equal to its Integer
                                        // position, so the pager adapter must tag each page that
                                        // way. A page the pager has dropped meanwhile is not found.
                                        View page = viewPager.findViewWithTag(position);
                                        if (page != null) {
                                            CardView cardView = page.findViewById(R.id.cardview);
                                            cardView.setBackgroundDrawable(new BitmapDrawable(response.getBitmap()));
                                        }

                                        // Blurred copy of the card design as the screen background
                                        Bitmap bitmap = response.getBitmap();
                                        // Blurred from the same downloaded bitmap; this changes
                                        // only this view, not the static placeholder drawable.
                                        bitmap = BlurBuilder.blur(getContext(), bitmap);
                                        BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                                        cardBackground.setBackgroundDrawable(bmpDrawable);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
