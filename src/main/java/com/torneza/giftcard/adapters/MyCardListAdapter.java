/*
 * Lets the user split one payment across several gift cards by ticking rows in a card list. Each
 * tick reads the target from the shared payAmount EditText and subtracts the running totalAmount
 * already assigned. The card then takes the smaller of that remainder and its own balance, and the
 * card and its share are recorded in payMerchantRequest. Unticking removes the card's entry and
 * gives its share back. After each change, the request list and the total go to
 * PayMerchantInterface, and showChoice restores each rebound row from that list.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class MyCardListAdapter extends RecyclerView.Adapter<MyCardListAdapter.MyViewHolder> {
    /**
     * Card rows to display; the holder position indexes this list.
     */
    List<MyCardDetailsDto> myCardDetailsDtoList = Collections.emptyList();
    Context context;
    EditText payAmount;
    /**
     * Cards chosen so far, each with the share to debit. The same list instance goes out through
     * the callback every time.
     */
    List<MyCardDetailsDto> payMerchantRequest;
    PayMerchantInterface payMerchantInterface;
    MyCardDetailsDto myCardDetailsDto;
    /**
     * totalAmount is the sum of the shares in payMerchantRequest. remainingAmount is set on a tick
     * to the pay amount minus that sum, and it is adjusted on an untick.
     */
    BigDecimal remainingAmount, totalAmount;
    String strpayAmount = "";

    public MyCardListAdapter(List<MyCardDetailsDto> myCardDetailsDtoList, Context context, EditText payAmount, PayMerchantInterface payMerchantInterface) {
        this.myCardDetailsDtoList = myCardDetailsDtoList;
        this.context = context;
        this.payAmount = payAmount;
        this.payMerchantInterface = payMerchantInterface;
        payMerchantRequest = new ArrayList<>();
        totalAmount = new BigDecimal(0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_card_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.cardNo.setText(myCardDetailsDtoList.get(position).getCardId());
        holder.balAmount.setText(myCardDetailsDtoList.get(position).getCardAmount());
        // Restores the checkbox and the debit message from the request list first, because a
        // recycled holder may have been showing another card.
        showChoice(payMerchantRequest, myCardDetailsDtoList.get(position).getCardId(), holder.checkBox, holder.message);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (holder.checkBox.isChecked()) {
                        // With an empty pay amount, the box stays ticked but nothing is added, and
                        // the callback still reports the current list and total.
                        if (!payAmount.getText().toString().equals("")) {
                            remainingAmount = new BigDecimal(payAmount.getText().toString()).subtract(totalAmount);
                            BigDecimal balance = new BigDecimal(holder.balAmount.getText().toString());
                            // BigDecimal.compareTo returns only -1, 0 or 1 and ignores scale, so a
                            // balance of 5.0 against a remainder of 5 counts as equal.
                            int result = balance.compareTo(remainingAmount);
                            myCardDetailsDto = new MyCardDetailsDto();
                            myCardDetailsDto.setCardId(myCardDetailsDtoList.get(position).getCardId());

                            // Example: pay amount 100 with 30 already assigned leaves 70. A card
                            // with balance 90 compares as 1, is assigned 70, and the total becomes
                            // 100.
                            if (result == 1) {
                                AlfarisPocketDto.debug("GiftCard", "card balance is greater than remaining amount" + remainingAmount + "-----" + totalAmount);
                                BigDecimal amount = new BigDecimal(payAmount.getText().toString()).subtract(totalAmount);
                                myCardDetailsDto.setCardAmount(amount.toString());
                                totalAmount = totalAmount.add(amount);
                                holder.message.setText(amount.toString() + " will be debited");
                                // The tag keeps the share as text, so an untick can subtract
                                // exactly what this tick added.
                                holder.message.setTag(amount.toString());
                            } else if (result == -1) {
                                AlfarisPocketDto.debug("GiftCard", "card balance is less than remaining amount" + remainingAmount + "-----" + totalAmount);
                                myCardDetailsDto.setCardAmount(holder.balAmount.getText().toString());
                                totalAmount = totalAmount.add(new BigDecimal(holder.balAmount.getText().toString()));
                                holder.message.setText(holder.balAmount.getText().toString() + " will be debited");
                                holder.message.setTag(holder.balAmount.getText().toString());
                            } else {
                                // When the balance equals the remainder, the whole balance is
                                // taken, which is the same amount.
                                AlfarisPocketDto.debug("GiftCard", "card balance is same of remaining amount" + remainingAmount + "-----" + totalAmount);
                                myCardDetailsDto.setCardAmount(holder.balAmount.getText().toString());
                                totalAmount = totalAmount.add(new BigDecimal(holder.balAmount.getText().toString()));
                                holder.message.setText(holder.balAmount.getText().toString() + " will be debited");
                                holder.message.setTag(holder.balAmount.getText().toString());

                            }
                            payMerchantRequest.add(myCardDetailsDto);
                        }
                    } else {
                        // Every entry whose card id matches the row's shown card number is
                        // removed. For each one, the tag's share is added back to remainingAmount
                        // and subtracted from totalAmount.
                        Iterator<MyCardDetailsDto> iter = payMerchantRequest.iterator();
                        while (iter.hasNext()) {
                            if (iter.next().getCardId().equals(holder.cardNo.getText().toString())) {
                                remainingAmount = remainingAmount.add(new BigDecimal(holder.message.getTag().toString()));
                                totalAmount = totalAmount.subtract(new BigDecimal(holder.message.getTag().toString()));
                                AlfarisPocketDto.debug("GiftCard", "delete" + remainingAmount + "-----" + totalAmount);
                                iter.remove();
                            }
                        }
                        holder.message.setText("");
                    }
                    AlfarisPocketDto.debug("Selected Amount: ", "totalAmount---->" + totalAmount);
                    // Any later edit of the pay amount clears the whole selection and resets the
                    // total to zero, because the splits were computed against the old amount.
                    // Each row keeps one watcher: the one set by its previous click is replaced.
                    payAmount.removeTextChangedListener(holder.amountWatcher);
                    payAmount.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Only a row that is still ticked resets. toggle() changes the box
                            // from code and does not fire the click listener, so the untick branch
                            // does not run, and the total is zeroed directly here.
                            if (holder.checkBox.isChecked()) {
                                // Clears the shared list for every card, not just this row.
                                payMerchantRequest.clear();
                                holder.checkBox.toggle();
                                holder.message.setText("");
                                totalAmount = new BigDecimal(0);
                                payMerchantInterface.payMerchantRequest(payMerchantRequest, totalAmount);
                            }
                        }
                    });
                    // Reports the updated list and total after both a tick and an untick.
                    payMerchantInterface.payMerchantRequest(payMerchantRequest, totalAmount);
                } catch (Exception e) {
                    // Text that does not parse as a number throws and is printed. The box is
                    // unchecked again, as nothing was assigned, and the callback is skipped.
                    e.printStackTrace();
                    holder.checkBox.setChecked(false);
                }
            }
        });
    }

    /** A recycled row shows its card's own state: checked, with its debit, while it is in the request. */
    static void showChoice(List<MyCardDetailsDto> request, String cardId, CheckBox checkBox, TextView message) {
        // If a card id occurs more than once, the last matching entry wins. A card that was not
        // chosen gets an empty message and a null tag.
        MyCardDetailsDto chosen = null;
        for (MyCardDetailsDto dto : request)
            if (dto.getCardId().equals(cardId))
                chosen = dto;
        // setChecked from code does not fire the click listener, so restoring the state leaves the
        // totals unchanged.
        checkBox.setChecked(chosen != null);
        message.setText(chosen != null ? chosen.getCardAmount() + " will be debited" : "");
        message.setTag(chosen != null ? chosen.getCardAmount() : null);
    }

    @Override
    public int getItemCount() {
        return myCardDetailsDtoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cardNo;
        CheckBox checkBox;
        TextView balAmount;
        TextView selectedAmount;
        TextView message;
        /**
         * Null until the row is first clicked.
         */
        TextWatcher amountWatcher;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardNo = (TextView) itemView.findViewById(R.id.card_number);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            balAmount = (TextView) itemView.findViewById(R.id.bal_amount);
            message = (TextView) itemView.findViewById(R.id.message);
        }
    }
}
