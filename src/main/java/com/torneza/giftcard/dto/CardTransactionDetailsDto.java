package com.torneza.giftcard.dto;

public class CardTransactionDetailsDto {
    private String receiver;
    private String transRef;
    private String date;
    private String amount;
    private String descriptionEng;
    private String descriptionArb;
    private String transactionMode;
    private String consumerName;
    private String sender;
    private String commission;

    public String getReceiver() {
        return receiver;
    }
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTransRef() {
        return transRef;
    }
    public void setTransRef(String transRef) {
        this.transRef = transRef;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescriptionEng() {
        return descriptionEng;
    }
    public void setDescriptionEng(String descriptionEng) {
        this.descriptionEng = descriptionEng;
    }

    public void setDescriptionArb(String descriptionArb) {
        this.descriptionArb = descriptionArb;
    }

    public String getTransactionMode() {
        return transactionMode;
    }
    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getConsumerName() {
        return consumerName;
    }
    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getSender() {
        return sender;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getCommission() {
        return commission;
    }
    public void setCommission(String commission) {
        this.commission = commission;
    }
}
