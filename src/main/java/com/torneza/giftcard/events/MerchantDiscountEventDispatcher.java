/*
 * Relays four merchant discount and coupon result strings to one shared listener. Each static get
 * or validate method calls a set-named callback: getMerchantDiscount calls setMerchantDiscount,
 * getMerchantCoupon calls setMerchantCoupon, validateMerchantCoupon calls
 * setValidateMerchantCoupon and getAddCoupon calls setAddCoupon.
 */
package com.torneza.giftcard.events;

public class MerchantDiscountEventDispatcher {
    private static MerchantDiscountInterface eventInterface;

    public static void getMerchantDiscount(String data){
        if(eventInterface != null){
            eventInterface.setMerchantDiscount(data);
        }
    }
    public static void getMerchantCoupon(String data){
        if(eventInterface != null){
            eventInterface.setMerchantCoupon(data);
        }
    }

    public static void validateMerchantCoupon(String data){
        if(eventInterface != null){
            eventInterface.setValidateMerchantCoupon(data);
        }
    }
    public static void getAddCoupon(String data){
        if(eventInterface != null){
            eventInterface.setAddCoupon(data);
        }
    }
    /**
     * Replaces the single static listener used by all four events.
     */
    public void setListener(MerchantDiscountInterface listener){
        this.eventInterface = listener;
    }

}
