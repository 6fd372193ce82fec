/*
 * Builds a card-entry form from three text fields and a save switch, formatting the number and
 * expiry as the user types and validating them into a CreditCard on request. Both constructors
 * inflate the layout, then initLayout wires the views, installs the brand patterns and attaches
 * the watchers. The patterns and the number field's tag must exist before any text change. As the
 * number is typed, the first matching pattern sets a brand drawable and the digits are regrouped
 * in fours; focus moves on to expiry and then CVV as each fills. checkAndGetCreditCard reads all
 * three fields, highlights invalid ones, and returns a card with an MD5 digest or null.
 */
package com.symerix.paytpv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebActivity;
import com.symerix.staticweb.StaticWebURL;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.hash.Hash;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardLayout extends LinearLayout{
    
    private Context context;
    private PreferencesHelper preferences;
    
    private EditText  etCardNumber;
    private EditText  etExpiry;
    private EditText  etCardCVV;
    private Switch    swSave;
    private LinearLayout layoutSave;
    
    /**
     * Single optional listener told when the card number field gains focus; null means nobody is
     * notified.
     */
    private OnWrittingListener writtingListener;
    
    /**
     * Maps a brand drawable resource id to the pattern that selects it; built once in
     * initCardPatterns.
     */
    private SparseArray<Pattern> cardPatterns = null;
    /**
     * Inserted after groups of four digits and stripped again with replaceAll, where it is read as
     * a regex.
     */
    private String  cardSeparator = " ";
    /**
     * Shown when no pattern matches, and stored as the number field's initial tag.
     */
    private int     defaultDrawable = R.drawable.tarjeta_gris;
    
    private String  expirySeparator = "/";
    
    /**
     * Mirrors the switch: starts true and is updated by its listener, and wantToSave reports it
     * even when the switch row is hidden.
     */
    private boolean saveForFuture = true;
    
    public CreditCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        preferences = new PreferencesHelper(this.context);
        initLayout();
    }
    
    /**
     * Only shows or hides the switch row; saveForFuture keeps whatever value it had.
     */
    public void setSavable(boolean savable) {
        if (savable) {
            this.layoutSave.setVisibility(VISIBLE);
        } else {
            this.layoutSave.setVisibility(GONE);
        }
    }
    
    public boolean wantToSave() {
        return this.saveForFuture;
    }
    
    /**
     * Appends the separator after every fourth character, including the last full group, so
     * "12345678" becomes "1234 5678 " with a trailing separator.
     */
    private String cardSpacer(String cardNumber) {
        
        StringBuilder output = new StringBuilder();
        int separatorGroup = 0;
        
        for (int i = 0; i < cardNumber.length(); i++) {
            
            output.append(cardNumber.charAt(i));
            separatorGroup++;
            
            if (separatorGroup == 4) {
                output.append(cardSeparator);
                separatorGroup = 0;
            }
        }
        
        return output.toString();
    }
    
    /**
     * Resets the normal border first so an earlier error highlight clears; any length other than 3
     * marks the field orange and yields null.
     */
    private String checkAndGetCVV() {
        
        this.etCardCVV.setBackgroundResource(R.drawable.border_round_grey_b_padded);
        String CVV = this.etCardCVV.getText().toString();
        
        if (CVV.length() != 3) {
            this.etCardCVV.setBackgroundResource(R.drawable.border_round_orange_padded);
            CVV = null;
        }
        
        return CVV;
    }
    
    /**
     * Expects four characters once the separator is removed, so "12/25" becomes "1225"; any other
     * length marks the field and returns null.
     */
    private String checkAndGetExpiry() {
        
        this.etExpiry.setBackgroundResource(R.drawable.border_round_grey_b_padded);
        String expiry = this.etExpiry.getText().toString();
        expiry = expiry.replaceAll(this.expirySeparator, "");
        
        if (expiry.length() != 4) {
            
            this.etExpiry.setBackgroundResource(R.drawable.border_round_orange_padded);
            expiry = null;
        }
        
        return expiry;
    }
    
    /**
     * Accepts 16 or more characters after removing separators; shorter input is highlighted and
     * null is returned.
     */
    private String checkAndGetPan() {
        
        this.etCardNumber.setBackgroundResource(R.drawable.border_round_grey_b_padded);
        String pan = this.etCardNumber.getText().toString();
        pan = pan.replaceAll(this.cardSeparator, "");
        
        if (pan.length() < 16) {
            
            this.etCardNumber.setBackgroundResource(R.drawable.border_round_orange_padded);
            pan = null;
        }
        
        return pan;
    }
    
    public CreditCard checkAndGetCreditCard() {
        
        // All three checks run before the combined test, so every invalid field is highlighted in
        // one pass instead of stopping at the first.
        String pan = checkAndGetPan();
        String expiry = checkAndGetExpiry();
        String cvv = checkAndGetCVV();
        
        if (pan != null && expiry != null && cvv != null) {
            
            CreditCard creditCard = new CreditCard();
            
            creditCard.setPan(pan);
            // Expiry was checked to be four characters, so "1225" splits into month "12" and year
            // "25".
            creditCard.setExpiryMonth(expiry.substring(0, 2));
            creditCard.setExpiryYear(expiry.substring(2, 4));
            creditCard.setCvv(cvv);
            
            try {
                // The digest input is the first six and the 13th to 16th characters of the pan,
                // then month, year and stored user name; pan "4111222233334444", expiry "1225" and
                // user "u1" give "41112244441225u1".
                String hashC = pan.substring(0, 6);
                hashC += pan.substring(12, 16);
                hashC += creditCard.getExpiryMonth();
                hashC += creditCard.getExpiryYear();
                hashC += this.preferences.getUserName();
                
                creditCard.setDigest(Hash.md5(hashC));
                return creditCard;
            } catch (Exception e) {
                
            }
            
            // Any exception while building the digest falls through to here, so the caller sees
            // the same toast and null as for an incomplete form.
            Toast.makeText(this.context, this.context.getString(R.string.card_form_incomplete), Toast.LENGTH_SHORT).show();
            return null;
            
        } else {
            
            Toast.makeText(this.context, this.context.getString(R.string.card_form_incomplete), Toast.LENGTH_SHORT).show();
            return null;
        }
    }
    
    private String expirySpacer(String expiryNumber) {
        
        StringBuilder output = new StringBuilder();
        
        // By digit count: "" stays empty; a single digit 2 to 9 becomes a padded month, "3" to
        // "03/", while "0" or "1" waits for a second digit; two digits get the separator appended,
        // "12" to "12/"; three or more get it inserted after the month, "1225" to "12/25".
        switch (expiryNumber.length()) {
            case 0:
                return "";
                
            case 1:
                if (Integer.parseInt(expiryNumber) > 1) {
                    output.append('0');
                    output.append(expiryNumber.charAt(0));
                    output.append(this.expirySeparator);
                } else {
                    output.append(expiryNumber);
                }
                break;
            
            case 2:
                output.append(expiryNumber);
                output.append(this.expirySeparator);
                break;
                
            default:
                output.append(expiryNumber);
                output.insert(2, this.expirySeparator);
        }
        
        return output.toString();
    }
    
    private void initCardPatterns() {
        
        // The tag records the drawable currently shown; it must be set before setEvents, because
        // onTextChanged unboxes it and a null tag would throw.
        this.etCardNumber.setTag(defaultDrawable);
        
        // SparseArray keeps keys in ascending order, so the matching loop tries patterns by
        // resource id, not in the order they are put here.
        if (cardPatterns == null) {
            this.cardPatterns = new SparseArray<Pattern>();
            // Each pattern also matches partial numbers, so a brand shows early: the first needs
            // three digits starting with 4, the second three starting 51 to 55, the third a listed
            // four-digit prefix plus at least one more digit.
            this.cardPatterns.put(R.drawable.visa, Pattern.compile("^4[0-9]{2,12}(?:[0-9]{3})?$"));
            this.cardPatterns.put(R.drawable.mastercard, Pattern.compile("^5[1-5][0-9]{1,14}$"));
            this.cardPatterns.put(R.drawable.maestro, Pattern.compile("^(5018|5020|5038|5612|5893|6304|6759|6761|6762|6763|0604|6390)\\d+$"));
        }
    }
    
    private void initLayout() {
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become this layout's own content and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.layout_credit_card, this, true);
        
        etCardNumber = (EditText)findViewById(R.id.et_layout_card_number);
        etExpiry = (EditText)findViewById(R.id.et_layout_card_expiry);
        etCardCVV = (EditText)findViewById(R.id.et_layout_card_cw);
        layoutSave = (LinearLayout)findViewById(R.id.sw_layout_card_layout);
        swSave = (Switch)findViewById(R.id.sw_layout_card);
        
        // The switch starts from the field's default so the two agree before any toggle.
        swSave.setChecked(this.saveForFuture);
        
        swSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveForFuture = isChecked;
            }
        });
        
        TextView swText = (TextView)findViewById(R.id.sw_layout_card_text);
        swText.setTypeface(FontCache.get("opensans_regular.ttf", context), Typeface.NORMAL);
        TextView conditions = (TextView)findViewById(R.id.card_conditions);
        conditions.setTypeface(FontCache.get("opensans_regular.ttf", context), Typeface.NORMAL);
        conditions = (TextView)findViewById(R.id.card_conditions);
        // The whole terms label is underlined so it reads as a link; tapping it opens the terms
        // page.
        SpannableString textToUnderline = new SpannableString(context.getString(R.string.card_terms));
        textToUnderline.setSpan(new UnderlineSpan(), 0, textToUnderline.length(), 0);
        conditions.setText(textToUnderline);
        
        conditions.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openTerms();
            }
        });
        
        // Order matters: the patterns and the number field's tag must exist before the watchers
        // added in setEvents can fire.
        initCardPatterns();
        setEvents();
    }
    
    private void openTerms() {
        
        // The terms address depends on the stored user language and is passed to StaticWebActivity
        // as the url extra, with a title extra.
        String URLLoaded = StaticWebURL.getURL(StaticWebURL.TYPE_PAYTPV_TERMS, this.preferences.getUserLang());
        Intent intent = new Intent().setClass(this.context, StaticWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", URLLoaded);
        bundle.putString("title", this.context.getString(R.string.card_terms_title));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    
    private void setCardEvents() {
        
        etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                
                // Any focus change, gained or lost, clears the error border that checkAndGetPan
                // may have set.
                etCardNumber.setBackgroundResource(R.drawable.border_round_grey_b_padded);
                
                if (hasFocus) {
                    if (writtingListener != null) {
                        writtingListener.onWritting();
                    }
                }
            }
        });
        
        etCardNumber.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                
                // Nineteen characters is 16 digits plus the three separators between groups, at
                // which point focus moves to the expiry field.
                if (s.toString().length() == 19) {
                    etExpiry.requestFocus();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                // Separators are removed so both the patterns and the regrouping see bare digits.
                String digits = s.toString();
                digits = digits.replaceAll(cardSeparator, "");
                int cardBrand = 0;
                
                // Pick the drawable of the first card pattern that matches, 0 if none
                for (int i = 0; i < cardPatterns.size(); i++) {
                    
                    int key = cardPatterns.keyAt(i);
                    Matcher matcher = cardPatterns.get(key).matcher(digits);
                    
                    if (matcher.find()) {
                        cardBrand = key;
                        break;
                    }
                }
                
                // A matched brand is applied only when it differs from the tagged one; when
                // nothing matches, the default drawable is applied on every change.
                if (cardBrand > 0 && cardBrand != (Integer)etCardNumber.getTag()) {
                    etCardNumber.setTag(cardBrand);
                    etCardNumber.setCompoundDrawablesWithIntrinsicBounds(cardBrand, 0, 0, 0);
                    
                } else {
                    if (cardBrand == 0) {
                        etCardNumber.setTag(defaultDrawable);
                        etCardNumber.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, 0, 0, 0);
                    }
                }
                
                String drawnNumber = cardSpacer(digits);
                
                // Reformatting happens only when characters were added (before < count), so
                // deleting a trailing separator is not undone. The nested setText re-enters this
                // watcher, which then finds the text already formatted and stops; the cursor is
                // moved to the end.
                if (!s.toString().equalsIgnoreCase(drawnNumber)) {
                    if (before < count) {
                        etCardNumber.setText(drawnNumber);
                        etCardNumber.setSelection(etCardNumber.getText().length());
                    }
                }
            }
        });
    }
    
    private void setCVVEvents() {
        
        etCardCVV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etCardCVV.setBackgroundResource(R.drawable.border_round_grey_b_padded);
            }
        });
        
        etCardCVV.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                
                // Once three characters are in, the soft keyboard is hidden using the focused
                // view's window token; if context is not an Activity the cast throws and the catch
                // leaves the keyboard as it is.
                if (s.toString().length() == 3) {
                    try {
                        View currentFocus = ((Activity)context).getCurrentFocus();
                        
                        if (currentFocus != null) {
                            ((InputMethodManager)((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                        
                    } catch (Exception e) {
                        
                    }
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
        });
    }
    
    private void setEvents() {
        
        setCardEvents();
        setExpiryEvents();
        setCVVEvents();
    }
    
    private void setExpiryEvents() {
        
        etExpiry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etExpiry.setBackgroundResource(R.drawable.border_round_grey_b_padded);
            }
        });
        
        etExpiry.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                
                // Five characters is month, separator and year, so focus moves on to the CVV
                // field.
                if (s.toString().length() == 5) {
                    etCardCVV.requestFocus();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                String digits = s.toString();
                // expirySeparator is used as a regex here; "/" has no special meaning in a regex,
                // so it is stripped literally.
                digits = digits.replaceAll(expirySeparator, "");
                
                String drawnNumber = expirySpacer(digits);
                
                // As with the card number, only insertions trigger reformatting, so backspacing
                // over the separator works, and the re-entrant call stops once the text matches.
                if (!s.toString().equalsIgnoreCase(drawnNumber)) {
                    if (before < count) {
                        etExpiry.setText(drawnNumber);
                        etExpiry.setSelection(etExpiry.getText().length());
                    }
                }
            }
        });
    }
    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnWrittingListener(OnWrittingListener listener) {
        this.writtingListener = listener;
    }
    /**
     * Same setup as the attribute-set constructor, for creating the view in code.
     */
    public CreditCardLayout(Context context) {
        super(context);
        
        this.context = context;
        preferences = new PreferencesHelper(this.context);
        initLayout();
    }
    
    /**
     * Called each time the card number field gains focus.
     */
    public interface OnWrittingListener {
        public void onWritting();
    }
}
