/*
 * Lists a merchant's terminals, one row per MerchantQrCodeDto, each with its name, branch,
 * terminal id and a generated QR code image. The QR text is the user id from MerchantQRCode's
 * static httpObj, then "#", the terminal id and "##". MerchantQRCode.encodeAsBitmap turns that
 * text into the bitmap. Tapping a row hands its DTO to MerchantQRCode.showQRCode.
 */
package com.torneza.giftcard.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.MerchantQrCodeDto;
import com.torneza.giftcard.views.fragment.MerchantQRCode;

import java.util.List;

public class MerchantQRCodeAdapter extends RecyclerView.Adapter<MerchantQRCodeAdapter.MyViewHolder> {
    List<MerchantQrCodeDto> merchantQrCodeDtos = null;
    Context context;
    LayoutInflater inflater;
    /**
     * Holds only the bitmap of the most recently bound row; each row's ImageView receives its own
     * bitmap when it is bound.
     */
    Bitmap encodedQrCode;

    public MerchantQRCodeAdapter(Context context, List<MerchantQrCodeDto> merchantQrCodeDtos, LayoutInflater inflater) {
        this.merchantQrCodeDtos = merchantQrCodeDtos;
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_qrcode_adapter_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.txtMerchantName.setText("Merchant Name: " + merchantQrCodeDtos.get(position).getMerchantName());
        holder.txtBranchName.setText("Branch Name: " + merchantQrCodeDtos.get(position).getBranch());
        holder.txtTerminalId.setText("Terminal Id: " + merchantQrCodeDtos.get(position).getTerminalId());
        // Example: user id 7 and terminal T1 encode the text 7#T1##. Any exception while encoding
        // is printed, and the row keeps whatever image it showed before.
        try {
            encodedQrCode = MerchantQRCode.encodeAsBitmap(MerchantQRCode.httpObj.getUserId() + "#" + merchantQrCodeDtos.get(position).getTerminalId()+"##");
            holder.imgQrCode.setImageBitmap(encodedQrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time.
                MerchantQRCode.showQRCode(merchantQrCodeDtos.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return merchantQrCodeDtos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtMerchantName;
        TextView txtBranchName;
        TextView txtTerminalId;
        ImageView imgQrCode;
        CardView item;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtMerchantName = (TextView) itemView.findViewById(R.id.merchant_name);
            txtBranchName = (TextView) itemView.findViewById(R.id.branch_name);
            txtTerminalId = (TextView) itemView.findViewById(R.id.terminal_id);
            imgQrCode = (ImageView) itemView.findViewById(R.id.qr_code);
            item = (CardView) itemView.findViewById(R.id.card_item);
        }
    }
}
