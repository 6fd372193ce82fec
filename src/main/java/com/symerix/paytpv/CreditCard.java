/*
 * Holds the card fields captured by the entry form as plain strings, plus an optional digest;
 * nothing here validates them.
 */
package com.symerix.paytpv;

public class CreditCard {
    
    private String pan;
    private String cvv;
    private String expiryYear;
    private String expiryMonth;
    /**
     * Set by CreditCardLayout to an MD5 over parts of the card and the user name; null until set,
     * and the four-argument constructor leaves it null.
     */
    private String digest;
    
    public CreditCard() {
        
    }
    
    public String getCvv() {
        return cvv;
    }
    
    public String getDigest() {
        return digest;
    }
    
    public String getExpiryMonth() {
        return expiryMonth;
    }
    
    public String getExpiryYear() {
        return expiryYear;
    }
    
    public String getPan() {
        return pan;
    }
    
    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }
    
    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }
    
    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }
    
    public void setPan(String pan) {
        this.pan = pan;
    }
    
    
    /**
     * Arguments are taken as pan, month, year, cvv, which differs from the order the fields are
     * declared in.
     */
    public CreditCard(String pan, String expiryMonth, String expiryYear, String cvv) {
        this.pan = pan;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
    }
}
