package com.torneza.giftcard.dto;

public class PaymentRequestDto {
    private String date;
    private String amount;
    private String download;
    private String friendFlag;
    private String referenceNo;
    private String merchantId;
    private String merchantName;

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDownload() {
        return download;
    }
    public void setDownload(String download) {
        this.download = download;
    }

    public String getFriendFlag() {
        return friendFlag;
    }
    public void setFriendFlag(String friendFlag) {
        this.friendFlag = friendFlag;
    }

    public String getReferenceNo() {
        return referenceNo;
    }
    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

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
}
