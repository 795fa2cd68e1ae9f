package com.torneza.giftcard.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torneza.giftcard.utils.SpinnerItem;

import java.util.List;

// Each row shows SpinnerItem.toString().
public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    public SpinnerAdapter(Context context, int resource, List<SpinnerItem> items) {
        super(context, resource, items);
    }
}
