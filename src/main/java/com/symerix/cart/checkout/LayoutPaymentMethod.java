/*
 * A compound LinearLayout that builds the payment step of checkout in two areas. inflatePayment
 * fills a list of alternative payment methods. inflateMainPayment fills a main area: a parent
 * method row, followed either by saved-card rows plus a "new card" row, or by an inline card entry
 * form. Each row is styled from its method's isSelected flag. A tap on an unselected row only
 * reports that method's id to a listener and restyles nothing, so a new selection shows only after
 * an inflate method runs again. inflatePayment also stores the complementary text input of the
 * selected method, which callers read back through the getters; getMainCard and saveCreditCard
 * read from the card form.
 */
package com.symerix.cart.checkout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.symerix.R;
import com.symerix.paytpv.CreditCard;
import com.symerix.paytpv.CreditCardLayout;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

public class LayoutPaymentMethod extends LinearLayout {
	
	/**
	 * Holds the rows built by inflatePayment; it is emptied at the start of each call.
	 */
	private LinearLayout paymentContainer;

    /**
     * Holds whatever inflateMainPayment builds: the parent row, then either token rows and the
     * new-card row, or the card form.
     */
    private LinearLayout paymentContainerMain;

    /**
     * Made visible by inflateMainPayment only if inflatePayment has already stored a non-empty
     * list, and never hidden again here, so the call order decides whether it appears.
     */
    private LinearLayout paymentContainerSeparator;

    /**
     * Switched between the "no tokens" and "tokens" subtitle strings by inflateMainPayment.
     */
    private TextView paymentContainerSubtitle;
    
    /**
     * List from the last inflatePayment call; click handlers index into it by row position when
     * tapped, so its order must match the rows until the next inflate.
     */
    private ArrayList<PaymentMethod> paymentMethods;

    /**
     * The caller's list object itself, not a copy; inflateMainPayment may clear it when it
     * promotes the first entry to parent.
     */
    private ArrayList<PaymentMethod> mainPaymentMethods;

    /**
     * Method shown in the top row of the main area; when null is passed it is replaced by the
     * first main entry.
     */
    private PaymentMethod parentMainPaymentMethod;

    /**
     * Card entry form, created only in the form branch of inflateMainPayment; while null,
     * getMainCard returns null and saveCreditCard returns false.
     */
    private CreditCardLayout layoutPaymentCard;

    /**
     * Reset to false at the start of each inflatePayment and set true only when the selected
     * method has a complementary of type Text.
     */
    private Boolean hasComplementary = false;

    /**
     * Starts as that complementary's default value and is overwritten by the text watcher after
     * every edit, so it holds the default even if the user never types.
     */
    private String inputComplementary = "";

    private String idComplementary = "";

    private String errorComplementary = "";

    
    
    public Boolean getHasComplementary() {
        return hasComplementary;
    }

    public void setHasComplementary(Boolean hasComplementary) {
        this.hasComplementary = hasComplementary;
    }

    public String getInputComplementary() {
        return inputComplementary;
    }

    public void setInputComplementary(String inputComplementary) {
        this.inputComplementary = inputComplementary;
    }

    public String getIdComplementary() {
        return idComplementary;
    }

    public void setIdComplementary(String idComplementary) {
        this.idComplementary = idComplementary;
    }

    public String getErrorComplementary() {
        return errorComplementary;
    }

    public void setErrorComplementary(String errorComplementary) {
        this.errorComplementary = errorComplementary;
    }

    public LayoutPaymentMethod(Context context) {
		super(context);
		init();
	}
	public LayoutPaymentMethod(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}	

    /**
     * Receives the id of a tapped, not-yet-selected method; the two areas use separate instances
     * of this listener.
     */
    public interface OnPaymentSelectionChange {
        void onPaymentSelected(String paymentMethodId);
    }

    public interface OnPayWithNewCard {
        void onNewCard();
    }

    /**
     * Set by inflatePayment before any row handler can call it.
     */
    private OnPaymentSelectionChange paymentSelectionListener;

    /**
     * Set by inflateMainPayment before its handlers are attached.
     */
    private OnPaymentSelectionChange mainPaymentSelectionListener;

    private OnPayWithNewCard newCardListener;
	
