/*
 * Mutable holder for a transaction's received-on date plus source, merchant, amount, currency and
 * verification code. Each field has a plain getter and setter. No validation or conversion is
 * done, so nulls and any text pass through unchanged.
 */
package com.jalnono.android.Entities.NotificationAssistant;

import java.util.Date;

public class Transaction_Notification_Wrapper {
    /**
     * The setter stores the caller's Date reference, so later changes to that Date object also
     * show through the getter.
     */
    private Date RecievedOn;
    private String Source;
    private String Merchant;
    /**
     * The amount is kept as text, not a number, so its formatting and any currency symbols stay
     * exactly as they were set.
     */
    private String Amount;
    private String Currency;

    private String VerificationCode;

    public Date getRecievedOn() {
        return RecievedOn;
    }

    public void setRecievedOn(Date recievedOn) {
        RecievedOn = recievedOn;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getMerchant() {
        return Merchant;
    }

    public void setMerchant(String merchant) {
        Merchant = merchant;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public String getVerificationCode() {
        return VerificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        VerificationCode = verificationCode;
    }
}
