package com.torneza.giftcard.dto;

import java.io.Serializable;

public class ConfirmationDetailsDto implements Serializable {
    private String merchantId;
    private String merchantName;
    private String merchantLogo;
    private String cardGroup;
    private String themeId;
    private String cardType;
    private String cardCategory;
    private String uploadImage;
    private boolean forMobile;
    private String friendName;
    private String friendNo;
    private String giftValue;
    private String actualAmt;
    private String itemNumber;

    public String getMerchantId() {
        return merchantId;
    }
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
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

    public String getThemeId() {
        return themeId;
    }
    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardCategory() {
        return cardCategory;
    }
    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }

    public String getUploadImage() {
        return uploadImage;
    }
    public void setUploadImage(String uploadImage) {
        this.uploadImage = uploadImage;
    }

    public boolean isForMobile() {
        return forMobile;
    }
    public void setForMobile(boolean forMobile) {
        this.forMobile = forMobile;
    }

    public String getFriendName() {
        return friendName;
    }
    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendNo() {
        return friendNo;
    }
    public void setFriendNo(String friendNo) {
        this.friendNo = friendNo;
    }

    public String getGiftValue() {
        return giftValue;
    }
    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    public String getActualAmt() {
        return actualAmt;
    }
    public void setActualAmt(String actualAmt) {
        this.actualAmt = actualAmt;
    }

    public String getItemNumber() {
        return itemNumber;
    }
    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }
}
