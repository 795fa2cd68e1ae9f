package com.torneza.giftcard.dto;

public class CardCategoryDto {
    private String designUrlEng;
    private String designUrlArb;
    private String cardType;
    private String cardTheme;
    private String cardCategory;

    public String getDesignUrlEng() {
        return designUrlEng;
    }
    public void setDesignUrlEng(String designUrlEng) {
        this.designUrlEng = designUrlEng;
    }

    public String getDesignUrlArb() {
        return designUrlArb;
    }

    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTheme() {
        return cardTheme;
    }
    public void setCardTheme(String cardTheme) {
        this.cardTheme = cardTheme;
    }

    public String getCardCategory() {
        return cardCategory;
    }
    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }
}
