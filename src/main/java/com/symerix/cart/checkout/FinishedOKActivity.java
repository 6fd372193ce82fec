/*
 * Shows the successful-purchase screen. It resets the stored cart count, may open the app-rating
 * screen, and fills optional sections from the launching intent's extras: bank-transfer
 * instructions, a list of labelled payment fields, and an alert pointing to saved cards. It then
 * sets fonts on the fixed texts and sends purchase events built from the products and totals held
 * in CheckoutCartSingleton and the order number in CheckOutActivity.orderNumber. Back, Up and the
 * OK menu action all start MainBottomNavigation as a new, cleared task, which drops the checkout
 * screens from the back stack.
 */
package com.symerix.cart.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.symerix.BaseSymerixActivity;
import com.symerix.GTM.Utils;
import com.symerix.SymerixApp;
import com.symerix.R;
import com.symerix.account.paytpvcards.CardListActivity;
import com.symerix.cart.CartProduct;
import com.symerix.cart.CartTotal;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.anim.EspandCollapse;
import com.symerix.utils.font.FontCache;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.rating.RatingAppActivity;

import java.util.ArrayList;

public class FinishedOKActivity extends BaseSymerixActivity {

    /**
     * Values handed to EspandCollapse.expand and EspandCollapse.collapse when the card alert opens
     * and closes.
     */
    private final int ALERT_EXPAND_DP_MS = 8;
    private final int ALERT_COLLAPSE_DP_MS = 5;
    PreferencesHelper preferencesHelper;
    /**
     * Holds at most one flash alert at a time, because showCardSavedAlert empties it before
     * adding.
     */
    private LinearLayout layoutMainAlertsContainer;

