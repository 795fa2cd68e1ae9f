package com.torneza.giftcard.dto;

public class CouponDetails {
    private String coupounCode;
    private String discount;
    private String expiryDate;
    private String discountLogoUrl;
    private String merchantId;

    public String getCoupounCode() {
        return coupounCode;
    }
    public void setCoupounCode(String coupounCode) {
        this.coupounCode = coupounCode;
    }

    public String getDiscount() {
        return discount;
    }
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getDiscountLogoUrl() {
        return discountLogoUrl;
    }
    public void setDiscountLogoUrl(String discountLogoUrl) {
        this.discountLogoUrl = discountLogoUrl;
    }

    public String getMerchantId() {
        return merchantId;
    }
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
