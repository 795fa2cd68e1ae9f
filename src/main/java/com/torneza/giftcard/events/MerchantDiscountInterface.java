/*
 * Callbacks for the discount, coupon, coupon validation and coupon add result strings, each
 * reached through a get or validate method on the dispatcher.
 */
package com.torneza.giftcard.events;

public interface MerchantDiscountInterface {

    void setMerchantDiscount(String data);

    void setMerchantCoupon(String data);

    void setValidateMerchantCoupon(String data);
    void setAddCoupon(String data);
}
