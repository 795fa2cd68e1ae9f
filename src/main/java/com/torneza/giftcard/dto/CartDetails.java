package com.torneza.giftcard.dto;

public class CartDetails {
    private String giftCardName;
    private String paidTo;
    private String discount;
    private String deliveryDate;
    private String giftValue;
    private String serviceFee;
    private String totalCharge;
    private String productImage;

    public String getGiftCardName() {
        return giftCardName;
    }
    public void setGiftCardName(String giftCardName) {
        this.giftCardName = giftCardName;
    }

    public String getPaidTo() {
        return paidTo;
    }
    public void setPaidTo(String paidTo) {
        this.paidTo = paidTo;
    }

    public String getDiscount() {
        return discount;
    }
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getGiftValue() {
        return giftValue;
    }
    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    public String getServiceFee() {
        return serviceFee;
    }
    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getTotalCharge() {
        return totalCharge;
    }
    public void setTotalCharge(String totalCharge) {
        this.totalCharge = totalCharge;
    }

    public String getProductImage() {
        return productImage;
    }
    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }
}
