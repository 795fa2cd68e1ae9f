/*
 * Binds a list of coupons to cards showing expiry date, discount, coupon code, merchant and a
 * logo. onBindViewHolder builds short HTML strings with the value in bold and renders them through
 * Html.fromHtml. It builds a logo address from SERVER_URL plus "/pay/" and hands it to the
 * holder's setImage, which loads the logo with Picasso.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CouponDetails;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.RecyclerViewHolders> {
    /**
     * Held by reference, not copied.
     */
    private  List<CouponDetails> couponDetailsDtos;
    private Context context;
    public CouponAdapter(Context context, List<CouponDetails> couponDetailsList) {
        this.couponDetailsDtos=couponDetailsList;
        this.context=context;
    }
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView lblDate;
        public TextView lblCouponCode;
        public TextView lblDiscount;
        public TextView lblMerchant;
        private ImageView imgvCouponLogo;
        public RecyclerViewHolders(View view) {
            super(view);
            imgvCouponLogo=(ImageView)view.findViewById(R.id.imgvCouponLogo);
            lblDate = (TextView) view.findViewById(R.id.lblDate);
            lblCouponCode=(TextView)view.findViewById(R.id.lblCouponCode);
            lblDiscount=(TextView)view.findViewById(R.id.lblDiscount);
            lblMerchant=(TextView)view.findViewById(R.id.lblMerchant);
        }

        /**
         * Skips loading when the layout has no logo view or the address is null; Picasso shows a
         * grey placeholder while loading, and fit() scales the image to the view's measured size.
         */
        public void setImage(String imageUrl) {
            if(imgvCouponLogo==null)
                return;
            if (imageUrl != null) {
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.color.grey)
                        .fit()
                        .into(imgvCouponLogo);

            }
        }
    }
    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against its parent, so the layout's root layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_details, parent, false);
        return new RecyclerViewHolders(view);
    }
    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        // getExpiryDate() must not return null, or toString throws; its toString text is shown as
        // is.
        String expiryDateInfo = "Expire on <b>" + couponDetailsDtos.get(position).getExpiryDate().toString() + "</b> ";
        holder.lblDate.setText(Html.fromHtml(expiryDateInfo));

        // For example, a discount of 15 gives "Get <b>15</b>  % off on your orders", which renders
        // with 15 in bold.
        String discountInfo = "Get <b>" + couponDetailsDtos.get(position).getDiscount() + "</b>  % off on your orders";
        holder.lblDiscount.setText(Html.fromHtml(discountInfo));

        String coupounCodeInfo = "Use <b>" + couponDetailsDtos.get(position).getCoupounCode() + "</b>  Coupon Code";
        holder.lblCouponCode.setText(Html.fromHtml(coupounCodeInfo));

        // The address always ends with the logo value, so a null logo gives an address ending in
        // "null" rather than a null address, and setImage's null check does not apply.
        holder.setImage(AlfarisPocketDto.SERVER_URL + "/pay/"+couponDetailsDtos.get(position).getDiscountLogoUrl());

        // Shows the merchant id in bold.
        String merchantInfo = "Valid only for <b>" + couponDetailsDtos.get(position).getMerchantId() + "</b>  Merchant";
        holder.lblMerchant.setText(Html.fromHtml(merchantInfo));
    }
    @Override
    public int getItemCount() {
        return couponDetailsDtos.size();
    }
}
