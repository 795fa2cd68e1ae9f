package com.torneza.giftcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CartDetails;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows cart entries, one row per CartDetails, each with a product image fetched from a fixed
 * server path.
 */
public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.RecyclerViewHolders>  {

    private List<CartDetails> cartDetailsDtos;
    private Context context;

    public CartListAdapter(Context context, List<CartDetails> cartDetailsDtos) {
        this.cartDetailsDtos = cartDetailsDtos;
        this.context = context;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent, so the row keeps the match_parent width of its XML root.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);

        return new RecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {

        holder.lblGiftCardName.setText(cartDetailsDtos.get(position).getGiftCardName());
        holder.lblPaidTo.setText(cartDetailsDtos.get(position).getPaidTo());
        holder.lblDiscount.setText(cartDetailsDtos.get(position).getDiscount());
        // Sets lblPaidTo a second time with the same value as above.
        holder.lblPaidTo.setText(cartDetailsDtos.get(position).getPaidTo());
        holder.lblDeliveryDate.setText(cartDetailsDtos.get(position).getDeliveryDate());
        holder.lblCardValue.setText(cartDetailsDtos.get(position).getGiftValue());
        holder.lblServiceFee.setText(cartDetailsDtos.get(position).getServiceFee());
        holder.lblTotal.setText(cartDetailsDtos.get(position).getTotalCharge());

        // The image name is appended to a fixed base URL, so setImage always receives a non-null
        // string from here.
        holder.setImage(AlfarisPocketDto.SERVER_URL + "/giftstore/"+cartDetailsDtos.get(position).getProductImage());
    }

    @Override
    public int getItemCount() {
        // cartDetailsDtos must be non-null; an empty list shows no rows.
        return this.cartDetailsDtos.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder{
        public TextView lblGiftCardName;
        public TextView lblPaidTo;
        public TextView lblDiscount;
        public TextView lblDeliveryDate;
        public TextView lblCardValue;
        public TextView lblServiceFee;
        public TextView lblTotal;
        private  ImageView imgvCouponLogo;


        public RecyclerViewHolders(View itemView){
            super(itemView);
            imgvCouponLogo = (ImageView) itemView.findViewById(R.id.imgvCouponLogo);
            lblGiftCardName = (TextView) itemView.findViewById(R.id.lblGiftCardName);
            lblPaidTo = (TextView) itemView.findViewById(R.id.lblPaidTo);
            lblDiscount = (TextView) itemView.findViewById(R.id.lblDiscount);
            lblDeliveryDate = (TextView) itemView.findViewById(R.id.lblDeliveryDate);
            lblCardValue = (TextView) itemView.findViewById(R.id.lblCardValue);
            lblServiceFee = (TextView) itemView.findViewById(R.id.lblServiceFee);
            lblTotal = (TextView) itemView.findViewById(R.id.lblTotal);

        }
        /**
         * Returns at once if the row layout has no imgvCouponLogo. A null URL loads nothing. Grey
         * is shown while the image loads, and fit() waits for the view's measured size before
         * scaling.
         */
        public void setImage(String imgUrl) {

            if(imgvCouponLogo == null)
                return;
            if(imgUrl != null) {
                Picasso.with(context).load(imgUrl).placeholder(R.color.grey).fit().into(imgvCouponLogo);
            }
        }
    }
}
