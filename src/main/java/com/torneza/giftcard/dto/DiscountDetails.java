/*
 * Holds one discount's coupon code, percentage and expiry date as plain strings, plus optional
 * image bytes, stored and returned through accessors with no parsing or checks.
 */
package com.torneza.giftcard.dto;

public class DiscountDetails {

    String couponCode;
    String discountPerc;
    String expDate;
    /**
     * Starts null, so readers must handle a discount with no image set.
     */
    private byte[] uploadImage = null;

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDiscountPerc(String discountPerc) {
        this.discountPerc = discountPerc;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getDiscountPerc() {
        return discountPerc;
    }

    public String getExpDate() {
        return expDate;
    }

    public byte[] getUploadImage() {
        return uploadImage;
    }

    public void setUploadImage(byte[] uploadImage) {
        this.uploadImage = uploadImage;
    }
}
