/*
 * Shows the user's gift cards as tiles, each with the card id, its amount prefixed with SAR, and a
 * background image. Binding first sets a placeholder drawable. When the card has an English design
 * URL, it then asks the shared Volley ImageLoader for the image under the server base plus a fixed
 * path. The image replaces the placeholder when it arrives. LANG_CODE 1 switches the balance label
 * to the _arb string, and other values keep the layout's text.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.utils.CustomVolleyRequestQueue;

import java.util.List;

public class MyCardRecyclerViewAdapter  extends RecyclerView.Adapter<MyCardRecyclerViewAdapter.MyView>{

    private List<MyCardDetailsDto> myCardDetailsDtoList;
    /**
     * Taken once from the shared queue in the constructor and used for every row.
     */
    private ImageLoader mImageLoader;
    public  class MyView extends RecyclerView.ViewHolder {
        public TextView cardId, txtBalance, lblBalance;
        public CardView cardview;
        public MyView(View view) {
            super(view);
            cardId = (TextView) view.findViewById(R.id.textview1);
            lblBalance = (TextView) view.findViewById(R.id.balance_label);
            txtBalance = (TextView) view.findViewById(R.id.card_balance_amount);
            cardview = view.findViewById(R.id.cardview);
        }
    }

    public MyCardRecyclerViewAdapter(Context context, List<MyCardDetailsDto> myCardDetailsDtoList) {
        this.myCardDetailsDtoList = myCardDetailsDtoList;
        mImageLoader = CustomVolleyRequestQueue.getInstance(context)
                .getImageLoader();
    }

    @Override
    public MyCardRecyclerViewAdapter.MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_item, parent, false);
        return new MyCardRecyclerViewAdapter.MyView(view);
    }

    @Override
    public void onBindViewHolder(final MyCardRecyclerViewAdapter.MyView holder, final int position) {
        holder.cardId.setText(myCardDetailsDtoList.get(position).getCardId());
        holder.txtBalance.setText("SAR " + myCardDetailsDtoList.get(position).getCardAmount());
        if (AlfarisPocketDto.LANG_CODE == 1) {
            holder.lblBalance.setText(R.string.balance_arb);
        }
        // Set before any lookup, so a recycled tile never keeps the previous card's image while
        // this card loads or when this card has no design.
        holder.cardview.setBackgroundResource(R.drawable.giftcard_placeholder);
        try {
            // A null URL throws on the first equals call and lands in the catch, which leaves the
            // placeholder. The text "null" and the empty string also keep the placeholder.
            if(myCardDetailsDtoList.get(position).getDesignUrlEng().equals(null) || myCardDetailsDtoList.get(position).getDesignUrlEng().equals("null") || "".equals(myCardDetailsDtoList.get(position).getDesignUrlEng())){
                holder.cardview.setBackgroundResource(R.drawable.giftcard_placeholder);
            }
            else{
                // Example: a design value of d.png requests SERVER_URL + "/interlandpay/d.png".
                mImageLoader.get(AlfarisPocketDto.SERVER_URL + "/interlandpay/" + myCardDetailsDtoList.get(position).getDesignUrlEng(), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley may call onResponse at once with a null bitmap before
                                // loading ends. Only a real bitmap replaces the placeholder, and
                                // only while the holder still shows this card.
                                if (response.getBitmap() != null && holder.getAdapterPosition() == position) {
                                    Drawable draw = new BitmapDrawable(response.getBitmap());
                                    holder.cardview.setBackgroundDrawable(draw);
                                }
                            }

                            // Errors are ignored, so a failed load leaves the placeholder in
                            // place.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return myCardDetailsDtoList.size();
    }

}
