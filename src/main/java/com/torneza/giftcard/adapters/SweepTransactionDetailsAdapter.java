/*
 * Shows merchant sweep records as rows. Each row gives the sweep date, description, raw amount and
 * charges, the amount again in green with two decimals, and the date and charges a second time in
 * other views. Tapping a row passes its record to MerchantSweepTransaction.showSweepTransactions,
 * which lists the transactions in that sweep.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.SweepTransactionDetailsDto;
import com.torneza.giftcard.views.fragment.MerchantSweepTransaction;

import java.text.DecimalFormat;
import java.util.List;

public class SweepTransactionDetailsAdapter extends RecyclerView.Adapter<SweepTransactionDetailsAdapter.MyViewHolder> {

    /**
     * The list order sets the row order, and the size sets the item count.
     */
    List<SweepTransactionDetailsDto> sweepTransactionDetailsDtoList = null;
    Context context;
    public SweepTransactionDetailsAdapter(Context context, List<SweepTransactionDetailsDto> sweepTransactionDetailsDtoList) {
        this.sweepTransactionDetailsDtoList = sweepTransactionDetailsDtoList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweep_transaction_details, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Amounts and charges are shown as stored, after "SAR "; only fullAmount is reformatted.
        holder.date.setText(sweepTransactionDetailsDtoList.get(position).getSweepDate());
        holder.description.setText(sweepTransactionDetailsDtoList.get(position).getTransactionDes());
        holder.amount.setText("SAR " + sweepTransactionDetailsDtoList.get(position).getSweepAmount());
        holder.charge.setText("SAR " + sweepTransactionDetailsDtoList.get(position).getCharges());
        // Two decimals: a sweep amount of "150" shows "SAR 150.00" and "64.4" shows "SAR 64.40".
        holder.fullAmount.setText("SAR " + new DecimalFormat("0.00").format(Double.parseDouble(sweepTransactionDetailsDtoList.get(position).getSweepAmount())));
        // The color comes from app resources through the context passed to the constructor.
        holder.fullAmount.setTextColor(context.getResources().getColor(R.color.transn_green));
        holder.newDate.setText(sweepTransactionDetailsDtoList.get(position).getSweepDate());
        holder.newCharge.setText("Charges : SAR " + sweepTransactionDetailsDtoList.get(position).getCharges());
        // The click listener captures the bound position and reads the record from the list when
        // tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a sweep lists the transactions it covered.
                MerchantSweepTransaction.showSweepTransactions(context, sweepTransactionDetailsDtoList.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return sweepTransactionDetailsDtoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView description;
        TextView amount;
        TextView charge;
        TextView fullAmount;
        RelativeLayout relativeLayout;
        TextView newDate, newCharge;

        /**
         * Each view is looked up once by id so that binding only sets its text.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            description = (TextView) itemView.findViewById(R.id.description);
            amount = (TextView) itemView.findViewById(R.id.amount);
            charge = (TextView) itemView.findViewById(R.id.charge);
            fullAmount = (TextView) itemView.findViewById(R.id.full_amount);
            newCharge = (TextView) itemView.findViewById(R.id.new_charge);
            newDate = (TextView) itemView.findViewById(R.id.new_date);
        }
    }
}
