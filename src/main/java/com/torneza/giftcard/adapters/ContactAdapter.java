/*
 * Lists contacts and starts a pay or request flow for the tapped one. onBindViewHolder shows the
 * name, first letter and phone. Its click handler refuses a contact whose phone equals the
 * logged-in user id and otherwise opens showPayOrRequestPopup. In that popup, Request sends the
 * typed amount with the contact's phone to the server on a background thread through
 * HttpServerDelegate. Pay closes the popup and adds a TransferMoneyFragment prefilled with that
 * phone and amount. The popup sits in a static field, so all instances share one reference.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ContactDto;
import com.torneza.giftcard.views.fragment.ConsumerContactFragment;
import com.torneza.giftcard.views.fragment.TransferMoneyFragment;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

    List<ContactDto> contactList = null;
    Context context;
    LayoutInflater inflater;
    /**
     * Static and shared by all instances; each showPayOrRequestPopup call overwrites it.
     */
    public static AlertDialog dialog;
    TextView txtAmount;
    HttpServerDelegate httpObj = null;

    public ContactAdapter(Context context, List<ContactDto> contactItemList, LayoutInflater layoutInflater){
        this.contactList = contactItemList;
        this.context = context;
        this.inflater = layoutInflater;
        // One delegate per adapter, used by Request taps to reach the server.
        this.httpObj = new HttpServerDelegate(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.name.setText(contactList.get(position).getName());
        // Shows the name's first character; an empty name throws StringIndexOutOfBoundsException
        // here.
        holder.firstLetter.setText("" + contactList.get(position).getName().charAt(0));
        holder.phone.setText(contactList.get(position).getPhone());
        // The position is captured at bind time and used to look up the contact when tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An exact string comparison between the contact's phone and the user id held by
                // ConsumerContactFragment.httpObj; any difference in formatting, such as spaces or
                // a prefix, makes them unequal.
                if (ConsumerContactFragment.httpObj.getUserId().equals(contactList.get(position).getPhone())) {
                    showSuccesMsg("Self Transaction not allowed");
                } else {
                    showPayOrRequestPopup(contactList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, firstLetter;
        TextView phone;
        ImageView icon;
        LinearLayout layout;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            firstLetter = (TextView) itemView.findViewById(R.id.first_letter);
            phone = (TextView) itemView.findViewById(R.id.txt_phone);
            layout = (LinearLayout) itemView.findViewById(R.id.main_layout);
        }
    }

    public void showPayOrRequestPopup(final ContactDto item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.contact_pay_or_request_dialog, null);

        txtAmount = (TextView) view.findViewById(R.id.amount);
        Button requestBtn = (Button) view.findViewById(R.id.request);
        Button payBtn = (Button) view.findViewById(R.id.pay);
        ImageView btnClose = (ImageView) view.findViewById(R.id.close_button);


        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String amount = txtAmount.getText().toString();
                // Only emptiness is checked; the text is sent as typed.
                if(amount.isEmpty())
                {
                    Toast.makeText(context, "Amount is empty", Toast.LENGTH_SHORT).show();
                } else  if(AlfarisPocketDto.isNetworkAvailableExt(context)) {
                    // Progress is shown on the UI thread before the request thread starts.
                    ConsumerContactFragment.cShowProgress.showProgress(context);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new plain thread, off the UI thread; the arguments go as
                            // phone, then amount.
                            httpObj.connectServer(47, new Object[]{item.getPhone(), amount});
                        }
                    });
                    thread.start();
                }
            }
        });


        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String amount = txtAmount.getText().toString();
                if(amount.isEmpty())
                {
                    Toast.makeText(context, "Amount is empty", Toast.LENGTH_SHORT).show();
                }else{
                    // The popup is dismissed before the transfer screen is added.
                    dialog.dismiss();

                    TransferMoneyFragment transferMoneyFragment = new TransferMoneyFragment(item.getPhone(), amount);
                    FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                    // add, unlike replace, keeps the contact list beneath the transfer screen;
                    // Back pops the transfer screen.
                    transaction.add(R.id.content_frame, transferMoneyFragment);
                    transaction.commit();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        // Overwrites the static reference that the Pay and close handlers dismiss.
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        dialog.show();
    }

    /**
     * Shows msg in a dialog that Back cannot dismiss; only Ok closes it.
     */
    private void showSuccesMsg(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
