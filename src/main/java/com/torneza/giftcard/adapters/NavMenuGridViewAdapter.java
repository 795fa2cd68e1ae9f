/*
 * Builds the navigation drawer's grid of menu buttons and routes each tap by the button's
 * position. getView inflates a fresh item on every call, styles its button from the MenuGridItem
 * at that position and tags the button with the position. The click handler switches on that tag
 * to do one of three things: replace content_frame with a fragment, show a no-card alert, or ask
 * HomeActivity for the logout popup. Every tap, whether a case matches or not, ends by calling the
 * drawer-close callback passed to the constructor. The context must be an AppCompatActivity, and
 * for the logout entry a HomeActivity.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SlidingDrawer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MenuGridItem;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.views.activity.HomeActivity;
import com.torneza.giftcard.views.fragment.BuyCardFragment;
import com.torneza.giftcard.views.fragment.DashboardFragment;
import com.torneza.giftcard.views.fragment.LoadCardFragment;
import com.torneza.giftcard.views.fragment.MyGiftCardFragment;
import com.torneza.giftcard.views.fragment.PayMerchantFragment;
import com.torneza.giftcard.views.fragment.TransferMoneyFragment;

import java.util.ArrayList;

public class NavMenuGridViewAdapter extends ArrayAdapter<MenuGridItem> {

    View activityHome;
    ArrayList<MenuGridItem> menuList = new ArrayList<MenuGridItem>();
    Context context;
    /**
     * Callback invoked after every button tap so the drawer closes.
     */
    SlidingDrawer.OnDrawerCloseListener listener;

    /**
     * Used only by the my-gift-cards entry when the user has no cards.
     */
    private AlertDialogManager alert = new AlertDialogManager();


    public NavMenuGridViewAdapter(Context context, int resource, ArrayList<MenuGridItem> objects, SlidingDrawer.OnDrawerCloseListener callback) {
        super(context, resource, objects);
        // menuList is the same list handed to ArrayAdapter, so getCount and the position lookups
        // in getView read one list.
        menuList = objects;
        this.context = context;
        this.listener = callback;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new item is inflated each time, so no recycled state
        // carries between grid cells.
        convertView = inflater.inflate(R.layout.nav_menu_view_item, null);
        activityHome = inflater.inflate(R.layout.activity_home, null);

        AppCompatButton button = (AppCompatButton) convertView.findViewById(R.id.nav_menu_button);
        button.setBackgroundResource(menuList.get(position).getMenuImage());
        // A top padding of 230 pixels pushes the label below the menu image, which is drawn as the
        // button background.
        button.setPadding(0, 230, 0, 0);
        button.setText(menuList.get(position).getMenuName());
        // onClick switches on this position tag, so the order of the menu list must match the case
        // numbers below.
        button.setTag(position);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch ((int) v.getTag()) {
                    case 0: {
                        // Each navigation case replaces content_frame and adds the transaction to
                        // the back stack under the name "tag", so Back returns to the previous
                        // screen.
                        FragmentTransaction ft = ((AppCompatActivity) context)
                                .getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        Fragment fragment = new DashboardFragment();
                        ft.replace(com.torneza.giftcard.R.id.content_frame, fragment);
                        ft.commit();
                        break;
                    }




                    case 1: {
                        // My gift cards opens only when the global NO_OF_Card count is positive;
                        // otherwise an alert shows, with LANG_CODE 0 choosing the _eng strings and
                        // any other value the _arb strings.
                        if (AlfarisPocketDto.NO_OF_Card > 0) {
                            Fragment fragment = new MyGiftCardFragment();
                            FragmentTransaction ft = ((AppCompatActivity) context)
                                    .getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                            ft.replace(com.torneza.giftcard.R.id.content_frame, fragment);
                            ft.commit();
                        }else{
                            if (AlfarisPocketDto.LANG_CODE == 0) {
                                alert.showAlertDialog(context, context.getString(R.string.app_name_eng), (context.getString(R.string.no_gift_card_eng)), true);
                            } else {
                                alert.showAlertDialog(context, context.getString(R.string.app_name_arb), (context.getString(R.string.no_gift_card_arb)), true);
                            }
                        }
                        break;
                    }

                    case 2:
                        // Case 2 has no braces, so the fragment and ft declared here stay in scope
                        // for cases 3 to 5, which assign them anew; adding braces to this case
                        // would leave those cases without the declarations.
                        Fragment fragment = new LoadCardFragment();

                        FragmentTransaction ft = ((AppCompatActivity) context)
                                .getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        ft.replace(com.torneza.giftcard.R.id.content_frame, fragment);
                        ft.commit();
                        break;
                    case 3: {
                        fragment = new PayMerchantFragment();
                        ft = ((AppCompatActivity) context)
                                .getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        ft.replace(com.torneza.giftcard.R.id.content_frame, fragment);
                        ft.commit();
                        break;
                    }

                    case 4: {
                        fragment = new BuyCardFragment();
                        ft = ((AppCompatActivity) context)
                                .getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        ft.replace(com.torneza.giftcard.R.id.content_frame, fragment);
                        ft.commit();
                        break;

                    }


                    case 5: {
                        fragment = new TransferMoneyFragment();
                        ft = ((AppCompatActivity) context)
                                .getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        ft.replace(com.torneza.giftcard.R.id.content_frame, fragment);
                        ft.commit();
                        break;
                    }

                    // Position 7 casts context to HomeActivity for the logout popup; position 6
                    // and any unmatched position only close the drawer.
                    case 7: {
                        HomeActivity activity = (HomeActivity) context;
                        activity.showLogoutPopup(context);
                        break;
                    }
                }
                // Runs after every branch, including the no-card alert and unmatched positions.
                listener.onDrawerClosed();
            }

        });
        return convertView;
    }

}
