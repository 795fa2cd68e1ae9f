/*
 * Pages through gift card designs in a ViewPager, loading each page's image through Volley and
 * animating a check mark. instantiateItem inflates a page and picks the English or Arabic design
 * address by LANG_CODE. It records the page in viewList at its position and adds it to the
 * container. destroyItem removes a page from the container but leaves it in viewList.
 * mNetworkImageView and selectedTick point at the most recently created page, so setImage must run
 * right after that page's image view is found.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CardCategoryDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.utils.CustomVolleyRequestQueue;

import java.util.ArrayList;
import java.util.List;

public class GiftCardPagerAdapter extends PagerAdapter {
    private ImageView selectedTick;
    Context mContext;
    LayoutInflater mLayoutInflater;
    private NetworkImageView mNetworkImageView;
    List<CardCategoryDto> cardCategoryDtoList;
    private ImageLoader mImageLoader;
    ConfirmationDetailsDto confirmationDetailsDto = null;
    /**
     * Indexed by page position; can hold null gaps for positions not yet created, and keeps pages
     * that have been destroyed.
     */
    List<View> viewList = new ArrayList<View>();
    /**
     * Position of the last page created; it decides whether the next page's tick animates.
     */
    private int previousPosition = 0;

    public GiftCardPagerAdapter(Context context, List<CardCategoryDto> cardList, ConfirmationDetailsDto dto){
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cardCategoryDtoList = cardList;
        this.mImageLoader = CustomVolleyRequestQueue.getInstance(context)
                .getImageLoader();
        confirmationDetailsDto = dto;
    }

    @Override
    public int getCount() {
        return cardCategoryDtoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page roots are cast to RelativeLayout, so the cast fails if the layout's root type
        // changes.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.gift_card_view_pager, container, false);
        mNetworkImageView = (NetworkImageView) itemView.findViewById(R.id.gift_card_image);
        // A LANG_CODE of 0 selects the English design; any other value selects the Arabic one.
        if(AlfarisPocketDto.LANG_CODE == 0) {
            String image_url = AlfarisPocketDto.SERVER_URL + "/pay/" + cardCategoryDtoList.get(position).getDesignUrlEng();
            setImage(image_url);
        }else{
            String image_url = AlfarisPocketDto.SERVER_URL + "/pay/" + cardCategoryDtoList.get(position).getDesignUrlArb();
            setImage(image_url);
        }

        selectedTick = (ImageView) itemView.findViewById(R.id.selectedTick);
        // The tag records the page's position on its root view.
        itemView.setTag(position);

        // Each page is stored at its index, a recreated page replacing the old one. The tick is
        // animated only when moving forward or staying in place.
        while (viewList.size() <= position) {
            viewList.add(null);
        }
        viewList.set(position, itemView);
        // For example, creating page 2 after page 1 sets and starts the animated tick; creating
        // page 1 after page 2 leaves the layout's own tick image, unanimated.
        if(position >= previousPosition) {
            selectedTick.setImageResource(R.drawable.animated_check);
            // On API 21 and later the drawable is cast to Animatable, which assumes animated_check
            // loads as an animatable drawable there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ((Animatable) selectedTick.getDrawable()).start();
            }
        }
        previousPosition = position;
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; viewList still refers to it.
        container.removeView((RelativeLayout) object);
    }


    public void setImage(String imageURL) {
        if(this.mNetworkImageView==null)
            return;
        if (imageURL != null) {

            // The listener sets the placeholder while loading and on error; setImageUrl then binds
            // the same address to the NetworkImageView.
            mImageLoader
                    .get(imageURL,
                            ImageLoader.getImageListener(
                                    this.mNetworkImageView,
                                    R.drawable.giftcard_placeholder,
                                    R.drawable.giftcard_placeholder));
            this.mNetworkImageView.setImageUrl(imageURL, mImageLoader);

        }
    }

    /**
     * The index is a page position recorded in instantiateItem. It throws, or returns null, if
     * that page was never created.
     */
    public View getViewList(int index){
        return viewList.get(index);
    }
}
