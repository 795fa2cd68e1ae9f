/*
 * Callbacks a pay-merchant listener implements: three receive response strings relayed by
 * PayMerchantEventDispatcher, and one receives card details with a payable amount.
 */
package com.torneza.giftcard.events;

import com.torneza.giftcard.dto.MyCardDetailsDto;

import java.math.BigDecimal;
import java.util.List;

public interface PayMerchantInterface {
    void paymMerchant(String response);
    void isValidPin(String response);
    void isMerchantExist(String response);
    void payMerchantRequest(List<MyCardDetailsDto> myCardDetailsDtoList,BigDecimal paybleamt);
}