    /**
     * Builds the card-saved alert and animates it open once it has a measured height. The close
     * icon only collapses the alert. A tap on the container stores savePinBuyLearned(true) and
     * replaces the whole task with CardListActivity.
     */
    private void showCardSavedAlert() {
        // Clearing first keeps a repeated call from stacking a second alert under the first.
        layoutMainAlertsContainer.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout alertView = (LinearLayout) inflater.inflate(R.layout.alert_flash, null, false);
        ImageView imgAlert = alertView.findViewById(R.id.img_alert_flash);
        imgAlert.setImageResource(R.drawable.ic_credit_cards);

        final ImageView imgAlertFlashClose = alertView.findViewById(R.id.img_alert_flash_close);
        imgAlertFlashClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EspandCollapse.collapse(alertView, ALERT_COLLAPSE_DP_MS);
            }
        });

        final TextView tvAlert = alertView.findViewById(R.id.tv_alert_flash);
        tvAlert.setText(getString(R.string.checkout_ok_alert_card));

        layoutMainAlertsContainer.addView(alertView);

        // The click target is the whole container, not just the alert, so a tap anywhere outside
        // the close icon opens the card list.
        layoutMainAlertsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferencesHelper.savePinBuyLearned(true);

                Intent intent = new Intent(FinishedOKActivity.this, CardListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });

        // getHeight reads zero before layout, so expansion waits for the first global layout pass
        // to get the alert's real height.
        final ViewTreeObserver vto = alertView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                EspandCollapse.expand(alertView, alertView.getHeight(), ALERT_EXPAND_DP_MS);
                // Removing the listener keeps later layout passes from starting the expansion
                // again.
                alertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starting MainBottomNavigation with CLEAR_TASK and NEW_TASK discards the checkout
        // screens, so back cannot return into the finished purchase.
        Intent intent = new Intent(this, MainBottomNavigation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finished_ok);

        // Toolbar
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.purchase_title));
        ab.setSubtitle(getString(R.string.purchase_finish_title_ok));

        preferencesHelper = new PreferencesHelper(this);
        // The purchase has gone through, so the stored cart item count is set back to zero.
        preferencesHelper.saveCartNumItems(0);

        // Must come after preferencesHelper is created, since showAppRating hands it to
        // showRatingApp.
        showAppRating();

        layoutMainAlertsContainer = findViewById(R.id.layout_finish_alerts_container);

        Bundle extras = getIntent().getExtras();

        // The bank-transfer section is shown only when a non-null BankData arrives under
        // bank_data. Any exception while reading or filling it is swallowed, so the rest of the
        // screen is still built.
        if (extras != null && extras.containsKey("bank_data")) {
            try {
                BankData bank = (BankData) extras.getSerializable("bank_data");

                if (bank != null) {
                    // The order number comes from a static field of CheckOutActivity, not from the
                    // intent extras.
                    final String orderId = CheckOutActivity.orderNumber;

                    findViewById(R.id.layout_checkout_ok_transfer).setVisibility(View.VISIBLE);

                    TextView tvTitle = findViewById(R.id.tv_checkout_ok_transfer_title);
                    tvTitle.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);
                    tvTitle.setText(getString(R.string.checkout_ok_transfer_title));

                    TextView tvIban = findViewById(R.id.tv_checkout_ok_transfer_iban);
                    tvIban.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), 0);
                    // Html.fromHtml renders the markup in these strings: the "<br>" below puts the
                    // owner and the address on separate lines, and the order number in the footer
                    // is set in bold.
                    tvIban.setText(Html.fromHtml(getString(R.string.checkout_ok_transfer_iban) + " " + bank.getCcc()));

                    TextView tvAddress = findViewById(R.id.tv_checkout_ok_transfer_address);
                    tvAddress.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), 0);
                    tvAddress.setText(Html.fromHtml(getString(R.string.checkout_ok_transfer_address) + " " + bank.getOwner() + "<br>" + bank.getAddress1() + " " + bank.getAddress2()));

                    TextView tvFooter = findViewById(R.id.tv_checkout_ok_transfer_footer);
                    tvFooter.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), 0);
                    tvFooter.setText(Html.fromHtml(getString(R.string.checkout_ok_transfer_footer) + " <b>" + orderId + "</b>"));
                }
            } catch (Exception ignored) {
            }
        }

        if (extras != null) {
            if (extras.containsKey("multibanco")) {
                MultibancoData multibancoData = (MultibancoData) extras.getSerializable("multibanco");
                findViewById(R.id.layout_checkout_multibanco).setVisibility(View.VISIBLE);

                TextView tvTitle = findViewById(R.id.tv_checkout_multibanco_title);
                tvTitle.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);
                tvTitle.setText(multibancoData.getTitle());

                LinearLayout fieldsLayout = findViewById(R.id.layout_checkout_multibanco_fields);
                // Each field becomes a plain TextView, with no font applied, whose text is the
                // label, a space and the value; a field with label L and value V shows "L V".
                for (MultibancoData.Field field : multibancoData.getFields()) {
                    TextView textView = new TextView(this);
                    textView.setText(field.getLabel() + " " + field.getValue());
                    fieldsLayout.addView(textView);
                }
            }

            // The alert appears only when card_saved is present and true and getPinBuy() returns
            // null.
            if (extras.containsKey("card_saved") && extras.getBoolean("card_saved") && preferencesHelper.getPinBuy() == null) {
                showCardSavedAlert();
            }
        }

        // Fonts from FontCache are set on the fixed texts: the bold file for the first title, the
        // medium file for the second title, the _pos labels and the footer, and the roman file for
        // the body texts. Style 0 is Typeface.NORMAL.
        TextView txtFinshTitA = findViewById(R.id.checkout_ok_title_a);
        txtFinshTitA.setTypeface(FontCache.get("helvetica_neue_bold.otf", this), 0);

        TextView txtFinshTitB = findViewById(R.id.checkout_ok_title_b);
        txtFinshTitB.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);

        TextView txtFinshBP = findViewById(R.id.checkout_ok_text_b_pos);
        txtFinshBP.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);

        TextView txtFinshCP = findViewById(R.id.checkout_ok_text_c_pos);
        txtFinshCP.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);

        TextView txtFinshDP = findViewById(R.id.checkout_ok_text_d_pos);
        txtFinshDP.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);

        TextView txtFinshEP = findViewById(R.id.checkout_ok_text_e_pos);
        txtFinshEP.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);

        TextView txtFinshB = findViewById(R.id.checkout_ok_text_b);
        txtFinshB.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), 0);

        TextView txtFinshC = findViewById(R.id.checkout_ok_text_c);
        txtFinshC.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), 0);

        TextView txtFinshD = findViewById(R.id.checkout_ok_text_d);
        txtFinshD.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), 0);

        TextView txtFinshE = findViewById(R.id.checkout_ok_text_e);
        txtFinshE.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), 0);

        TextView txtFinshFooter = findViewById(R.id.checkout_ok_footer);
        txtFinshFooter.setTypeface(FontCache.get("helvetica_neue_medium.otf", this), 0);

        // The analytics calls run last and inside a catch-all, so an exception from either of them
        // is dropped and the screen already built stays as it is.
        try {
            FacebookAnalyticsSingleton.getInstance(this).eventPurchase();

            ArrayList<CartProduct> products = CheckoutCartSingleton.getInstance().getProducts();
            ArrayList<CartTotal> totals = CheckoutCartSingleton.getInstance().getTotals();
            String orderId = CheckOutActivity.orderNumber;

            Utils.pushPurchaseEvent((SymerixApp) getApplication(), products, totals, orderId);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // ok_menu supplies the action_ok item that onPrepareOptionsMenu makes visible and
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.ok_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            // Up and OK fall through to the same exit as onBackPressed.
            case R.id.action_ok:
                Intent intent = new Intent(this, MainBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Assumes action_cart is in the menu, because findItem returns null otherwise.
        MenuItem item = menu.findItem(R.id.action_cart);
        item.setVisible(false);

        item = menu.findItem(R.id.action_ok);
        item.setVisible(true);

        return true;
    }

    /**
     * Opens RatingAppActivity on top of this screen only when showRatingApp returns true;
     * otherwise nothing happens.
     */
    public void showAppRating() {
        boolean canRateApp = RatingAppActivity.Companion.showRatingApp(preferencesHelper);
        if (canRateApp) {
            Intent intent = new Intent(this, RatingAppActivity.class);

            startActivity(intent);
        }
    }
}
