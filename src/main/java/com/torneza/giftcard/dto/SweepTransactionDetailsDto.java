/*
 * Holds one sweep transaction row (date, description, transaction count, amount, charges and
 * discount), all kept as strings exactly as set, with no parsing or validation.
 */
package com.torneza.giftcard.dto;

public class SweepTransactionDetailsDto {
    private String sweepDate;
    private String transactionDes;
    /**
     * A string like the money fields, so callers must parse it before any arithmetic.
     */
    private String numberOfTransaction;
    private String sweepAmount;
    private String charges;
    private String discount;



    /**
     * Leaves every field null until its setter runs, so any getter can return null.
     */
    public SweepTransactionDetailsDto(){
    }


    public String getSweepDate() {
        return sweepDate;
    }
    public void setSweepDate(String sweepDate) {
        this.sweepDate = sweepDate;
    }


    public String getTransactionDes() {
        return transactionDes;
    }
    public void setTransactionDes(String transactionDes) {
        this.transactionDes = transactionDes;
    }

    public String getNumberOfTransaction() {
        return numberOfTransaction;
    }
    public void setNumberOfTransaction(String numberOfTransaction) {
        this.numberOfTransaction = numberOfTransaction;
    }

    public String getSweepAmount() {
        return sweepAmount;
    }
    public void setSweepAmount(String sweepAmount) {
        this.sweepAmount = sweepAmount;
    }

    public String getCharges() {
        return charges;
    }
    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getDiscount() {
        return discount;
    }
    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
