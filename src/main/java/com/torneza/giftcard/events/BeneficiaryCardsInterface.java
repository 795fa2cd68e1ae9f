/*
 * Single callback that receives the beneficiary cards string relayed by its dispatcher.
 */
package com.torneza.giftcard.events;

public interface BeneficiaryCardsInterface {
    void getBeneficiaryCards(String data);
}
