/*
 * Shows the consumer's gift cards in a horizontal strip and, below it, the transactions of one
 * card. onCreateView wires both lists to adapters over shared list fields, registers anonymous
 * listeners for the card and transaction replies, and starts request 3. getMyCardDetailsJSONParse
 * fills the cards, stores their count in AlfarisPocketDto.NO_OF_Card and requests the first card's
 * transactions. Tapping a card sends request 4 for that card id. Each transaction reply replaces
 * the lower list, so it shows the rows of the card loaded most recently.
 */
package com.torneza.giftcard.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.CardTransactionDetailsAdapter;
import com.torneza.giftcard.adapters.MyCardRecyclerViewAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CardTransactionDetailsDto;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.events.CardTransactionDetailsEventDispatcher;
import com.torneza.giftcard.events.CardTransactionDetailsInterface;
import com.torneza.giftcard.events.MyCardDetailsEventDispatcher;
import com.torneza.giftcard.events.MyCardDetailsInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The consumer's cards (case 3) in a horizontal strip; tapping a card lists its transactions
 * (case 4) below.
 */
public class MyGiftCardFragment extends Fragment {

    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    RecyclerView cardRecyclerView, transactionRecyclerView;
    TextView txtCardTitle, txtNoTransaction;
    /**
     * Both lists are shared with their adapters by reference; the parsers clear and refill them in
     * place rather than replacing them.
     */
    List<MyCardDetailsDto> myCardDetailsDtoList = new ArrayList<>();
    List<CardTransactionDetailsDto> cardTransactionDetailsDtos = new ArrayList<>();
    MyCardRecyclerViewAdapter myCardRecyclerViewAdapter;
    CardTransactionDetailsAdapter cardTransactionDetailsAdapter;

