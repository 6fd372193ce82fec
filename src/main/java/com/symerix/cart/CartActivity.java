/*
 * Shows the cart screen. It hosts a CartProductsFragment that lists the items and reports back
 * through listener callbacks for buying, alerts, coupon availability and cart changes. The
 * fragment is created in onResume when none exists and is dropped after checkout starts, so coming
 * back from checkout builds a fresh one. Alerts sent by the fragment are inflated into a container
 * and animated open, and they are cleared whenever the cart changes. A two-step hint overlay
 * appears until the user dismisses it, and coupons are entered through a CouponDialog whose
 * activation swaps in a new fragment.
 */
package com.symerix.cart;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.search.SearchActivity;
import com.symerix.login.LoginActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.anim.EspandCollapse;
import com.symerix.version2.cart.checkout.gifts.GiftsActivity;

import org.json.JSONArray;

/**
 * Activity que muestra el carrito de la compra.<br>
 */
public class CartActivity extends BaseSymerixActivity implements CartProductsFragment.OnBuyButtonPressedListener,
    CartProductsFragment.OnCartAlertListener, CartProductsFragment.OnCouponsEnableListener,
    CartProductsFragment.OnCartChangeListener, CouponDialog.OnCouponActivationListener {

  private ActionBar mActionBar;

  private CartProductsFragment fragment;

  private RelativeLayout layoutCartLearn;

  private PreferencesHelper preferences;

  private LinearLayout layoutAlertContainer;

  /**
   * Passed to EspandCollapse.expand when an alert opens; the collapse value below goes to
   * EspandCollapse.collapse when an alert's close icon is tapped.
   */
  private final int ALERT_EXPAND_DP_MS = 8;

  private final int ALERT_COLLAPSE_DP_MS = 5;

  private Button buttonCoupon;

  private LinearLayout layoutCoupon;

  /**
   * Set only from onCouponsEnable, which the fragment calls.
   */
  private boolean couponsAvailable = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_cart);

    toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
    setSupportActionBar(toolbar);
    mActionBar = getSupportActionBar();
    mActionBar.setHomeButtonEnabled(true);
    mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.setTitle(getString(R.string.cart_title));

    preferences = new PreferencesHelper(this);

    layoutCartLearn = (RelativeLayout) findViewById(R.id.layout_cart_learn);

    // The hint shows only when it has not been dismissed before and the stored cart count is above
    // zero, so an empty cart never shows it.
    if (!preferences.isCartLearned() && preferences.getCartNumItems() > 0) {
      final Animation anim_in = AnimationUtils.loadAnimation(this, R.anim.cart_alpha_in);
      final Animation anim_out = AnimationUtils.loadAnimation(this, R.anim.cart_alpha_out);
      layoutCartLearn.setVisibility(View.VISIBLE);
      layoutCartLearn.startAnimation(anim_in);

      TextView tvLearn = (TextView) findViewById(R.id.tv_cart_learn);
      // Tapping the first hint panel swaps it for the second panel; both animations start
      // together, so one fades out while the other fades in.
      tvLearn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_cart_learn_b);
          TextView tvLearnb = (TextView) findViewById(R.id.tv_cart_learn_b);
          tvLearnb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The learned flag is saved only at the second step, so leaving after the first tap
              // shows the hint again next time.
              preferences.saveCartLearned(true);
              layout.setVisibility(View.GONE);
              layout.startAnimation(anim_out);
            }
          });
          layout.setVisibility(View.VISIBLE);
          layoutCartLearn.setVisibility(View.GONE);
          layout.startAnimation(anim_in);
          layoutCartLearn.startAnimation(anim_out);
        }
      });
    }

    layoutAlertContainer = (LinearLayout) findViewById(R.id.layout_alert_container_cart);

    layoutCoupon = (LinearLayout) findViewById(R.id.layout_container_coupon);
    buttonCoupon = (Button) findViewById(R.id.layout_button_coupon);
    // This button and the toolbar coupon action both open the same dialog.
    buttonCoupon.setOnClickListener(view -> showCouponDialog());
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The cart action is hidden because the user is already on the cart, and the coupon toolbar
    // item is set hidden each time the menu is prepared.
    menu.findItem(BaseSymerixActivity.idActionCart).setVisible(false);
    menu.findItem(BaseSymerixActivity.idActionSearch).setVisible(true);
    menu.findItem(BaseSymerixActivity.idActionFavorites).setVisible(true);
    menu.findItem(R.id.action_coupon).setVisible(false);

    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.search_coupon_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home and back both close the screen with the reverse horizontal transition; other items go
    // to the base class.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        return true;
      case R.id.action_coupon:
        showCouponDialog();
        return true;
      case R.id.action_search:
        startActivity(new Intent().setClass(this, SearchActivity.class));
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Creating the fragment only when the field is null means that returning from login does not
    // reload the list, while the null set after checkout forces a new one. commitAllowingStateLoss
    // lets the transaction go through even if the activity state was already saved.
    if (fragment == null) {
      fragment = new CartProductsFragment();

      getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragment_container_cart, fragment, "cart_fragment_tag").commitAllowingStateLoss();
    }
  }

  @Override
  public void onBuyButtonPressed() {
    // Checkout requires a non-empty cart and a logged-in user. Otherwise a toast explains why, and
    // a user who is not logged in is sent to the login screen.
    if (fragment != null && !fragment.isEmpty()) {
      if (preferences.isLogged()) {
        FirebaseAnalyticsSymerix.beginCheckoutEvent(this);
        Intent checkoutIntent = new Intent().setClass(this, GiftsActivity.class);
        // CLEAR_TOP removes activities stacked above an existing GiftsActivity instead of adding
        // another copy.
        checkoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(checkoutIntent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        // Dropping the reference makes onResume attach a new fragment when the user returns, so
        // the cart is shown afresh.
        fragment = null;
      } else {
        Toast.makeText(this, getString(R.string.cart_must_logged), Toast.LENGTH_SHORT).show();
        Intent loginActivityIntent = new Intent().setClass(this, LoginActivity.class);
        startActivity(loginActivityIntent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
      }
    } else
      Toast.makeText(this, getString(R.string.cart_empty), Toast.LENGTH_SHORT).show();

  }

  @Override
  public void onCartAlert(JSONArray alerts) {
    // Earlier alerts are removed first, so each call shows only the given array.
    layoutAlertContainer.removeAllViews();

    LayoutInflater vi = LayoutInflater.from(this);

    for (int i = 0; i < alerts.length(); i++) {
      // Empty entries are skipped, so a blank string produces no alert view.
      if (alerts.optString(i) != null && !alerts.optString(i).matches("")) {
        final LinearLayout layoutAlert = (LinearLayout) vi.inflate(R.layout.alert_flash, null, false);

        ImageView ivClose = (ImageView) layoutAlert.findViewById(R.id.img_alert_flash_close);
        ivClose.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            EspandCollapse.collapse(layoutAlert, ALERT_COLLAPSE_DP_MS);
          }
        });

        TextView tvAlert = (TextView) layoutAlert.findViewById(R.id.tv_alert_flash);
        // Alert text is treated as HTML, so markup in the string is rendered rather than shown
        // literally.
        tvAlert.setText(Html.fromHtml(alerts.optString(i)));

        layoutAlertContainer.addView(layoutAlert);

        // The expand animation needs the measured height, which is known only after layout. The
        // listener removes itself, so the animation runs once per alert.
        layoutAlert.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            EspandCollapse.expand(layoutAlert, layoutAlert.getHeight(), ALERT_EXPAND_DP_MS);
            // Older releases offer only the removeGlobalOnLayoutListener name for the same
            // removal.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
              layoutAlert.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
              layoutAlert.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
        });
      }
    }
  }

  @Override
  public void onCartChange() {
    // A change to the cart makes the current alerts stale, so all of them are removed until the
    // fragment reports new ones.
    layoutAlertContainer.removeAllViews();
  }

  void showCouponDialog() {
    FragmentManager fm = getSupportFragmentManager();
    CouponDialog couponDialogFragment = new CouponDialog();
    couponDialogFragment.show(fm, "coupon");
  }

  @Override
  public void onCouponsEnable(boolean enable) {
    couponsAvailable = enable;
    // Invalidating makes the system call onPrepareOptionsMenu again to rebuild the toolbar items.
    ActivityCompat.invalidateOptionsMenu(this);
  }

  @Override
  public void onActivation() {
    // A new fragment takes the old one's place under the same tag so the cart is shown again
    // after a coupon is activated.
    fragment = new CartProductsFragment();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container_cart, fragment, "cart_fragment_tag").commitAllowingStateLoss();
  }
}
