/*
 * Builds a two-page ViewPager for writing a gift card. Page 0 previews the card template image
 * loaded through Volley's shared ImageLoader. Page 1 holds the personal message layout, with a
 * camera button handled by PersonalMessageActivity and a choose-friend button that opens
 * ChooseFriendActivity with the confirmation details. When an image is uploaded, addUploadedImage
 * writes its URL into that same details object, so anything it is handed to after that carries the
 * image.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.events.AddToCartInterface;
import com.torneza.giftcard.utils.CustomVolleyRequestQueue;
import com.torneza.giftcard.views.activity.ChooseFriendActivity;
import com.torneza.giftcard.views.activity.PersonalMessageActivity;

public class PersonalMessageAdapter extends PagerAdapter implements AddToCartInterface {
    Context mContext;
    LayoutInflater mLayoutInflater;
    String giftCardTheme;
    /**
     * Assigned only when page 0 is created; setImage depends on it.
     */
    private NetworkImageView mNetworkImageView;
    private ImageLoader mImageLoader;
    ViewGroup viewGroup;
    AppCompatButton chooseFriendBtn, cameraBtn;
    ConfirmationDetailsDto confirmationDetailsDto = null;
    LinearLayout imageViewLinearLayout;

    public PersonalMessageAdapter(Context context, String cardTemplateUrl, ConfirmationDetailsDto confirmationDetailsObj) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.giftCardTheme = cardTemplateUrl;
        // The loader comes from the app-wide request queue singleton rather than being built per
        // adapter.
        mImageLoader = CustomVolleyRequestQueue.getInstance(context)
                .getImageLoader();
        confirmationDetailsDto = confirmationDetailsObj;

    }


    /**
     * The page count is fixed, matching the two branches in instantiateItem.
     */
    @Override
    public int getCount() {
        // return the number of pages
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This cast needs both page layouts to have a LinearLayout root; destroyItem makes the
        // same cast.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflate the layout for one page of View Pager
        View itemView = mLayoutInflater.inflate(R.layout.personal_message_gift_card_preview, container, false);
        viewGroup = container;
        try {
            if (position == 0) {
                mNetworkImageView = (NetworkImageView) itemView.findViewById(R.id.gift_card_image);
                // The template loads before the page is added to the container.
                setImage(giftCardTheme);
            } else {
                // For page 1 the preview view inflated above is discarded and the message layout
                // is used instead.
                itemView = mLayoutInflater.inflate(R.layout.personal_message, container, false);
                chooseFriendBtn = (AppCompatButton) itemView.findViewById(R.id.choose_frnd_btn_id);
                cameraBtn = (AppCompatButton) itemView.findViewById(R.id.camera_btn);
                imageViewLinearLayout = (LinearLayout) itemView.findViewById(R.id.choose_image);
                cameraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((PersonalMessageActivity) mContext).showPictureDialog(imageViewLinearLayout);
                    }
                });

                chooseFriendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), ChooseFriendActivity.class);
                        // The DTO travels as an intent extra, so ChooseFriendActivity receives it
                        // through the intent.
                        intent.putExtra("confirmationDetailsDto", confirmationDetailsDto);
                        view.getContext().startActivity(intent);

                    }
                });

            }
            container.addView(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page from the ViewPager
        container.removeView((LinearLayout) object);

    }

    /**
     * A null URL does nothing. The listener puts up the placeholder while loading and again on
     * error, and setImageUrl then binds the view to the loader.
     */
    public void setImage(String imageUrl) {
        if (mImageLoader == null)
            return;
        if (imageUrl != null) {
            mImageLoader.get(imageUrl, ImageLoader.getImageListener(mNetworkImageView,
                    R.drawable.giftcard_placeholder, R.drawable.giftcard_placeholder));
            mNetworkImageView.setImageUrl(imageUrl, mImageLoader);
        }
    }

    @Override
    public void addToCart(String code) {

    }

    @Override
    public void addUploadedImage(String imageUrl) {
        // Only the stored confirmation details change; the pages already shown are not updated.
        confirmationDetailsDto.setUploadImage(imageUrl);
    }

    @Override
    public void removeFromCart(String code) {

    }
}
