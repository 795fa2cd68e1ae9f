package com.torneza.giftcard.dto;

public class CardThemeDto {
    private String cardTheme;
    private String cardThemeEng;
    private String cardThemeArb;

    public String getCardTheme() {
        return cardTheme;
    }
    public void setCardTheme(String cardTheme) {
        this.cardTheme = cardTheme;
    }

    public String getCardThemeEng() {
        return cardThemeEng;
    }
    public void setCardThemeEng(String cardThemeEng) {
        this.cardThemeEng = cardThemeEng;
    }

    public String getCardThemeArb() {
        return cardThemeArb;
    }
    public void setCardThemeArb(String cardThemeArb) {
        this.cardThemeArb = cardThemeArb;
    }
}
