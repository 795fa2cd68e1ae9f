/*
 * Pages through the sweep records returned by the server and can show, in place of them, the
 * transactions one sweep covered. refreshContent keeps an offset start and a pageSize: the first
 * load asks for 5 rows from offset 0, and each "load more" asks for 10 more. It sends them as
 * request 15 on a worker thread, and the reply comes through a listener that moves to the UI
 * thread. There getSweepTransactionDetailsJSONParse appends the rows and decides whether "load
 * more" shows. Static fields hold the recycler view, the load-more label and the server delegate,
 * so the static showSweepTransactions can swap in a transaction adapter and fetch request 16.
 */
package com.torneza.giftcard.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.CardTransactionDetailsAdapter;
import com.torneza.giftcard.adapters.SweepTransactionDetailsAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CardTransactionDetailsDto;
import com.torneza.giftcard.dto.SweepTransactionDetailsDto;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.events.CardTransactionDetailsEventDispatcher;
import com.torneza.giftcard.events.CardTransactionDetailsInterface;
import com.torneza.giftcard.events.SweepTransactionEventDispatcher;
import com.torneza.giftcard.events.SweepTransactionInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantSweepTransaction extends Fragment implements AppBarLayout.OnOffsetChangedListener{

    /**
     * Static so that showSweepTransactions can send request 16; each onCreateView replaces it.
     */
    static HttpServerDelegate httpObj = null;
    SweepTransactionDetailsAdapter sweepTransactionDetailsAdapter;
    static RecyclerView sweepTransactionRecyclerView;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Grows page by page and is cleared only when a reload starts.
     */
    List<SweepTransactionDetailsDto> sweepTransactionDetailsDtoList = new ArrayList<>();
    /**
     * With start, describes the page being requested: the first load is offset 0 with size 5 (rows
     * 0 to 4), then offset 5 with size 10 (rows 5 to 14), then offset 15 (rows 15 to 24).
     */
    int pageSize = 0;
    int start = 0;
    AppBarLayout appBarLayout;
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    static TextView txtLoadMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_merchant_sweep_transaction, container, false);
        BackArrowDisplayDispatcher.showBackArrow(false);
        sweepTransactionRecyclerView = (RecyclerView) view.findViewById(R.id.sweep_transaction_details);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        httpObj = new HttpServerDelegate(getActivity());
        sweepTransactionDetailsAdapter = new SweepTransactionDetailsAdapter(getActivity(), sweepTransactionDetailsDtoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        sweepTransactionRecyclerView.setLayoutManager(layoutManager);
        sweepTransactionRecyclerView.setAdapter(sweepTransactionDetailsAdapter);

        txtLoadMore = (TextView) view.findViewById(R.id.txt_load_more);
        txtLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden on tap so the same page is not requested twice. The parser shows it again
                // only after a full page; refreshContent shows it when offline.
                txtLoadMore.setVisibility(View.GONE);
                refreshContent(false);
            }
        });
        // First load, which resets the offset and the list.
        refreshContent(true);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * A load moves start by 5 after the first short page and by 10 after that, so the offsets stay
     * contiguous: 0, then 5, then 15. isLoad is captured by the listener so the parser knows which
     * page size marks a full page.
     */
    private void refreshContent(final boolean isLoad){

        if(isLoad){
            pageSize = 5;
            start = 0;
            sweepTransactionDetailsDtoList.clear();
        } else{
            pageSize = 10;
            if(start == 0){
                start = start + 5;
            } else{
                start = start + 10;
            }
        }
        try {
            if(AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
                cShowProgress.showProgress(getActivity());
                // The thread reads start and pageSize when it runs, not when it is created.
                new Thread(new Runnable() {
                    public void run() {
                        // 15: sweep transaction list
                        httpObj.connectServer(15,
                                new Object[] { start, pageSize });
                    }
                }).start();
            } else {
                // No request went out: the offset goes back and "load more" shows again for the
                // same page.
                if(!isLoad){
                    // Steps back by the amount just added: 5 becomes 0 and 15 becomes 5.
                    start = start == 5 ? 0 : start - 10;
                    txtLoadMore.setVisibility(View.VISIBLE);
                }
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
            }
            // The listener is registered even when offline, so each call replaces or adds a
            // listener bound to that call's isLoad.
            new SweepTransactionEventDispatcher().setListener(new SweepTransactionInterface() {
                @Override
                public void getSweepTransaction(final String sweepTransactionRes) {
                    // A reply that arrives after the fragment is detached is dropped.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getSweepTransactionDetailsJSONParse(sweepTransactionRes, isLoad);
                            }
                        });
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rows are appended; a reload clears the list first. The reply must be an object with a
     * "Data" array, and a missing field throws before the load-more visibility is updated.
     */
    public void getSweepTransactionDetailsJSONParse(String sweepTransactionRes, boolean isLoad){
        try {
            cShowProgress.hideProgress();
            JSONObject jsonObject = new JSONObject(sweepTransactionRes);

            JSONArray jsonArray = jsonObject.getJSONArray("Data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
                SweepTransactionDetailsDto sweepTransactionDetailsDto = new SweepTransactionDetailsDto();
                sweepTransactionDetailsDto.setSweepDate(jsonObj.getString("sweepDate"));
                sweepTransactionDetailsDto.setSweepAmount(jsonObj.getString("sweepAmount"));
                sweepTransactionDetailsDto.setTransactionDes(jsonObj.getString("trnDcr"));
                sweepTransactionDetailsDto.setNumberOfTransaction(jsonObj.getString("noOfTransactions"));
                sweepTransactionDetailsDto.setCharges(jsonObj.getString("charges"));
                sweepTransactionDetailsDto.setDiscount(jsonObj.getString("offersDiscounts"));
                sweepTransactionDetailsDtoList.add(sweepTransactionDetailsDto);
            }
            sweepTransactionRecyclerView.setAdapter(sweepTransactionDetailsAdapter);
            sweepTransactionDetailsAdapter.notifyDataSetChanged();
            // A full page means more rows may follow, so the label shows; a short page hides it.
            // For example, a reload returning 5 rows shows it, while a load-more returning 7 rows
            // hides it.
            if((jsonArray.length() < 10 && !isLoad) || (jsonArray.length() < 5 && isLoad)){
                txtLoadMore.setVisibility(View.GONE);
            } else{
                txtLoadMore.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists, in place of the sweeps, the transactions the chosen sweep covered: case 16 with its
     * date, as many rows as it counts, from offset 0. Acts on the views of the last created screen.
     */
    public static void showSweepTransactions(final Context context, final SweepTransactionDetailsDto dto) {
        // The adapter is built on this list, and the listener fills it in place once the reply
        // arrives.
        final List<CardTransactionDetailsDto> rows = new ArrayList<>();
        final CardTransactionDetailsAdapter adapter = new CardTransactionDetailsAdapter(context, rows, LayoutInflater.from(context), "merchant");
        // Only the adapter is swapped, so sweepTransactionDetailsDtoList keeps the sweep rows
        // until the next reload.
        sweepTransactionRecyclerView.setAdapter(adapter);
        txtLoadMore.setVisibility(View.GONE);
        // Progress is shown without a network check; it is hidden only when a reply reaches the
        // listener.
        CShowProgress.getInstance().showProgress(context);
        // The listener is set before the request thread starts, so the reply cannot arrive before
        // a listener exists.
        new CardTransactionDetailsEventDispatcher().setListener(new CardTransactionDetailsInterface() {
            @Override
            public void getCardTransactionDetails(final String res) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            CShowProgress.getInstance().hideProgress();
                            JSONArray jsonArray = new JSONObject(res).getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                rows.add(MerchantTransaction.getTransactionRow(jsonArray.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        new Thread(new Runnable() {
            public void run() {
                // 16: transactions of one sweep date (transDate, nextCount, startCount)
                httpObj.connectServer(16, dto.getSweepDate(), dto.getNumberOfTransaction(), 0);
            }
        }).start();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }
}
