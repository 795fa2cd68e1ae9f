/*
 * Shows the consumer wallet: the stored user name, the wallet balance and a paged list of card
 * transactions. Requests go out through HttpServerDelegate.connectServer on new background
 * threads, using code 34 for the balance and code 38 with an offset and a page size for
 * transactions. Replies come back through listeners registered with event dispatchers: this
 * fragment itself for transactions, and an anonymous ConsumerDashboardInterface for the balance.
 * Each listener hops to the UI thread before parsing the JSON, and the parse step hides the
 * progress indicator that was shown before the request.
 */
package com.torneza.giftcard.views.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.CardTransactionDetailsAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CardTransactionDetailsDto;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.events.ConsumerDashboardEventDispacher;
import com.torneza.giftcard.events.ConsumerDashboardInterface;
import com.torneza.giftcard.events.ConsumerWalletEventDispatcher;
import com.torneza.giftcard.events.ConsumerWalletInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConsumerWalletInterface and registers itself with ConsumerWalletEventDispatcher in
 * onCreateView, which routes transaction replies to getTransactionDetails.
 */
public class ConsumerWallet extends Fragment implements ConsumerWalletInterface {
    RecyclerView transactionRecyclerView;
    CardTransactionDetailsAdapter cardTransactionDetailsAdapter;
    ImageView imgvNoTran, imgReloadBalance, imgBackButton;
    TextView txtBalance, txtLoadMore, txtUserName;
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * start is the paging offset and nextTen the page size, by which refreshContent steps start.
     * For example, after two "load more" taps the request is (20, 10).
     */
    int start = 0;
    int nextTen = 10;
    /**
     * The same list object is handed to the adapter below; parsed rows are appended to it before
     * the adapter is notified, and a reset clears it.
     */
    List<CardTransactionDetailsDto> cardTransactionDetailsDtos = new ArrayList<>();
    public static final String MyPREFERENCES = "MyPrefs";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_consumer_wallet, container, false);

        transactionRecyclerView = view.findViewById(R.id.transaction_details);

        BackArrowDisplayDispatcher.showBackArrow(false);
        imgvNoTran = view.findViewById(R.id.imgNoTanscn);
        imgReloadBalance = view.findViewById(R.id.reload_balance);
        txtBalance = view.findViewById(R.id.walletbalance);
        imgBackButton = view.findViewById(R.id.back_arrow);

        imgvNoTran.setVisibility(View.GONE);
        httpObj = new HttpServerDelegate(getActivity());

        // Event registrations
        new ConsumerWalletEventDispatcher().setListener(this);

        cardTransactionDetailsAdapter = new CardTransactionDetailsAdapter(getActivity(), cardTransactionDetailsDtos, getLayoutInflater(), "consumer");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        transactionRecyclerView.setLayoutManager(layoutManager);
        transactionRecyclerView.setAdapter(cardTransactionDetailsAdapter);

        txtLoadMore = view.findViewById(R.id.txt_load_more);

        txtUserName = view.findViewById(R.id.userName);

        // The user name is read from the private "MyPrefs" file, with an empty default when the
        // key is absent.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        txtUserName.setText(sharedpreferences.getString("user_name", ""));

        txtLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshContent(false);
            }
        });

        imgReloadBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                } else {
                    alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
                }

            }
        });


        // Resets the offset to 0 and clears the list, then requests the first page of nextTen
        // rows.
        refreshContent(true);

        // The initial balance request shows no progress indicator, unlike the reload tap below,
        // but its reply still calls hideProgress.
        if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(34, new Object[0]);
                }
            }).start();
        } else {
            alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
        }

        // The balance reply may arrive off the UI thread, so it is posted with runOnUiThread; if
        // the fragment is detached, getActivity is null and the reply is dropped.
        new ConsumerDashboardEventDispacher().setListener(new ConsumerDashboardInterface() {

            @Override
            public void getWalletBalance(final String myWalletResp) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyWalletBalanceResp(myWalletResp);
                        }
                    });
                }
            }
        });

        // setOnClickListener replaces the listener set earlier on this view, so this one handles
        // reload taps: it shows progress and repeats the code 34 balance request.
        imgReloadBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                    cShowProgress.showProgress(getActivity());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            httpObj.connectServer(34, new Object[0]);
                        }
                    }).start();
                } else {
                    alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                }
            }
        });

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });


        return view;
    }

    /**
     * Hides progress, then updates the balance only when "status" equals "success" ignoring case;
     * for example, wallet "250.00" displays as "SAR 250.00". Any other status, or a JSON error,
     * leaves the previous text in place.
     */
    private void getMyWalletBalanceResp(String response) {
        cShowProgress.hideProgress();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                txtBalance.setText("SAR " + jsonObject.getString("wallet"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isReset the offset returns to 0 and the list is cleared; otherwise the offset advances
     * by one page, for example from 0 to 10, before the request. Progress is shown first so that
     * the parse step can hide it.
     */
    private void refreshContent(boolean isReset) {

        if (isReset) {
            start = 0;
            cardTransactionDetailsDtos.clear();
        } else {
            start += nextTen;
        }

        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            cShowProgress.showProgress(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {

                    httpObj.connectServer(38, start, nextTen);
                }
            }).start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
    }

    /**
     * Called by the dispatcher with the raw code 38 reply. Parsing is posted to the UI thread
     * because it touches views, and it is skipped when the fragment is detached.
     */
    @Override
    public void getTransactionDetails(final String transactionDetailsRes) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTransactionDetailsJSONParse(transactionDetailsRes);
                }
            });
        }
    }

    /**
     * Hides progress first, so the indicator clears even if parsing fails. An empty "Data" array
     * shows the no-transactions image and leaves the load-more visibility as it was.
     */
    private void getTransactionDetailsJSONParse(String transactionDetailsRes) {
        try {
            cShowProgress.hideProgress();
            JSONObject json = new JSONObject(transactionDetailsRes);
            JSONArray transactionsArray = json.getJSONArray("Data");

            if (transactionsArray.length() == 0) {
                imgvNoTran.setVisibility(View.VISIBLE);
            } else {
                for (int i = 0; i < transactionsArray.length(); i++) {
                    // Each element is read as a string and parsed again. getString on any missing
                    // key other than sender throws, and the catch below ends this page at that
                    // row.
                    JSONObject jsonObject = new JSONObject(transactionsArray.getString(i));
                    CardTransactionDetailsDto cardTransactionDetailsDto = new CardTransactionDetailsDto();
                    cardTransactionDetailsDto.setReceiver("receiver");
                    cardTransactionDetailsDto.setTransRef("transRef");
                    cardTransactionDetailsDto.setDate(jsonObject.getString("transDate"));
                    cardTransactionDetailsDto.setAmount(jsonObject.getString("purchaseAmt"));
                    cardTransactionDetailsDto.setDescriptionEng(jsonObject.getString("transDetailsEng"));
                    cardTransactionDetailsDto.setDescriptionArb(jsonObject.getString("transDetailsArb"));
                    cardTransactionDetailsDto.setTransactionMode(jsonObject.getString("transactionMode"));
                    cardTransactionDetailsDto.setReceiver(jsonObject.getString("receiver"));
                    cardTransactionDetailsDto.setConsumerName(jsonObject.getString("consumerName"));
                    cardTransactionDetailsDto.setTransRef(jsonObject.getString("transRef"));
                    // sender is optional; when it is absent, a single space is stored.
                    if(jsonObject.has("sender")){
                        cardTransactionDetailsDto.setSender(jsonObject.getString("sender"));
                    }else{
                        cardTransactionDetailsDto.setSender(" ");
                    }

                    cardTransactionDetailsDtos.add(cardTransactionDetailsDto);
                }
                // The new rows were appended to the shared list, so notifying the adapter redraws
                // it with every page loaded so far.
                transactionRecyclerView.setAdapter(cardTransactionDetailsAdapter);
                cardTransactionDetailsAdapter.notifyDataSetChanged();


                // A page shorter than nextTen marks the end. For example, 7 rows hides the
                // load-more text, while exactly 10 rows keeps it visible even if nothing follows.
                if (transactionsArray.length() < nextTen) {
                    txtLoadMore.setVisibility(View.GONE);

                } else {

                    txtLoadMore.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
