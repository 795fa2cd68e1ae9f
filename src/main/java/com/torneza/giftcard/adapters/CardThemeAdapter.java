package com.torneza.giftcard.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CardThemeDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.views.activity.CardTypeSelectActivity;

import java.util.Collections;
import java.util.List;

/**
 * Shows card themes as a single-select list; picking a theme asks the hosting activity to load
 * designs for it.
 */
public class CardThemeAdapter extends RecyclerView.Adapter<CardThemeAdapter.MyViewHolder> {
    List<CardThemeDto> cardTypeList = Collections.emptyList();
    LinearLayout previousSelection;
    Context context;
    /**
     * Starts at 0, so the first row is drawn as selected on first bind even though selectedItems
     * is still empty.
     */
    int previousPosition=0;
    private SparseBooleanArray selectedItems;
    ConfirmationDetailsDto confirmationDetailsDto;
    AlertDialogManager alert = new AlertDialogManager();
    HttpServerDelegate httpObj=null;

    public CardThemeAdapter(List<CardThemeDto> cardTypeList, Context context,ConfirmationDetailsDto confirmationDetailsDto) {
        this.cardTypeList = cardTypeList;
        this.context = context;
        selectedItems = new SparseBooleanArray();
        httpObj=new HttpServerDelegate(context);
        this.confirmationDetailsDto=confirmationDetailsDto;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_type_vertical_menu, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // LANG_CODE 0 shows the English theme name; any other value shows the Arabic one.
        if(AlfarisPocketDto.LANG_CODE == 0) {
            holder.txtview.setText(cardTypeList.get(position).getCardThemeEng());
        }
        else{
            holder.txtview.setText(cardTypeList.get(position).getCardThemeArb());
        }
        // The row at previousPosition defaults to selected when it has no entry, and its view is
        // remembered so a later click can clear it. Other rows default to unselected.
        if (previousPosition == position) {
            holder.linearLayout.setSelected(selectedItems.get(position, true));
            previousSelection = holder.linearLayout;
        } else {
            holder.linearLayout.setSelected(selectedItems.get(position, false));
        }
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the selected row only deselects it; no design request is made.
                if (selectedItems.get(position,false)) {
                    selectedItems.put(position, false);
                    holder.linearLayout.setSelected(false);
                } else {
                    // Clears the old selection before marking the new one, so at most one entry
                    // stays in selectedItems.
                    if (previousSelection != null) {
                        selectedItems.delete(previousPosition);
                        previousSelection.setSelected(false);
                    }
                    // context must be a CardTypeSelectActivity, or the cast below throws
                    // ClassCastException.
                    selectedItems.put(position, true);
                    holder.linearLayout.setSelected(true);
                    previousSelection = holder.linearLayout;
                    previousPosition = position;
                    ((CardTypeSelectActivity)context).callDesignService(cardTypeList.get(position).getCardTheme());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cardTypeList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtview;
        LinearLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);
            txtview = (TextView) view.findViewById(R.id.txtview);
            linearLayout = (LinearLayout) view.findViewById(R.id.card_type_layout);
        }
    }
}
