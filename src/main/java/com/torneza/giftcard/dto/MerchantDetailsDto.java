package com.torneza.giftcard.dto;

public class MerchantDetailsDto {
    private String merchantId;
    private String merchantNameEng;
    private String merchantLogo;
    private String cardGroup;

    public String getMerchantId() {
        return merchantId;
    }
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantNameEng() {
        return merchantNameEng;
    }
    public void setMerchantNameEng(String merchantNameEng) {
        this.merchantNameEng = merchantNameEng;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }
    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getCardGroup() {
        return cardGroup;
    }
    public void setCardGroup(String cardGroup) {
        this.cardGroup = cardGroup;
    }
}
