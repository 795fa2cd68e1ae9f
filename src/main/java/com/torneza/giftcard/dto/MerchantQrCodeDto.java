package com.torneza.giftcard.dto;

public class MerchantQrCodeDto {
    private String branch;
    private String merchantName;
    private String qrCode;
    private String terminalId;

    public String getBranch() {
        return branch;
    }
    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getMerchantName() {
        return merchantName;
    }
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getTerminalId() {
        return terminalId;
    }
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
