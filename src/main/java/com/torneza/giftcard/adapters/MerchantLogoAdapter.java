/*
 * Lists merchants in a RecyclerView, each row showing the English merchant name and a logo fetched
 * from the server, and opens CardTypeSelectActivity when a row's card is tapped. onBindViewHolder
 * builds the logo URL from the static server base, a fixed path and the merchant's logo field, and
 * the holder loads that URL with Picasso over a grey placeholder. A tap copies the merchant's
 * logo, name, id and card group into a ConfirmationDetailsDto and passes it as the
 * "confirmationDetailsDto" extra; putExtra accepts it only as a Serializable or Parcelable.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.dto.MerchantDetailsDto;
import com.torneza.giftcard.utils.CustomVolleyRequestQueue;
import com.torneza.giftcard.views.activity.CardTypeSelectActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MerchantLogoAdapter extends RecyclerView.Adapter<MerchantLogoAdapter.RecyclerViewHolders> {
    private List<MerchantDetailsDto> merchantDetailsDtos;
    private Context context;
    /**
     * Reassigned on every tap, so it keeps only the most recently built confirmation details.
     */
    ConfirmationDetailsDto confirmationDetailsDto = null;

    public MerchantLogoAdapter(Context context, List<MerchantDetailsDto> itemList) {
        this.merchantDetailsDtos = itemList;
        this.context = context;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_logo_list, null);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, final int position) {
        holder.merchantName.setText(merchantDetailsDtos.get(position).getMerchantNameEng());
        // Example: a logo value of a.png gives the URL SERVER_URL + "/interlandpay/a.png".
        holder.setImage(AlfarisPocketDto.SERVER_URL + "/interlandpay/" + merchantDetailsDtos.get(position).getMerchantLogo());
        holder.merchantCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener captured the position at bind time, so it reads whichever entry
                // sits at that index when tapped.
                confirmationDetailsDto = new ConfirmationDetailsDto();
                confirmationDetailsDto.setMerchantLogo(merchantDetailsDtos.get(position).getMerchantLogo());
                confirmationDetailsDto.setMerchantName(merchantDetailsDtos.get(position).getMerchantNameEng());
                confirmationDetailsDto.setMerchantId(merchantDetailsDtos.get(position).getMerchantId());
                confirmationDetailsDto.setCardGroup(merchantDetailsDtos.get(position).getCardGroup());

                Intent intent = new Intent(v.getContext(), CardTypeSelectActivity.class);
                intent.putExtra("confirmationDetailsDto", confirmationDetailsDto);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.merchantDetailsDtos.size();
    }


    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        public TextView merchantName;
        private CardView merchantCardView;
        private ImageView merchantLogo;
        private ImageLoader mImageLoader;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            mImageLoader = CustomVolleyRequestQueue.getInstance(itemView.getContext())
                    .getImageLoader();
            merchantLogo = (ImageView) itemView.findViewById(R.id.merchant_logo);
            merchantName = (TextView) itemView.findViewById(R.id.merchant_name);
            merchantCardView = (CardView) itemView.findViewById(R.id.merchant_card_view);
        }

        /**
         * Returns early when the layout has no merchant_logo view, and loads nothing for a null
         * URL. Otherwise fit() scales the image to the ImageView's measured size, and the grey
         * colour shows until loading ends.
         */
        public void setImage(String url) {
            if (merchantLogo == null) {
                return;
            }

            if (url != null) {
                Picasso.with(context).load(url).placeholder(R.color.grey).fit().into(merchantLogo);
            }
        }

    }
}
