/*
 * Shows a merchant's wallet balance and a paged list of transactions. onCreateView finds the views
 * and builds the adapter over the row list. It loads the stored user name and starts two requests
 * on background threads: the first page (code 14) and the balance (code 24). refreshContent keeps
 * the page offset and sends the page request. Listeners registered on dispatcher instances receive
 * the replies and move onto the UI thread, where the parsers append rows or set the balance text.
 * The progress spinner is shown before a request and hidden when a parser runs.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.CardTransactionDetailsAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CardTransactionDetailsDto;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.events.CardTransactionDetailsEventDispatcher;
import com.torneza.giftcard.events.CardTransactionDetailsInterface;
import com.torneza.giftcard.events.MerchantDetailsEventDispatcher;
import com.torneza.giftcard.events.MerchantDetailsInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantTransaction extends Fragment {
    RecyclerView transactionRecyclerView;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * The list given to the adapter. It is cleared on a reset and appended to by the parser, which
     * then notifies the adapter.
     */
    List<CardTransactionDetailsDto> cardTransactionDetailsDtos = new ArrayList<>();
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    CardTransactionDetailsAdapter cardTransactionDetailsAdapter;
    TextView txtLoadMore, txtBalance, txtUserName;
    /**
     * Page size sent as the count with each request. The offset step and the short-page check in
     * the parser use a literal 10, not this field.
     */
    int nextTen = 10;
    ImageView imgvNoTran, imgReloadBalance;
    /**
     * Offset of the last page requested. It is 0 after a reset and grows by 10 for each load-more
     * tap, so the third page is requested at 20.
     */
    int start = 0;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Static, and replaced each time the view is created. The background threads call the object
     * held at the moment they run.
     */
    public static HttpServerDelegate httpObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_merchant_transaction, container, false);
        transactionRecyclerView = view.findViewById(R.id.transaction_details);
        BackArrowDisplayDispatcher.showBackArrow(false);
        imgvNoTran = view.findViewById(R.id.imgNoTanscn);
        imgReloadBalance = view.findViewById(R.id.reload_balance);
        txtBalance = view.findViewById(R.id.walletbalance);
        // Stays hidden until a reply comes back empty while no rows are listed.
        imgvNoTran.setVisibility(View.GONE);

        httpObj = new HttpServerDelegate(getActivity());
        cardTransactionDetailsAdapter = new CardTransactionDetailsAdapter(getActivity(), cardTransactionDetailsDtos, getLayoutInflater(), "merchant");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        transactionRecyclerView.setLayoutManager(mLayoutManager);
        transactionRecyclerView.setAdapter(cardTransactionDetailsAdapter);
        txtLoadMore = view.findViewById(R.id.txt_load_more);
        txtUserName = view.findViewById(R.id.userName);
        // Falls back to an empty name when "user_name" was never stored under these preferences.
        SharedPreferences pref = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        txtUserName.setText(pref.getString("user_name", ""));

        txtLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves start forward by 10 before asking for the next page. Rows already listed
                // are kept.
                refreshContent(false);
            }
        });

        imgReloadBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
                    // setMerchantTransferDetails hides this spinner when the transfer reply is
                    // delivered to it.
                    cShowProgress.showProgress(getActivity());

                    // The request runs off the main thread because Android does not allow network
                    // calls on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            httpObj.connectServer(24, new Object[0]);
                        }
                    }).start();

                } else {
                    alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
                }
            }
        });

        // A reset clears the list and offset, so a recreated view does not show rows twice.
        refreshContent(true);

        // The balance is fetched at start without showing the spinner. setMerchantTransferDetails
        // still calls hideProgress when its reply arrives.
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {

            new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(24, new Object[0]);
                }
            }).start();

        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }

        // Callbacks may arrive off the UI thread, so each one posts its work through
        // runOnUiThread. The getActivity check skips the work once the fragment is detached.
        new MerchantDetailsEventDispatcher().setListener(new MerchantDetailsInterface() {
            @Override
            public void getMerchantTranferDetails(final String merchantTransrDetailsRes) {

                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setMerchantTransferDetails(merchantTransrDetailsRes);
                        }
                    });
                }
            }

            @Override
            public void getMerchantPaymentDetails(final String merchantPaymentDetailsRes) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void getMerchantDetails(final String merchantDetailsRes) {
            }
        });

        return view;
    }


    /**
     * Picks the offset, sends one page request when a network is available, and registers the
     * listener that parses the reply. A reset starts again at offset 0 with an empty list.
     */
    private void refreshContent(boolean reset) {
        if (reset) {
            start = 0;
            cardTransactionDetailsDtos.clear();
        } else {
            start += 10;
        }

        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            cShowProgress.showProgress(getActivity());
            // Copied into a final local so the runnable sends the offset of this tap, even if
            // start changes before the thread runs.
            final int offset = start;

            new Thread(new Runnable() {
                public void run() {
                    // The background thread sends the offset taken at the tap and the nextTen
                    // field as offset and count with request code 14.
                    httpObj.connectServer(14, new Object[]{offset, nextTen});
                }
            }).start();

        } else {
            // No request went out, so the next tap asks for the same page again.
            if (!reset) start -= 10;
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }

        // A new listener is registered on each call, after the request thread has started.
        new CardTransactionDetailsEventDispatcher().setListener(new CardTransactionDetailsInterface() {
            @Override
            public void getCardTransactionDetails(final String cardTransactionDetailsRes) {
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            getMyCardTransactionDetailsJSONParse(cardTransactionDetailsRes);
                        }
                    });
                }
            }

        });
    }

    /**
     * Turns one page reply into rows on the UI thread. It appends them to the shared list,
     * refreshes the adapter and decides whether "load more" stays visible.
     */
    public void getMyCardTransactionDetailsJSONParse(String getMyCardTransactionDetailsRes) {
        JSONArray dataResultArray;
        JSONObject getMyCardTransactionDetailsJson;
        try {
            // The spinner is hidden before parsing, so a reply that fails to parse does not leave
            // it on screen.
            cShowProgress.hideProgress();
            getMyCardTransactionDetailsJson = new JSONObject(getMyCardTransactionDetailsRes);
            // The reply must be an object holding a "Data" array. Otherwise the exception is
            // caught below and the list stays as it was.
            dataResultArray = getMyCardTransactionDetailsJson.getJSONArray("Data");

            // An empty page shows the no-transactions image only when no rows are listed, and
            // hides "load more".
            if (dataResultArray.length() == 0) {
                if (cardTransactionDetailsDtos.isEmpty())
                    imgvNoTran.setVisibility(View.VISIBLE);
                txtLoadMore.setVisibility(View.GONE);

            } else {

                JSONObject transactionJson;
                for (int i = 0; i < dataResultArray.length(); i++) {
                    // getTransactionRow throws on a missing key, and the catch at the end ends
                    // the loop. Rows added before that stay in the list, but the adapter is not
                    // notified.
                    transactionJson = new JSONObject(dataResultArray.getString(i));
                    CardTransactionDetailsDto cardTransactionDetailsDto = getTransactionRow(transactionJson);
                    cardTransactionDetailsDtos.add(cardTransactionDetailsDto);

                }
                // Sets the same adapter again, then notifies it so the appended rows are drawn.
                transactionRecyclerView.setAdapter(cardTransactionDetailsAdapter);
                cardTransactionDetailsAdapter.notifyDataSetChanged();
                // A full page may mean more rows exist. For example, 10 rows keep "load more"
                // visible and 7 rows hide it. If exactly 10 rows were the last of them, the next
                // tap gets an empty page and hides the link then.
                if (dataResultArray.length() < 10) {
                    txtLoadMore.setVisibility(View.GONE);
                } else {
                    txtLoadMore.setVisibility(View.VISIBLE);
                }


            }
        } catch (Exception e) {
            // Every failure is printed and swallowed, so the views keep their previous state.
            e.printStackTrace();
        }
    }

    /** One row of a transactions reply: case 14 here, case 16 for the transactions of one sweep. */
    public static CardTransactionDetailsDto getTransactionRow(JSONObject transactionJson) throws JSONException {
        // Each getString below throws on a missing key.
        CardTransactionDetailsDto cardTransactionDetailsDto = new CardTransactionDetailsDto();
        cardTransactionDetailsDto.setDate(transactionJson.getString("transDate"));
        cardTransactionDetailsDto.setAmount(transactionJson.getString("purchaseAmt"));
        cardTransactionDetailsDto.setDescriptionEng(transactionJson.getString("transDetailsEng"));
        cardTransactionDetailsDto.setDescriptionArb(transactionJson.getString("transDetailsArb"));
        cardTransactionDetailsDto.setTransactionMode(transactionJson.getString("transactionMode"));
        cardTransactionDetailsDto.setCommission(transactionJson.getString("commission"));
        cardTransactionDetailsDto.setConsumerName(transactionJson.getString("consumerName"));
        // "sender" is optional. When it is absent, the row gets a single space instead.
        if (transactionJson.has("sender")) {
            cardTransactionDetailsDto.setSender(transactionJson.getString("sender"));
        } else {
            cardTransactionDetailsDto.setSender(" ");
        }
        return cardTransactionDetailsDto;
    }

    /**
     * Parses the balance reply on the UI thread and writes it into the balance text.
     */
    private void setMerchantTransferDetails(String merchantTransferRes) {
        cShowProgress.hideProgress();

        try {
            JSONObject transferDetailJsonObject = new JSONObject(merchantTransferRes);
            // The amount string is shown as it arrives after the currency prefix, so "150.00"
            // becomes "SAR 150.00". A missing "amount" key leaves the old text in place.
            txtBalance.setText("SAR " + transferDetailJsonObject.getString("amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
