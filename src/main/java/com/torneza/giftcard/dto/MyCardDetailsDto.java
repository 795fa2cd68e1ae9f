/*
 * Carries one card's id, amount, design address, bar code and count, plus two optional in-memory
 * card images, between the code that fetches cards and the code that shows them. Values are stored
 * exactly as given, with no checks, and amount and code stay strings.
 */
package com.torneza.giftcard.dto;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

public class MyCardDetailsDto implements Serializable {
    private String cardId;
    private String cardAmount;
    private String designUrlEng;
    private String barCode;
    /**
     * Neither constructor fills either image field, so both stay null until their setters run.
     */
    private Bitmap cardImageBitmap;
    /**
     * Defaults to 0 and is set only through setNoOfCard.
     */
    private int noOfCard;
    private BitmapDrawable cardImageBitmapdrawable;

    public BitmapDrawable getCardImageBitmapdrawable() {
        return cardImageBitmapdrawable;
    }

    public void setCardImageBitmapdrawable(BitmapDrawable cardImageBitmapdrawable) {
        this.cardImageBitmapdrawable = cardImageBitmapdrawable;
    }

    /**
     * Leaves every field at its default (null, or 0 for the count) for callers that fill it by
     * setters.
     */
    public MyCardDetailsDto() {



    }

    /**
     * Fills only the four string fields; images and count keep their defaults.
     */
    public MyCardDetailsDto(String cardId, String cardAmount, String designUrlEng, String barCode) {
        this.cardId = cardId;
        this.cardAmount = cardAmount;
        this.designUrlEng = designUrlEng;
        this.barCode = barCode;
    }

    public String getCardId() {
        return cardId;
    }
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }


    public String getCardAmount() {
        return cardAmount;
    }
    public void setCardAmount(String cardAmount) {
        this.cardAmount = cardAmount;
    }

    public String getDesignUrlEng() {
        return designUrlEng;
    }
    public void setDesignUrlEng(String designUrlEng) {
        this.designUrlEng = designUrlEng;
    }

    public String getBarCode() {
        return barCode;
    }
    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getNoOfCard() {
        return noOfCard;
    }

    public void setNoOfCard(int noOfCard) {
        this.noOfCard = noOfCard;
    }

    public Bitmap getCardImageBitmap() {
        return cardImageBitmap;
    }

    public void setCardImageBitmap(Bitmap cardImageBitmap) {
        this.cardImageBitmap = cardImageBitmap;
    }
}
