/*
 * Holds one saved card token as plain strings: the user id and token plus the card PAN, brand,
 * type, country and expiry date. generateToken builds an instance from a JSON object, copying each
 * field with optString, so missing keys become empty strings rather than null. isExpired parses
 * the stored expiry text and compares it with the current time.
 */
package com.symerix.paytpv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Token {

    /**
     * Reads the keys id_user, token_user, card_pan, card_brand, card_type, card_country and
     * card_expirydate.
     */
    public static Token generateToken(JSONObject jsonObject) {
        Token token = new Token();
        token.setIdUser(jsonObject.optString("id_user"));
        token.setTokenUser(jsonObject.optString("token_user"));
        token.setCardPan(jsonObject.optString("card_pan"));
        token.setCardBrand(jsonObject.optString("card_brand"));
        token.setCardType(jsonObject.optString("card_type"));
        token.setCardCountry(jsonObject.optString("card_country"));
        token.setCardExpiryDate(jsonObject.optString("card_expirydate"));
        return token;
    }

    private String cardBrand;

    /**
     * getCardCountry and setCardCountry use this capitalized field name exactly as written.
     */
    private String CardCountry;

    private String cardExpiryDate;

    private String cardPan;

    private String cardType;

    private String idUser;

    private String tokenUser;


    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardCountry() {
        return CardCountry;
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public String getCardPan() {
        return cardPan;
    }

    public String getCardType() {
        return cardType;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getTokenUser() {
        return tokenUser;
    }

    /**
     * Parses cardExpiryDate with the pattern yyyy-MM-dd hh:mm:ss in the default time zone and
     * locale.
     */
    public boolean isExpired() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date cardDate;
        try {
            cardDate = simpleDateFormat.parse(cardExpiryDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Expiry text that fails to parse, such as a value in another format, counts as
            // expired, so such a token is treated as unusable.
            return true;
        }

        // At the exact expiry instant the token is not expired; only times strictly after it count
        // as expired.
        return (new Date()).after(cardDate);
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setCardCountry(String cardCountry) {
        CardCountry = cardCountry;
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        this.cardExpiryDate = cardExpiryDate;
    }

    public void setCardPan(String cardPan) {
        this.cardPan = cardPan;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setTokenUser(String tokenUser) {
        this.tokenUser = tokenUser;
    }

}
