/*
 * Shows the user's gift cards as swipeable pages, or an add-card page when the first list entry
 * reports zero cards. instantiateItem inflates one of the two layouts and fills in the card id and
 * balance text. For the first two pages it also fetches the card design through the shared Volley
 * ImageLoader, and the first page's image is blurred into the cardBackground view given to the
 * constructor. Each page is added to the container and returned as its own key, which
 * isViewFromObject compares by identity and destroyItem removes. Every method reads the first
 * entry's card count to pick the mode, so the list must hold at least one entry.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.utils.BlurBuilder;
import com.torneza.giftcard.utils.CustomVolleyRequestQueue;
import com.torneza.giftcard.views.fragment.LoadCardFragment;

import java.util.List;

public class MyCardViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<MyCardDetailsDto> myCardDetailsDtoList;
    LayoutInflater mLayoutInflater;

    private TextView cardId, txtBalance, lblBalance;
    /**
     * firstCardview and secondCardview are shared across calls; the image callbacks for pages 0
     * and 1 set the background of whatever view these fields hold when the response arrives.
     */
    private CardView firstCardview,secondCardview,cardview;
    private ImageLoader mImageLoader;
    /**
     * View outside the pager, supplied by the caller, whose background receives the blurred design
     * of page 0.
     */
    ViewGroup cardBackground;
    private RelativeLayout addCardLayout;

    public MyCardViewPagerAdapter(Context context,  List<MyCardDetailsDto> myCardDetailsDtoList, ViewGroup cardBackground) {
        this.myCardDetailsDtoList = myCardDetailsDtoList;
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = CustomVolleyRequestQueue.getInstance(context).getImageLoader();
        this.cardBackground = cardBackground;

    }

    @Override
    public int getCount() {
        // Page count follows the list size even in no-card mode, so a list with one zero-count
        // entry yields a single add-card page.
        return myCardDetailsDtoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Without any card the pages show the "add card" layout instead of a card
        if(myCardDetailsDtoList.get(0).getNoOfCard() == 0){
            // The casts require the root of no_card_layout to be a RelativeLayout and the root of
            // horizontal_item to be a CardView, matching what instantiateItem returns; any other
            // root throws ClassCastException.
            return view == ((RelativeLayout) object);
        }else {
            return view == ((CardView) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView;
        if(myCardDetailsDtoList.get(0).getNoOfCard() == 0){
            itemView = mLayoutInflater.inflate(R.layout.no_card_layout, container, false);
            addCardLayout = (RelativeLayout) itemView.findViewById(R.id.add_card_layout);
            // Tapping the add-card page replaces content_frame with LoadCardFragment and puts the
            // step on the back stack, so Back returns here; mContext must be an AppCompatActivity
            // for the cast.
            addCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadCardFragment fragment = new LoadCardFragment();
                    FragmentTransaction ft = ((AppCompatActivity) mContext)
                            .getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                }
            });
        }else {
            itemView = mLayoutInflater.inflate(R.layout.horizontal_item, container, false);

            itemView.setTag(position);
            cardId = (TextView) itemView.findViewById(R.id.textview1);
            lblBalance = (TextView) itemView.findViewById(R.id.balance_label);
            txtBalance = (TextView) itemView.findViewById(R.id.card_balance_amount);
            cardview = (CardView) itemView.findViewById(R.id.cardview);
            // The placeholder is set first, so the card shows a design even when no URL is present
            // or the download fails.
            cardview.setBackgroundResource(R.drawable.giftcard_placeholder);
            cardId.setText(myCardDetailsDtoList.get(position).getCardId());
            // The balance is the literal SAR followed by the stored amount string, with no
            // formatting applied.
            txtBalance.setText("SAR " + myCardDetailsDtoList.get(position).getCardAmount());

            // Only LANG_CODE 1 changes the label; any other value keeps the label text defined in
            // the layout.
            if (AlfarisPocketDto.LANG_CODE == 1) {
                lblBalance.setText(R.string.balance_arb);
            }

            try {

                // A design is requested only when getDesignUrlEng is neither the text "null" nor
                // empty; otherwise the else branch keeps the placeholder.
                if (!myCardDetailsDtoList.get(position).getDesignUrlEng().equals(null) && !myCardDetailsDtoList.get(position).getDesignUrlEng().equals("null") && !"".equals(myCardDetailsDtoList.get(position).getDesignUrlEng())) {
                    // Only positions 0 and 1 load a design, so pages from position 2 on keep the
                    // placeholder.
                    if (position == 0) {
                        firstCardview = (CardView) itemView.findViewById(R.id.cardview);
                        // The request URL is SERVER_URL, then "/cardpay/", then the design path; a
                        // path d.png gives SERVER_URL/cardpay/d.png.
                        mImageLoader.get(AlfarisPocketDto.SERVER_URL + "/cardpay/"+myCardDetailsDtoList.get(0).getDesignUrlEng(), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // ImageLoader can call onResponse with a null bitmap before the
                                // download completes, so only a non-null bitmap replaces the
                                // placeholder.
                                if (response.getBitmap() != null) {
                                    firstCardview.setBackgroundDrawable(new BitmapDrawable(response.getBitmap()));
                                    // The same bitmap is blurred by BlurBuilder and set on
                                    // cardBackground, so the screen backdrop follows the first
                                    // card.
                                    Bitmap blurImage = BlurBuilder.blur(mContext, response.getBitmap());
                                    BitmapDrawable ob = new BitmapDrawable(blurImage);
                                    cardBackground.setBackgroundDrawable(ob);
                                }
                            }

                            // Errors are ignored, which leaves the placeholder in place.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                    }
                    if (position == 1) {
                        secondCardview = (CardView) itemView.findViewById(R.id.cardview);
                        mImageLoader.get(AlfarisPocketDto.SERVER_URL + "/cardpay/"+myCardDetailsDtoList.get(1).getDesignUrlEng(), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response.getBitmap() != null) {
                                    secondCardview.setBackgroundDrawable(new BitmapDrawable(response.getBitmap()));
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                    }
                } else {
                    cardview.setBackgroundResource(R.drawable.giftcard_placeholder);
                }

            } catch (Exception e) {
                // Any exception during the design setup is printed, and the page is still added to
                // the container below.
                e.printStackTrace();
            }
        }



        // The inflated view itself is the page key handed back to the pager.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added; object is that same view.
        container.removeView((View) object);
    }



}
