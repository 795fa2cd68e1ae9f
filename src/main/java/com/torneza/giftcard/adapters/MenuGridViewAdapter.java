/*
 * Shows each menu entry as a grid cell with a button image and a label, and turns a tap on the
 * button into navigation. getView stores the row position in the button's tag, and the click
 * listener reads that tag back to pick a fragment. The chosen fragment replaces the content_frame
 * container of the hosting activity in a transaction added to the back stack, so Back returns to
 * the grid. The card-list entry opens only when a static card count is above zero; otherwise an
 * alert is shown.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MenuGridItem;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.views.fragment.BuyCardFragment;
import com.torneza.giftcard.views.fragment.LoadCardFragment;
import com.torneza.giftcard.views.fragment.MyGiftCardFragment;
import com.torneza.giftcard.views.fragment.PayMerchantFragment;
import com.torneza.giftcard.views.fragment.TransferMoneyFragment;

import java.util.ArrayList;

public class MenuGridViewAdapter extends ArrayAdapter<MenuGridItem> {
    /**
     * Used both to reach the activity's fragment manager and to load strings. The click handler
     * casts it to AppCompatActivity, so it must be one.
     */
    Context context;
    /**
     * This is the same list that is handed to ArrayAdapter, so a position indexes both alike.
     */
    ArrayList<MenuGridItem> menuList = new ArrayList<>();
    /**
     * Holds the button of whichever cell was inflated last. Each click handler reads its own view
     * argument, not this field.
     */
    AppCompatButton appCompatButton;
    private AlertDialogManager alert = new AlertDialogManager();

    public MenuGridViewAdapter(Context context, int resource, ArrayList<MenuGridItem> menuList) {
        super(context, resource, menuList);
        this.menuList = menuList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call and convertView is not reused, so every call also
        // attaches a new listener.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.menu_view_item, null);
        TextView menuName = (TextView) v.findViewById(R.id.menuName);
        appCompatButton = (AppCompatButton) v.findViewById(R.id.menuImage);
        appCompatButton.setBackgroundResource(menuList.get(position).getMenuImage());
        menuName.setText(menuList.get(position).getMenuName());
        // The position is stored as a boxed Integer, and the click handler unboxes it with an
        // (int) cast.
        appCompatButton.setTag(position);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                // The tag holds the menu position: 0 my cards, 1 load, 2 pay merchant, 3 buy, 4 transfer
                switch ((int) view.getTag()) {
                    // A tag outside 0 to 4 matches no case, and the tap does nothing.
                    case 0:
                        // With a count of zero or less, no fragment opens. LANG_CODE 0 picks the
                        // _eng title and message, and any other value picks the _arb pair.
                        if (AlfarisPocketDto.NO_OF_Card > 0) {
                            fragment = new MyGiftCardFragment();
                            // addToBackStack only marks the transaction, so calling it before
                            // replace still takes effect. commit then schedules the transaction on
                            // the activity's fragment manager.
                            FragmentTransaction tr = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                            tr.replace(R.id.content_frame, fragment);
                            tr.commit();
                        } else {
                            if (AlfarisPocketDto.LANG_CODE == 0)
                                alert.showAlertDialog(context, context.getString(R.string.app_name_eng), context.getString(R.string.no_gift_card_eng), true);
                            else alert.showAlertDialog(context, context.getString(R.string.app_name_arb), context.getString(R.string.no_gift_card_arb), true);
                        }
                        break;
                    case 1:
                        fragment = new LoadCardFragment();
                        FragmentTransaction tr1 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tr1.replace(R.id.content_frame, fragment);
                        tr1.commit();
                        break;
                    case 2:
                        fragment = new PayMerchantFragment();
                        FragmentTransaction tr2 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tr2.replace(R.id.content_frame, fragment);
                        tr2.commit();
                        break;
                    case 3:
                        fragment = new BuyCardFragment();
                        FragmentTransaction tr3 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tr3.replace(R.id.content_frame, fragment);
                        tr3.commit();
                        break;
                    case 4:
                        fragment = new TransferMoneyFragment();
                        FragmentTransaction tr4 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tr4.replace(R.id.content_frame, fragment);
                        tr4.commit();
                        break;
                }
            }
        });
        return v;
    }
}
