/*
 * Lists the user's cards with checkboxes for splitting one merchant payment of payAmount across
 * them. Checking a card debits the smaller of its balance and the amount still unpaid, records
 * that share in payMerchantRequest and adds it to totalAmount. Unchecking removes the card's
 * entries and subtracts the share saved in the message view's tag. After each change, the whole
 * selection and the running total are sent to payMerchantInterface. The selection list and the
 * totals live in the adapter, so every row reads and updates the same state.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.events.PayMerchantInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PaymentMyCardListAdapter extends RecyclerView.Adapter<PaymentMyCardListAdapter.MyViewHolder> {

    Context context;
    /**
     * payAmount is the target sum; totalAmount is the sum of the shares selected so far, starting
     * at zero; remainingAmount is recomputed on each check.
     */
    BigDecimal payAmount, remainingAmount, totalAmount;
    PayMerchantInterface payMerchantInterface;
    /**
     * Cards chosen for payment, each entry carrying the amount to debit rather than the card's
     * balance.
     */
    List<MyCardDetailsDto> payMerchantRequest;
    MyCardDetailsDto myCardDetailsDto;

    List<MyCardDetailsDto> myCardDetailsDtoList = Collections.emptyList();

    public PaymentMyCardListAdapter(List<MyCardDetailsDto> myCardDetailsDtoList, Context context, BigDecimal payAmount, PayMerchantInterface payMerchantInterface) {
        this.myCardDetailsDtoList = myCardDetailsDtoList;
        this.context = context;
        this.payAmount = payAmount;
        this.payMerchantInterface =  payMerchantInterface;
        payMerchantRequest = new ArrayList<MyCardDetailsDto>();
        totalAmount = new BigDecimal(0);
    }

    @Override
    public PaymentMyCardListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_card_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PaymentMyCardListAdapter.MyViewHolder holder, final int position) {
        holder.cardNo.setText(myCardDetailsDtoList.get(position).getCardId());
        holder.balAmount.setText(myCardDetailsDtoList.get(position).getCardAmount());
        MyCardListAdapter.showChoice(payMerchantRequest, myCardDetailsDtoList.get(position).getCardId(), holder.checkBox, holder.message);
        holder.checkBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    if(holder.checkBox.isChecked()) {
                        // With payAmount 100 and nothing selected, checking a card with balance 60
                        // takes the -1 branch and debits 60, for a total of 60. Checking a second
                        // card with balance 70 then leaves 40 unpaid, takes the 1 branch and
                        // debits 40, for a total of 100.
                        remainingAmount = payAmount.subtract(totalAmount);
                        // The balance is parsed from the row's displayed text, so a non-numeric
                        // balance throws, and the catch below prints it without notifying the
                        // interface; BigDecimal.compareTo gives -1, 0 or 1.
                        int result = (new BigDecimal(holder.balAmount.getText().toString()).compareTo(remainingAmount));
                        myCardDetailsDto = new MyCardDetailsDto();
                        myCardDetailsDto.setCardId(myCardDetailsDtoList.get(position).getCardId());
                        // Once the total already equals payAmount, the remaining amount is 0, so
                        // any positive balance lands here and adds a share of 0.
                        if (result == 1 ) {
                            AlfarisPocketDto.debug("GiftCard", "card balance is greater than remaining amount" + remainingAmount + "-----" + totalAmount);
                            BigDecimal amount = payAmount.subtract(totalAmount);
                            myCardDetailsDto.setCardAmount(amount.toString());

                            totalAmount = totalAmount.add(amount);
                            holder.message.setText(amount.toString() + " will be debited");
                            // The debited share is kept in the message tag so that unchecking
                            // subtracts exactly what this check added.
                            holder.message.setTag(amount.toString());
                        } else if (result == -1){
                            AlfarisPocketDto.debug("GiftCard", "card balance is less than remaining amount"+ remainingAmount + "-----"+ totalAmount);
                            myCardDetailsDto.setCardAmount(holder.balAmount.getText().toString());
                            totalAmount = totalAmount.add(new BigDecimal(holder.balAmount.getText().toString()));
                            holder.message.setText(holder.balAmount.getText().toString() + " will be debited");
                            holder.message.setTag(holder.balAmount.getText().toString());
                        }else {
                            AlfarisPocketDto.debug("GiftCard", "same amount"+ remainingAmount + "-----"+ totalAmount);
                            myCardDetailsDto.setCardAmount(holder.balAmount.getText().toString());
                            totalAmount = totalAmount.add(new BigDecimal(holder.balAmount.getText().toString()));
                            holder.message.setText(holder.balAmount.getText().toString() + " will be debited");
                            holder.message.setTag(holder.balAmount.getText().toString());
                        }
                        // Each check adds a new entry holding only the card id and its share.
                        payMerchantRequest.add(myCardDetailsDto);
                    }else{
                        Iterator<MyCardDetailsDto> itr = payMerchantRequest.iterator();
                        while (itr.hasNext())
                        {
                            MyCardDetailsDto dto = itr.next();
                            // Matching is by the row's card number text, so every entry for this
                            // card is removed, and each removal subtracts this row's single tag
                            // value.
                            if(dto.getCardId().equals(holder.cardNo.getText().toString()))
                            {
                                // remainingAmount is recomputed on the next check, so this update
                                // only shows in the log line below.
                                remainingAmount = remainingAmount.add(new BigDecimal(holder.message.getTag().toString()));
                                totalAmount = totalAmount.subtract(new BigDecimal(holder.message.getTag().toString()));
                                AlfarisPocketDto.debug("GiftCard", "delete"+ remainingAmount + "-----"+ totalAmount);
                                itr.remove();
                            }
                        }
                        holder.message.setText("");
                    }

                    AlfarisPocketDto.debug("Selected Amount: ", "totalAmount---->" + totalAmount);
                    // The listener receives the adapter's own selection list, not a copy, together
                    // with the running total.
                    payMerchantInterface.payMerchantRequest(payMerchantRequest,totalAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return myCardDetailsDtoList.size();
    }

    /**
     * Holds the row views; message shows the share to be debited, and its tag stores that share.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cardNo, balAmount, selectedAmount, message;
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            cardNo = (TextView) view.findViewById(R.id.card_number);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            balAmount = (TextView) view.findViewById(R.id.bal_amount);
            message = (TextView)view.findViewById(R.id.message);
        }
    }
}
