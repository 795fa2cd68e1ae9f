/*
 * Shows a grid of colored menu cards and sends each tap to a screen. onCreateViewHolder inflates a
 * card. onBindViewHolder fills the card from the MenuGridItem at that position and attaches a
 * click listener that switches on the position, replacing the fragment in content_frame through a
 * back-stack transaction. The screen a tap opens depends on where the item sits in the list, not
 * on the item's data. showLoginMethod is separate: it builds a dialog whose radio buttons write
 * the chosen login method into DashboardFragment's shared preferences. It reads fingerprint
 * support and the current login type from DashboardFragment.httpObj, which must already be set.
 */
package com.torneza.giftcard.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MenuGridItem;
import com.torneza.giftcard.events.PermissionDispatcher;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.views.fragment.ConsumerContactFragment;
import com.torneza.giftcard.views.fragment.ConsumerPaymentRequest;
import com.torneza.giftcard.views.fragment.ConsumerQRCodeFragment;
import com.torneza.giftcard.views.fragment.ConsumerQRCodeScanner;
import com.torneza.giftcard.views.fragment.ConsumerRechargeWallet;
import com.torneza.giftcard.views.fragment.ConsumerSettingsFragment;
import com.torneza.giftcard.views.fragment.ConsumerWallet;
import com.torneza.giftcard.views.fragment.DashboardFragment;
import com.torneza.giftcard.views.fragment.PayMerchantFragment;
import com.torneza.giftcard.views.fragment.SmartPayFragment;
import com.torneza.giftcard.views.fragment.TransferMoneyFragment;

import java.util.List;

public class ConsumerMenuAdapter extends RecyclerView.Adapter<ConsumerMenuAdapter.MyViewHolder> {

    /**
     * Items shown, held by reference and not copied; their order decides which screen each card
     * opens.
     */
    List<MenuGridItem> menuList = null;
    Context context;
    /**
     * Used only by showLoginMethod; onCreateViewHolder inflates from the parent's context instead.
     */
    LayoutInflater inflater;
    /**
     * Reassigned on each showLoginMethod call and read by its checked-change listener, which can
     * move the selection back to radioMpin.
     */
    RadioGroup radioGroup;
    RadioButton radioMpin, radioFinger;
    /**
     * Last dialog built by showLoginMethod; null until that method has run once.
     */
    public AlertDialog dialog;
    private AlertDialogManager alert = new AlertDialogManager();
    /**
     * Background colors indexed directly by adapter position, so the list can hold at most ten
     * items; a position of 10 or more throws ArrayIndexOutOfBoundsException in onBindViewHolder.
     */
    int colors[] = new int[] { R.color.consumer_menu_color_1, R.color.consumer_menu_color_2, R.color.consumer_menu_color_3, R.color.consumer_menu_color_4, R.color.consumer_menu_color_5, R.color.consumer_menu_color_6, R.color.consumer_menu_color_7, R.color.consumer_menu_color_8, R.color.consumer_menu_color_9, R.color.consumer_menu_color_10 };

