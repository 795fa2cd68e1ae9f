package com.torneza.giftcard.utils;

public class SpinnerItem {
    private final String text;
    private final boolean selected;

    public SpinnerItem(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    // The spinner shows this and callers read getSelectedItem().toString().
    @Override
    public String toString() {
        return text;
    }
}
