package com.torneza.giftcard.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

// Shows every character as '*' at once (no last-typed character shown).
public class HiddenPassTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                char[] stars = new char[end - start];
                Arrays.fill(stars, '*');
                return new String(stars);
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }
}