    public MyGiftCardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_gift_card, container, false);
        cardRecyclerView = (RecyclerView) view.findViewById(R.id.my_card_recycler_view);
        transactionRecyclerView = (RecyclerView) view.findViewById(R.id.card_transaction_recycler_view);
        txtCardTitle = (TextView) view.findViewById(R.id.card_transaction_title);
        txtNoTransaction = (TextView) view.findViewById(R.id.no_transaction);
        httpObj = new HttpServerDelegate(getActivity());

        myCardRecyclerViewAdapter = new MyCardRecyclerViewAdapter(getActivity(), myCardDetailsDtoList);
        // Cards scroll horizontally in their normal order (not reversed).
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        cardRecyclerView.setAdapter(myCardRecyclerViewAdapter);
        // The adapter sets no click listener, so each card view gets one when it is attached.
        cardRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Recycled views pass through this again on each attach; setOnClickListener keeps
                // only one listener, so a view never gets duplicate handlers.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getChildAdapterPosition gives NO_POSITION for a view whose position is
                        // not yet known after a data change, and such taps are ignored.
                        int position = cardRecyclerView.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            getCardTransactions(myCardDetailsDtoList.get(position).getCardId());
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });

        cardTransactionDetailsAdapter = new CardTransactionDetailsAdapter(getActivity(), cardTransactionDetailsDtos, getLayoutInflater(), "consumer");
        transactionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        transactionRecyclerView.setAdapter(cardTransactionDetailsAdapter);

        // Both listeners move to the UI thread before touching views and drop the reply if the
        // fragment has been detached.
        new MyCardDetailsEventDispatcher().setListener(new MyCardDetailsInterface() {
            @Override
            public void getMyCardDetails(final String data) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyCardDetailsJSONParse(data);
                        }
                    });
                }
            }
        });
        new CardTransactionDetailsEventDispatcher().setListener(new CardTransactionDetailsInterface() {
            @Override
            public void getCardTransactionDetails(final String data) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCardTransactionJSONParse(data);
                        }
                    });
                }
            }
        });

        // When offline, only an alert appears and no request is made, so both lists stay empty.
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            cShowProgress.showProgress(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(3);
                }
            }).start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
        return view;
    }

    /**
     * Reads "Data" as DashboardFragment does, replacing the list, and opens the first card's
     * transactions.
     */
    public void getMyCardDetailsJSONParse(String json) {
        try {
            // The progress dialog from request 3 is hidden first, so it closes even if parsing
            // fails.
            cShowProgress.hideProgress();
            // "status" is not checked here; a reply without "Data" throws before the list is
            // cleared, so the previous cards stay on screen.
            JSONArray jArray = new JSONObject(json).getJSONArray("Data");
            // The count is stored before the rows are read, so it reflects the array length even
            // if a later row fails to parse.
            AlfarisPocketDto.NO_OF_Card = jArray.length();
            myCardDetailsDtoList.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                MyCardDetailsDto cardDetailsDto = new MyCardDetailsDto();
                cardDetailsDto.setCardId(obj.getString("cardId"));
                cardDetailsDto.setCardAmount(obj.getString("cardAmount"));
                cardDetailsDto.setDesignUrlEng(obj.getString("designUrlEng"));
                cardDetailsDto.setBarCode(obj.getString("barCode"));
                // Each card's 1-based position: the first card gets 1 and the third gets 3.
                cardDetailsDto.setNoOfCard(i + 1);
                myCardDetailsDtoList.add(cardDetailsDto);
            }
            myCardRecyclerViewAdapter.notifyDataSetChanged();
            // With no cards, the title shows the no-card text and the transaction list is not
            // touched; otherwise the first card's transactions load without a tap.
            if (myCardDetailsDtoList.isEmpty()) {
                txtCardTitle.setText(AlfarisPocketDto.LANG_CODE == 0 ? R.string.no_gift_card_eng : R.string.no_gift_card_arb);
            } else {
                getCardTransactions(myCardDetailsDtoList.get(0).getCardId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCardTransactions(final String cardId) {
        // The title names the card before the network check, so it changes even when offline.
        txtCardTitle.setText(getString(R.string.screens_card_transactions, cardId));
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            // Each card request shows the dialog again; getCardTransactionJSONParse hides it.
            cShowProgress.showProgress(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(4, cardId);
                }
            }).start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
    }

    /**
     * Rows are read as ConsumerWallet reads case 38; "sender" is optional.
     */
    public void getCardTransactionJSONParse(String json) {
        try {
            cShowProgress.hideProgress();
            // Cleared before parsing, so a failed status or unreadable reply does not leave the
            // previous card's rows under the new title.
            cardTransactionDetailsDtos.clear();
            JSONObject jsonObject = new JSONObject(json);
            // Only a "success" status, compared ignoring case, reads rows; any other value shows
            // the server's "message".
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                JSONArray jArray = jsonObject.getJSONArray("Data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    CardTransactionDetailsDto dto = new CardTransactionDetailsDto();
                    dto.setDate(obj.getString("transDate"));
                    dto.setAmount(obj.getString("purchaseAmt"));
                    dto.setDescriptionEng(obj.getString("transDetailsEng"));
                    dto.setDescriptionArb(obj.getString("transDetailsArb"));
                    dto.setTransactionMode(obj.getString("transactionMode"));
                    dto.setReceiver(obj.getString("receiver"));
                    dto.setConsumerName(obj.getString("consumerName"));
                    dto.setTransRef(obj.getString("transRef"));
                    // A row without "sender" stores a single space, while any other missing key
                    // throws and stops the loop.
                    dto.setSender(obj.has("sender") ? obj.getString("sender") : " ");
                    cardTransactionDetailsDtos.add(dto);
                }
            } else {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), jsonObject.getString("message"), true);
            }
            // The empty text appears after a failed status or an empty "Data" array; it is not
            // updated when parsing throws.
            txtNoTransaction.setVisibility(cardTransactionDetailsDtos.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try so the list also refreshes after an exception and still shows any
        // rows parsed before it.
        cardTransactionDetailsAdapter.notifyDataSetChanged();
    }
}