	/**
	 * Looks up the id by position in the list stored by inflatePayment, so the list must still
	 * hold that entry when the row is tapped.
	 */
	private void changeSelection(int position){
		paymentSelectionListener.onPaymentSelected(paymentMethods.get(position).getId());
	}

    private void changeSelection(PaymentMethod paymnetMethod){
        mainPaymentSelectionListener.onPaymentSelected(paymnetMethod.getId());
    }
	
	/**
	 * Uses the system display density and truncates toward zero; at density 2.75, 5 dp gives
	 * 13.75, which becomes 13 px.
	 */
	public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
	
	/**
	 * Inflates the layout into this view with attachToRoot true and caches the containers that
	 * both inflate methods depend on; both constructors call it.
	 */
	private void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_payment_method, this, true);
        
        //Init container
        paymentContainer = (LinearLayout) findViewById(R.id.layout_payment_selection_container);
        paymentContainerSeparator = (LinearLayout) findViewById(R.id.layout_payment_selection_separator);
        paymentContainerMain = (LinearLayout) findViewById(R.id.layout_main_payment_selection_container);
        paymentContainerSubtitle = (TextView) findViewById(R.id.tv_main_payment_selection_subtitle);
	}

    public void inflateMainPayment(PaymentMethod parentMainPaymentMethod, ArrayList<PaymentMethod> mainPaymentMethods, OnPaymentSelectionChange mainPaymentSelectionListener, OnPayWithNewCard newCardListener){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Init container
        paymentContainerMain.removeAllViews();
        paymentContainerMain.setVisibility(View.VISIBLE);
        this.newCardListener = newCardListener;
        this.mainPaymentSelectionListener = mainPaymentSelectionListener;

        this.mainPaymentMethods = mainPaymentMethods;
        this.parentMainPaymentMethod = parentMainPaymentMethod;

        paymentContainerSubtitle.setText(Html.fromHtml(getContext().getString(R.string.checkout_payment_selection_subtitle_no_tokens)));

        if(paymentMethods!=null && paymentMethods.size()>0){
            paymentContainerSeparator.setVisibility(View.VISIBLE);
        }

        // Stays true unless the first main entry is promoted below; the card form is built only
        // when it is true and there are no tokens.
        boolean isMainNull = true;

        // With no parent and a non-empty list, the first entry becomes the parent and the list is
        // emptied. For example, parent null and list [A, B] gives a single row for A, with no
        // token rows and no form. The parent must be non-null from here on, because the row below
        // reads its image and name.
        if(this.parentMainPaymentMethod == null && this.mainPaymentMethods.size()>0){
            this.parentMainPaymentMethod = this.mainPaymentMethods.get(0);
            this.mainPaymentMethods.clear();
            isMainNull = false;
        }

        // The parent row reuses the list row layout, with its extra text and complementary input
        // hidden.
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_layout_payment_method, paymentContainerMain, false);
        final LinearLayout layoutRowPaymentMethodSelect = (LinearLayout) row.findViewById(R.id.layout_row_payment_method_select);
        final NetworkImageView layoutRowPaymentMethodImage = (NetworkImageView) row.findViewById(R.id.img_layout_row_payment_method);
        layoutRowPaymentMethodImage.setImageUrl(this.parentMainPaymentMethod.getImage(), VolleySingleton.getInstance(getContext()).getImageLoader());
        final TextView layoutRowPaymentMethodName = (TextView) row.findViewById(R.id.tv_layout_row_payment_method_name);
        layoutRowPaymentMethodName.setText(this.parentMainPaymentMethod.getName());
        final ImageView layoutRowPaymentMethodSelected = (ImageView) row.findViewById(R.id.img_layout_row_payment_method_selected);

        final TextView layoutRowPaymentMethodExtra = (TextView) row.findViewById(R.id.tv_layout_row_payment_method_extra);
        layoutRowPaymentMethodExtra.setVisibility(View.GONE);

        TextInputLayout complementaryTIL = (TextInputLayout) row.findViewById(R.id.complementaryTIL);
        complementaryTIL.setVisibility(View.GONE);

        if(this.parentMainPaymentMethod.isSelected()){
            layoutRowPaymentMethodName.setTextColor(getContext().getResources().getColor(R.color.Black3));
            layoutRowPaymentMethodName.setTypeface(null, Typeface.BOLD);
            layoutRowPaymentMethodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
            layoutRowPaymentMethodSelected.setImageResource(R.drawable.symerix_btn_radio_on_holo_light);
            layoutRowPaymentMethodSelect.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        }else{
            layoutRowPaymentMethodName.setTextColor(getContext().getResources().getColor(R.color.Black4));
            layoutRowPaymentMethodName.setTypeface(null, Typeface.NORMAL);
            layoutRowPaymentMethodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_micro_small));
            layoutRowPaymentMethodSelect.setBackgroundResource(R.drawable.selectable_background_symerix);
            // The radio icon is hidden when tokens follow, because the selection is then shown on
            // the token rows.
            if(mainPaymentMethods == null || mainPaymentMethods.size() == 0) {
                layoutRowPaymentMethodSelected.setImageResource(R.drawable.symerix_btn_radio_off_holo_light);
            }else {
                layoutRowPaymentMethodSelected.setVisibility(View.GONE);
            }
            layoutRowPaymentMethodSelect.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        }

        // With tokens the parent row is not clickable; without them, a tap reports the parent only
        // if it is not already selected.
        if(mainPaymentMethods!=null && mainPaymentMethods.size() != 0){
            layoutRowPaymentMethodSelect.setClickable(false);
        }else {
            layoutRowPaymentMethodSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LayoutPaymentMethod.this.parentMainPaymentMethod.isSelected()) {
                        changeSelection(LayoutPaymentMethod.this.parentMainPaymentMethod);
                    }
                }
            });
        }

        View separator = row.findViewById(R.id.separator_layout_row_payment_method);
        separator.setVisibility(View.GONE);

        paymentContainerMain.addView(row);
        // Token branch: the subtitle changes, one child row is added per token, and a "new card"
        // row is added last.
        if(this.mainPaymentMethods != null && this.mainPaymentMethods.size()>0){
            paymentContainerSubtitle.setText(Html.fromHtml(getContext().getString(R.string.checkout_payment_selection_subtitle_tokens)));

            for(int i = 0; i < this.mainPaymentMethods.size(); i++){
                LinearLayout rowChild = (LinearLayout) inflater.inflate(R.layout.row_layout_payment_method_child_card, paymentContainerMain, false);
                LinearLayout layoutRowPaymentMethodChildSelect = (LinearLayout)rowChild.findViewById(R.id.layout_row_child_payment_method_select);
                ImageView tokenImage = (ImageView) rowChild.findViewById(R.id.img_row_child_customer_card_type);
                // The brand is lower-cased and matched by substring, in the order visa,
                // mastercard, maestro, with a generic card icon otherwise; for example,
                // "MasterCard Debit" gets the mastercard icon. A selected token gets the coloured
                // icon and an unselected one the grey variant.
                if(mainPaymentMethods.get(i).getBrand().toLowerCase().contains("visa")){
                    if(mainPaymentMethods.get(i).isSelected()) {
                        tokenImage.setImageResource(R.drawable.visa);
                    }else{
                        tokenImage.setImageResource(R.drawable.visa_gris);
                    }
                } else if(mainPaymentMethods.get(i).getBrand().toLowerCase().contains("mastercard")){
                    if(mainPaymentMethods.get(i).isSelected()) {
                        tokenImage.setImageResource(R.drawable.mastercard);
                    }else{
                        tokenImage.setImageResource(R.drawable.mastercard_gris);
                    }
                } else if(mainPaymentMethods.get(i).getBrand().toLowerCase().contains("maestro")){
                    if(mainPaymentMethods.get(i).isSelected()) {
                        tokenImage.setImageResource(R.drawable.maestro);
                    }else{
                        tokenImage.setImageResource(R.drawable.maestro_gris);
                    }
                }else{
                    if(mainPaymentMethods.get(i).isSelected()) {
                        tokenImage.setImageResource(R.drawable.tarjeta_azul);
                    }else{
                        tokenImage.setImageResource(R.drawable.tarjeta_gris);
                    }
                }
                final TextView layoutRowPaymentMethodChildName = (TextView) rowChild.findViewById(R.id.tv_layout_row_child_payment_method_name);
                layoutRowPaymentMethodChildName.setText(mainPaymentMethods.get(i).getName());
                final ImageView layoutRowPaymentMethodChildSelected = (ImageView) rowChild.findViewById(R.id.img_layout_row_child_payment_method_selected);
                // A selected token also bolds the parent row's name, so the parent looks selected
                // whenever one of its tokens is.
                if(mainPaymentMethods.get(i).isSelected()){
                    layoutRowPaymentMethodChildName.setTypeface(FontCache.get("opensans_blod.ttf", getContext()), Typeface.NORMAL);
                    layoutRowPaymentMethodChildSelected.setImageResource(R.drawable.symerix_btn_radio_on_holo_light);
                    if(layoutRowPaymentMethodName != null){
                        layoutRowPaymentMethodName.setTextColor(getContext().getResources().getColor(R.color.Black3));
                        layoutRowPaymentMethodName.setTypeface(null, Typeface.BOLD);
                        layoutRowPaymentMethodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
                    }
                }else{
                    layoutRowPaymentMethodChildSelected.setImageResource(R.drawable.symerix_btn_radio_off_holo_light);
                    layoutRowPaymentMethodChildName.setTypeface(FontCache.get("opensans_light.ttf", getContext()), Typeface.NORMAL);
                }

                final int position = i;
                layoutRowPaymentMethodChildSelect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the mainPaymentMethods field when the row is tapped, not when it
                        // was built.
                        if(!mainPaymentMethods.get(position).isSelected()){
                            changeSelection(mainPaymentMethods.get(position));
                        }
                    }
                });

                paymentContainerMain.addView(rowChild);
            }
            // The new-card row calls newCardListener directly, so a listener is needed whenever
            // tokens are shown.
            LinearLayout rowPaymentMethodNewCard = (LinearLayout) inflater.inflate(R.layout.row_layout_payment_method_new_card, paymentContainerMain, false);
            View newCardLayout = rowPaymentMethodNewCard.findViewById(R.id.layout_row_child_payment_method_new_card);
            newCardLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    newCardListener.onNewCard();
                }
            });
            paymentContainerMain.addView(rowPaymentMethodNewCard);
        }else if(isMainNull){
            layoutPaymentCard = new CreditCardLayout(getContext());

            layoutPaymentCard.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5));
            layoutPaymentCard.setSavable(true);

            // Typing into the form selects the parent method if it is not selected yet, so
            // entering a card switches the choice to the main method.
            layoutPaymentCard.setOnWrittingListener(new CreditCardLayout.OnWrittingListener() {
                @Override
                public void onWritting() {
                    if(!LayoutPaymentMethod.this.parentMainPaymentMethod.isSelected()){
                        changeSelection(LayoutPaymentMethod.this.parentMainPaymentMethod);
                    }
                }
            });

            paymentContainerMain.addView(layoutPaymentCard);

        }
    }

    /**
     * Returns null until the form exists; otherwise it returns whatever the form's
     * checkAndGetCreditCard produces.
     */
    public CreditCard getMainCard(){
        if(layoutPaymentCard == null){
            return null;
        }
        return layoutPaymentCard.checkAndGetCreditCard();
    }

    /**
     * Returns false when no form was built; otherwise it returns the form's own save choice.
     */
    public boolean saveCreditCard(){
        if(layoutPaymentCard == null){
            return  false;
        }
        return layoutPaymentCard.wantToSave();
    }
	
	/**
	 * Stores the list and listener, then builds one row per method. The container is made visible
	 * only for a non-empty list and is not hidden here when the list is empty.
	 */
	public void inflatePayment(ArrayList<PaymentMethod> paymentMethods,OnPaymentSelectionChange paymentSelectionListener){
		this.paymentSelectionListener = paymentSelectionListener;
		this.paymentMethods = paymentMethods;
        if (paymentMethods.size() > 0) {
            paymentContainer.setVisibility(View.VISIBLE);
        }
        paymentContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the flag is reset here; the stored input, id and error keep their old values until
        // a selected Text complementary overwrites them.
        setHasComplementary(false);

        for(int i = 0; i<paymentMethods.size(); i++){
        	LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_layout_payment_method, paymentContainer, false);
            final LinearLayout layoutRowPaymentMethodSelect = (LinearLayout) row.findViewById(R.id.layout_row_payment_method_select);
            NetworkImageView layoutRowPaymentMethodImage = (NetworkImageView) row.findViewById(R.id.img_layout_row_payment_method);
            layoutRowPaymentMethodImage.setImageUrl(paymentMethods.get(i).getImage(), VolleySingleton.getInstance(getContext()).getImageLoader());
            final TextView layoutRowPaymentMethodName = (TextView) row.findViewById(R.id.tv_layout_row_payment_method_name);
            layoutRowPaymentMethodName.setText(paymentMethods.get(i).getName());
            
            TextView layoutRowPaymentMethodExtra = (TextView) row.findViewById(R.id.tv_layout_row_payment_method_extra);
            String extraAux = paymentMethods.get(i).getExtra();
            // Comparing from the literal side means a null extra does not throw; it falls to the
            // else branch and is shown as-is.
            if("".equalsIgnoreCase(extraAux)){
            	layoutRowPaymentMethodExtra.setVisibility(View.GONE);
            }else{
            	layoutRowPaymentMethodExtra.setText(extraAux);
            }
            
            final ImageView layoutRowPaymentMethodSelected = (ImageView) row.findViewById(R.id.img_layout_row_payment_method_selected);

            TextInputLayout complementaryTIL = ((TextInputLayout) row.findViewById(R.id.complementaryTIL));
            complementaryTIL.setVisibility(View.GONE);

            if(paymentMethods.get(i).isSelected()){
                layoutRowPaymentMethodName.setTextColor(getContext().getResources().getColor(R.color.Black3));
                layoutRowPaymentMethodName.setTypeface(null, Typeface.BOLD);
                layoutRowPaymentMethodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
                layoutRowPaymentMethodSelected.setImageResource(R.drawable.symerix_btn_radio_on_holo_light);
                layoutRowPaymentMethodSelect.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(10));
                InfoComplementary infoComplementary = paymentMethods.get(i).getComplementary();

                if(infoComplementary != null){
                    // Only the type "Text", in any letter case, shows the input. Other types leave
                    // the field hidden and the flag false. If several selected methods have one,
                    // the last one's values are kept.
                    if(infoComplementary.getType().equalsIgnoreCase("Text")){
                        setHasComplementary(true);
                        final TextInputEditText complemenaryTIEditText = ((TextInputEditText)row.findViewById(R.id.complementaryET));
                        complementaryTIL.setVisibility(View.VISIBLE);
                        complementaryTIL.setHint(infoComplementary.getLabel());
                        complemenaryTIEditText.setText(infoComplementary.getDefault());
                        setInputComplementary(infoComplementary.getDefault());
                        setIdComplementary(infoComplementary.getId());
                        setErrorComplementary(infoComplementary.getError());

                        // Style "phone", in any case, gives a phone keypad; any other style gives
                        // plain text.
                        if(infoComplementary.getStyle().equalsIgnoreCase("phone")){
                            complemenaryTIEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                        }else{
                            complemenaryTIEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        // Only afterTextChanged does work; it copies the full current text into
                        // inputComplementary on every change.
                        complemenaryTIEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                setInputComplementary(editable.toString());

                            }
                        });
                    }
                }
            }else{
                layoutRowPaymentMethodName.setTextColor(getContext().getResources().getColor(R.color.Black4));
                layoutRowPaymentMethodName.setTypeface(null, Typeface.NORMAL);
                layoutRowPaymentMethodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_micro_small));
                layoutRowPaymentMethodSelected.setImageResource(R.drawable.symerix_btn_radio_off_holo_light);
                layoutRowPaymentMethodSelect.setBackgroundResource(R.drawable.selectable_background_symerix);
                layoutRowPaymentMethodSelect.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(10));
            }
            
            // Captured per row so each handler reports its own index; the handler reads
            // paymentMethods when tapped.
            final int position = i;
            layoutRowPaymentMethodSelect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!paymentMethods.get(position).isSelected()){
						changeSelection(position);						
					}					
				}
			});

            View separator = row.findViewById(R.id.separator_layout_row_payment_method);
            // Every row except the last shows its separator; with 3 methods, rows 0 and 1 show one
            // and row 2 does not.
            if(i==paymentMethods.size()-1){
            	separator.setVisibility(View.GONE);
            }else{
            	separator.setVisibility(View.VISIBLE);
            }

            paymentContainer.addView(row);
        }
	}
}
