package com.torneza.giftcard.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.CardTransactionDetailsDto;
import com.torneza.giftcard.views.fragment.DashboardFragment;
import com.torneza.giftcard.views.fragment.MerchantTransaction;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lists card transactions. from equal to "consumer" selects the consumer layout of amounts and
 * popup; any other value selects the merchant layout.
 */
public class CardTransactionDetailsAdapter extends RecyclerView.Adapter<CardTransactionDetailsAdapter.MyViewHolder> {
    Context context;
    List<CardTransactionDetailsDto> cardTransactionDetailsDtos = null;
    LayoutInflater inflater;
    /**
     * The close button dismisses whichever dialog showPopup created last.
     */
    AlertDialog dialog;
    String from;

    public CardTransactionDetailsAdapter(Context context, List<CardTransactionDetailsDto> cardTransactionDetailsDtos, LayoutInflater inflater,String from) {
        this.cardTransactionDetailsDtos = cardTransactionDetailsDtos;
        this.context = context;
        this.inflater = inflater;
        this.from = from;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_transaction_details, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.date.setText(cardTransactionDetailsDtos.get(position).getDate());
        holder.description.setText(cardTransactionDetailsDtos.get(position).getDescriptionEng());
        // Consumer rows show the amount with two decimals and Cr./Dr., for example "50" with
        // mode "1" gives "50.00 Cr." and "4.4" gives "4.40". getTransactionMode must not be null here.
        if(from.equals("consumer")) {
            String amount = new DecimalFormat("0.00").format(Double.parseDouble(cardTransactionDetailsDtos.get(position).getAmount()));
            if (cardTransactionDetailsDtos.get(position).getTransactionMode().equals("1")) {
                holder.fullAmount.setText(amount + " Cr.");
            } else {
                holder.fullAmount.setText(amount + " Dr.");
            }
        }else{
            // Merchant rows show amount plus commission. Both must parse as numbers, or
            // NumberFormatException is thrown. "#.00" keeps two decimals with no leading zero:
            // "100" + "2.5" gives "102.50", and 0.5 gives ".50".
            Double d =Double.parseDouble(cardTransactionDetailsDtos.get(position).getAmount());
            Double d1 =Double.parseDouble(cardTransactionDetailsDtos.get(position).getCommission());
            DecimalFormat df = new DecimalFormat("#.00");
            holder.fullAmount.setText(df.format(d+d1));
        }
        holder.amount.setText(cardTransactionDetailsDtos.get(position).getAmount());
        holder.newDate.setText(cardTransactionDetailsDtos.get(position).getDate());
        // Shows the first letter of the consumer name. A null name shows "I", and an empty name
        // shows nothing.
        if(cardTransactionDetailsDtos.get(position).getConsumerName() != null){
            if(cardTransactionDetailsDtos.get(position).getConsumerName().length()>0){
                    holder.firstLetter.setText(""+cardTransactionDetailsDtos.get(position).getConsumerName().charAt(0));
            }else{
                    holder.firstLetter.setText("");
            }
        }else{
            holder.firstLetter.setText("I");
        }
        // The sender can arrive as the literal string "null"; that and a real null both show a
        // blank.
        if(cardTransactionDetailsDtos.get(position).getSender()==null || cardTransactionDetailsDtos.get(position).getSender().equals("null")){
            holder.txtRecdFrom.setText(" ");

        }else{
                holder.txtRecdFrom.setText(cardTransactionDetailsDtos.get(position).getSender());

        }
        // Reads the static httpObj of DashboardFragment or MerchantTransaction, chosen by from;
        // that field must already be set when rows bind.
        String userType="";
        if(from.equals("consumer")){
            userType = DashboardFragment.httpObj.getUserType();
        }else{
            userType = MerchantTransaction.httpObj.getUserType();
        }
        // Only user types "3" and "2" set the Cr/Dr label, the colours and the badge. Mode "1" is
        // a green credit and anything else a red debit.
        if (userType.equals("3")|| userType.equals("2")) {
            if (cardTransactionDetailsDtos.get(position).getTransactionMode().equals("1")) {
                holder.transactionMode.setText(context.getString(R.string.cr));
                holder.txtREcvdLbl.setText(context.getString(R.string.received_from));
                holder.textFrom.setText(cardTransactionDetailsDtos.get(position).getConsumerName());
                holder.transactionMode.setTextColor(context.getResources().getColor(R.color.transn_green));
                holder.amount.setTextColor(context.getResources().getColor(R.color.transn_green));
                holder.txtSar.setTextColor(context.getResources().getColor(R.color.transn_green));
                holder.imgbtnDescn.setBackgroundResource(R.drawable.circle_green);
            } else {
                holder.transactionMode.setText(context.getString(R.string.dr));
                holder.txtREcvdLbl.setText(context.getString(R.string.credited_to));
                holder.textFrom.setText(cardTransactionDetailsDtos.get(position).getConsumerName());
                holder.transactionMode.setTextColor(context.getResources().getColor(R.color.transn_red));
                holder.amount.setTextColor(context.getResources().getColor(R.color.transn_red));
                holder.txtSar.setTextColor(context.getResources().getColor(R.color.transn_red));
                holder.imgbtnDescn.setBackgroundResource(R.drawable.circle_red);
            }
        }

        // These three views open the same popup for the item at the position captured when the row
        // was bound.
        holder.imgShowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(cardTransactionDetailsDtos.get(position));
            }
        });

        holder.fullAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(cardTransactionDetailsDtos.get(position));
            }
        });

        holder.txtSAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(cardTransactionDetailsDtos.get(position));
            }
        });
    }
    /**
     * Builds a new detail dialog on every call and replaces the dialog reference with it.
     */
    public void showPopup(CardTransactionDetailsDto cardTransactionDetailsDto)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v =  inflater.inflate(R.layout.alert_transaction_detail, null);
        TextView name = (TextView)v.findViewById(R.id.name);
        TextView tvMobile = (TextView)v.findViewById(R.id.mobile);
        TextView tvAmount = (TextView)v.findViewById(R.id.amount);
        TextView tvtotalAmount = (TextView)v.findViewById(R.id.total_amount);
        TextView tvCommision = (TextView)v.findViewById(R.id.commission);
        TextView tvComments = (TextView)v.findViewById(R.id.comments);
        TextView tvDate = (TextView)v.findViewById(R.id.date);
        TextView refNo = (TextView)v.findViewById(R.id.reference_no);
        name.setText("Name: "+cardTransactionDetailsDto.getConsumerName());
                tvAmount.setText("Amount: SAR "+cardTransactionDetailsDto.getAmount());
        tvCommision.setText("Commission: SAR "+cardTransactionDetailsDto.getCommission());
        tvComments.setText("Comments: "+cardTransactionDetailsDto.getDescriptionEng());
        tvDate.setText("Date: "+cardTransactionDetailsDto.getDate());
        // Consumer view shows the reference number and receiver mobile and hides commission; the
        // total amount is not set here. Merchant view shows sender mobile, commission and a total
        // formatted as in the row.
        if(from.equals("consumer")){
            refNo.setVisibility(View.VISIBLE);
            refNo.setText("Reference no: "+cardTransactionDetailsDto.getTransRef());
            tvMobile.setText("Mobile: "+cardTransactionDetailsDto.getReceiver());
            tvCommision.setVisibility(View.GONE);
        }else{
            Double d =Double.parseDouble(cardTransactionDetailsDto.getAmount());
        Double d1 =Double.parseDouble(cardTransactionDetailsDto.getCommission());
            DecimalFormat df = new DecimalFormat("#.00");
            refNo.setVisibility(View.GONE);
            tvCommision.setVisibility(View.VISIBLE);
            tvtotalAmount.setText("Total Amount: SAR "+df.format((d+d1)));
            tvMobile.setText("Mobile: "+cardTransactionDetailsDto.getSender());
            tvtotalAmount.setVisibility(View.VISIBLE);
        }
        ImageView ivClose= (ImageView) v.findViewById(R.id.btnClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(v);
        dialog = builder.create();
        // getWindow() is non-null once create() has run; the default dialog background is replaced
        // with a transparent one.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside does not dismiss, but back still cancels; the cancel listener adds
        // nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }
    @Override
    public int getItemCount() {
        return cardTransactionDetailsDtos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView description;
        TextView amount;
        TextView transactionMode;
        TextView fullAmount;
        TextView textFrom;
        TextView newDate;
        TextView firstLetter;
        TextView txtSar;
        /**
         * This is a separate view from txtSar: txtSar takes the Cr/Dr colour, while this one
         * (sar_text) opens the popup.
         */
        TextView txtSAR;
        ImageButton imgbtnDescn;
        TextView txtRecdFrom;
        TextView txtREcvdLbl;
        ImageView imgShowDetail;


        public MyViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            txtSar = (TextView) itemView.findViewById(R.id.txtSar);
            description = (TextView) itemView.findViewById(R.id.description);
            amount = (TextView) itemView.findViewById(R.id.amount);
            transactionMode = (TextView) itemView.findViewById(R.id.cr_dr_txt);
            txtRecdFrom = (TextView) itemView.findViewById(R.id.txtReceivdFrom);
            txtREcvdLbl = (TextView) itemView.findViewById(R.id.txtRecevdFromlbl);
            imgbtnDescn = (ImageButton) itemView.findViewById(R.id.imgbtnDescn);
            fullAmount  = (TextView) itemView.findViewById(R.id.full_amount);
            textFrom  = (TextView) itemView.findViewById(R.id.text_from);
            newDate = (TextView) itemView.findViewById(R.id.new_date);
            firstLetter = (TextView) itemView.findViewById(R.id.first_letter);
            imgShowDetail = (ImageView) itemView.findViewById(R.id.show_detail);
            txtSAR = (TextView) itemView.findViewById(R.id.sar_text);

        }
    }
}