    /**
     * The context must be an AppCompatActivity, because the click handlers cast it to reach the
     * fragment manager; the inflater is kept for showLoginMethod.
     */
    public ConsumerMenuAdapter(Context context, List<MenuGridItem> menuItemList, LayoutInflater layoutInflater){
        this.menuList = menuItemList;
        this.context = context;
        this.inflater = layoutInflater;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView attaches the view itself while the parent's
        // layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_consumer_menu_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.heading.setText(menuList.get(position).getMenuName());
        holder.icon.setImageResource(menuList.get(position).getMenuImage());
        // For example, position 3 gets colors[3], which is consumer_menu_color_4.
        holder.card.setCardBackgroundColor(context.getResources().getColor(colors[position]));
        // The listener captures this bind-time position, so a tap uses the position the holder had
        // when it was bound.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case maps a fixed position to a screen; a position outside 0 to 9 matches
                // no case, and the tap does nothing.
                switch (position){
                    case 0:
                        ConsumerWallet consumerWallet = new ConsumerWallet();
                        // Every transaction goes on the back stack under the same name, so Back
                        // returns to this menu; replace removes whatever fragment content_frame
                        // holds.
                        FragmentTransaction tt = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt.replace(R.id.content_frame, consumerWallet);
                        tt.commit();
                        break;
                    case 1:
                        ConsumerRechargeWallet consumerRechargeWallet = new ConsumerRechargeWallet();
                        FragmentTransaction tt2 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt2.replace(R.id.content_frame, consumerRechargeWallet);
                        tt2.commit();
                        break;

                    case 2:
                        PayMerchantFragment payMerchantFragment = new PayMerchantFragment();
                        FragmentTransaction tt3 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt3.replace(R.id.content_frame, payMerchantFragment);
                        tt3.commit();
                        break;

                    case 3:
                        SmartPayFragment smartPayFragment = new SmartPayFragment();
                        FragmentTransaction tt4 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt4.replace(R.id.content_frame, smartPayFragment);
                        tt4.commit();
                        break;

                    case 4:
                        TransferMoneyFragment transferMoneyFragment = new TransferMoneyFragment();
                        FragmentTransaction tt5 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt5.replace(R.id.content_frame, transferMoneyFragment);
                        tt5.commit();
                        break;

                    case 5:
                        ConsumerPaymentRequest paymentRequest = new ConsumerPaymentRequest();
                        FragmentTransaction tt6 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt6.replace(R.id.content_frame, paymentRequest);
                        tt6.commit();
                        break;

                    case 6:
                        ConsumerQRCodeScanner scannerFragment = new ConsumerQRCodeScanner();
                        FragmentTransaction tt7 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt7.replace(R.id.content_frame, scannerFragment);
                        tt7.commit();
                        break;

                    case 7:
                        ConsumerQRCodeFragment qrCodeFragment = new ConsumerQRCodeFragment();
                        FragmentTransaction tt8 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt8.replace(R.id.content_frame, qrCodeFragment);
                        tt8.commit();
                        break;

                    case 8:
                        // The flag is stored as a string and read with "false" as the default, so
                        // a missing entry counts as not granted; Boolean.valueOf is true only for
                        // "true", ignoring case.
                        boolean permissionAccess = Boolean.valueOf(AlfarisPocketDto.readSharedSetting(context, "contact_permission", "false"));
                        // Without the flag, this tap only runs the permission check and opens no
                        // screen; a later tap with the flag set opens the contacts screen.
                        if(!permissionAccess)
                            PermissionDispatcher.checkContactPermission();
                        else{
                            ConsumerContactFragment consumerContactFragment = new ConsumerContactFragment();
                            FragmentTransaction tt9 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                            tt9.replace(R.id.content_frame, consumerContactFragment);
                            tt9.commit();
                        }

                        break;

                    case 9:
                        ConsumerSettingsFragment consumerSettingsFragment = new ConsumerSettingsFragment();
                        FragmentTransaction tt10 = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                        tt10.replace(R.id.content_frame, consumerSettingsFragment);
                        tt10.commit();
                        break;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView heading;
        ImageView icon;
        LinearLayout layout;
        CardView card;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
            heading = (TextView) itemView.findViewById(R.id.text_heading);
            layout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            card = (CardView) itemView.findViewById(R.id.card_icon);
        }
    }

    /**
     * Builds and shows a new dialog on every call; a choice is saved as soon as a radio button is
     * checked, with no confirm step.
     */
    public void showLoginMethod() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = inflater.inflate(R.layout.login_method_dialog, null);

        radioGroup = (RadioGroup) v.findViewById(R.id.rgroup);
        radioMpin = (RadioButton) v.findViewById(R.id.radio_mpin);
        radioFinger = (RadioButton) v.findViewById(R.id.radio_finger);
        ImageView btnClose = (ImageView) v.findViewById(R.id.close_button);

        // The fingerprint option shows when support is "yes" or "not_enrolled" and is hidden
        // otherwise; with "not_enrolled", picking it leads to the toast in the listener below.
        if(DashboardFragment.httpObj.isFingerPrintSupported().equals("yes") || DashboardFragment.httpObj.isFingerPrintSupported().equals("not_enrolled"))
            radioFinger.setVisibility(View.VISIBLE);
        else
            radioFinger.setVisibility(View.GONE);

        // The selection is preset before the listener is attached, so this initial check writes
        // nothing to preferences.
        if(DashboardFragment.httpObj.getLoginType().equals("mpin"))
            radioMpin.setChecked(true);
        else if(DashboardFragment.httpObj.getLoginType().equals("finger"))
            radioFinger.setChecked(true);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Each branch stores its value with commit(), which writes synchronously before
                // the handler returns.
                switch (checkedId) {
                    case R.id.radio_mpin:
                        SharedPreferences.Editor editor = DashboardFragment.sharedPreferences.edit();
                        editor.putString("login_method", "mpin");
                        editor.commit();
                        break;

                    case R.id.radio_finger:
                        // When not enrolled, the choice is refused and the selection moves to
                        // radioMpin; that fires this listener again with radio_mpin, which stores
                        // "mpin".
                        if(DashboardFragment.httpObj.isFingerPrintSupported().equals("not_enrolled")){
                            Toast.makeText(context, "Enroll FingerPrint First", Toast.LENGTH_SHORT).show();
                            radioMpin.setChecked(true);
                        }else {
                            SharedPreferences.Editor editor1 = DashboardFragment.sharedPreferences.edit();
                            editor1.putString("login_method", "finger");
                            editor1.commit();
                        }
                        break;
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dismisses the dialog held in the field, which is the last one created by
                // this method.
                dialog.dismiss();
            }
        });

        builder.setView(v);
        // The dialog is kept in a field, so each call overwrites the previous reference.
        dialog = builder.create();
        // A transparent window background lets the inflated layout show without the default dialog
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close it; Back still cancels it, and the cancel listener adds
        // nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        dialog.show();
    }
}
