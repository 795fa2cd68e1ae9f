/*
 * Loads the merchants that sell gift cards and shows their logos in a two-column grid.
 * onCreateView builds MerchantLogoAdapter over merchantDetailsDtos, registers this fragment as the
 * merchant-details listener, and starts request 6 on a background thread behind a progress dialog.
 * getMerchantDetails takes the JSON reply, moves to the UI thread and parses it into that same
 * list, so the adapter only needs notifyDataSetChanged. The transfer and payment callbacks of the
 * interface do nothing here.
 */
package com.torneza.giftcard.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.MerchantLogoAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MerchantDetailsDto;
import com.torneza.giftcard.events.MerchantDetailsEventDispatcher;
import com.torneza.giftcard.events.MerchantDetailsInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchants that sell gift cards (case 6); tapping one opens CardTypeSelectActivity through
 * MerchantLogoAdapter.
 */
public class BuyCardFragment extends Fragment implements MerchantDetailsInterface {

    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    RecyclerView merchantRecyclerView;
    TextView txtNoMerchant;
    /**
     * The adapter shares this list by reference; parsing clears and refills it in place and never
     * replaces it, so the adapter sees each change.
     */
    List<MerchantDetailsDto> merchantDetailsDtos = new ArrayList<>();
    MerchantLogoAdapter merchantLogoAdapter;

    public BuyCardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_card, container, false);
        merchantRecyclerView = (RecyclerView) view.findViewById(R.id.merchant_recycler_view);
        txtNoMerchant = (TextView) view.findViewById(R.id.no_merchant);
        httpObj = new HttpServerDelegate(getActivity());
        merchantLogoAdapter = new MerchantLogoAdapter(getActivity(), merchantDetailsDtos);
        merchantRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        merchantRecyclerView.setAdapter(merchantLogoAdapter);

        // The listener is set before the request thread starts, so the reply already has a
        // receiver.
        new MerchantDetailsEventDispatcher().setListener(this);
        // When offline, only an alert appears: no progress dialog and no request, so the grid
        // stays empty.
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            cShowProgress.showProgress(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(6);
                }
            }).start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
        return view;
    }

    @Override
    public void getMerchantDetails(final String data) {
        // If the fragment is no longer attached, the reply is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMerchantDetailsJSONParse(data);
                }
            });
        }
    }

    @Override
    public void getMerchantTranferDetails(String data) {
    }

    @Override
    public void getMerchantPaymentDetails(String data) {
    }

    public void getMerchantDetailsJSONParse(String json) {
        try {
            // The progress dialog is hidden before parsing, so it closes even when the reply is
            // malformed.
            cShowProgress.hideProgress();
            // Clearing up front means a failed status or unreadable reply ends with an empty grid
            // rather than the previous rows.
            merchantDetailsDtos.clear();
            JSONObject jsonObject = new JSONObject(json);
            // The status is compared ignoring case; any other value shows the server's "message"
            // instead.
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                JSONArray jArray = jsonObject.getJSONArray("Data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    MerchantDetailsDto merchantDetailsDto = new MerchantDetailsDto();
                    // A row missing any of these four keys throws and stops the loop; rows added
                    // before it stay and are still shown by the refresh below.
                    merchantDetailsDto.setMerchantId(obj.getString("merchantId"));
                    merchantDetailsDto.setMerchantNameEng(obj.getString("merchantNameEng"));
                    merchantDetailsDto.setMerchantLogo(obj.getString("merchantLogo"));
                    merchantDetailsDto.setCardGroup(obj.getString("cardGroup"));
                    merchantDetailsDtos.add(merchantDetailsDto);
                }
            } else {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), jsonObject.getString("message"), true);
            }
            // The empty-list text appears both for a failed status and for a successful reply with
            // an empty "Data" array.
            txtNoMerchant.setVisibility(merchantDetailsDtos.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try so the grid also refreshes after a parsing exception.
        merchantLogoAdapter.notifyDataSetChanged();
    }
}
