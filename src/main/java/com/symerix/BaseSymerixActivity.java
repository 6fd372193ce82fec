package com.symerix;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.symerix.account.ZopimChatActivityOwner;
import com.symerix.cart.CartActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.catalog.lastSeen.LastSeenActivity;
import com.symerix.version2.catalog.search.SearchActivity;
import com.symerix.version2.favorites.FavoritesActivity;

/**
 * Base of the app's screens: the toolbar and the shared options menu (base_menu). Cart and chat
 * show by default; search, favourites and last seen stay hidden until a screen shows them in
 * onPrepareOptionsMenu. Cart and favourites carry a badge with their stored counts.
 */
public class BaseSymerixActivity extends AppCompatActivity {

    public static final int idActionCart = R.id.action_cart;
    public static final int idActionSearch = R.id.action_search;
    public static final int idActionFavorites = R.id.action_favorites;
    public static final int idLastSeen = R.id.action_last_seen;

    protected Toolbar toolbar;

    protected void setupToolbar(Toolbar toolbar, String subtitle) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(subtitle);
    }

    /**
     * The page that a FragmentPagerAdapter on this pager holds at the position, found by the tag it
     * gives its pages. On recreation it is the restored page, which the pager reuses instead of
     * asking getItem; null before the pager has made one.
     */
    protected Fragment pagerPage(int pagerId, int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        configureCartMenu(menu, true);
        configureFavoritesMenu(menu, false);
        return true;
    }

    /**
     * Refreshes the cart badge from the stored item count. A null menu (not created yet) is
     * skipped.
     */
    protected void configureCartMenu(Menu menu, boolean visible) {
        configureBadgedItem(menu, idActionCart, visible, new PreferencesHelper(this).getCartNumItems());
    }

    protected void configureFavoritesMenu(Menu menu, boolean visible) {
        configureBadgedItem(menu, idActionFavorites, visible, new PreferencesHelper(this).getNumFavourites());
    }

    private void configureBadgedItem(Menu menu, int id, boolean visible, int count) {
        if (menu == null)
            return;
        MenuItem item = menu.findItem(id);
        Drawable icon = item.getIcon();
        if (icon instanceof LayerDrawable)
            icon = ((LayerDrawable) icon).getDrawable(0);
        item.setIcon(count > 0 ? new LayerDrawable(new Drawable[]{icon,
                new BadgeDrawable(count, ContextCompat.getColor(this, R.color.Pink4))}) : icon);
        item.setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_cart:
                intent = new Intent(this, CartActivity.class);
                break;
            case R.id.action_search:
                intent = new Intent(this, SearchActivity.class);
                break;
            case R.id.action_favorites:
                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.action_last_seen:
                intent = new Intent(this, LastSeenActivity.class);
                break;
            case R.id.action_chat:
                // Opening the chat counts its messages as read.
                ((SymerixApp) getApplication()).setChatMessages(0);
                intent = new Intent(this, ZopimChatActivityOwner.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        return true;
    }

    /**
     * The count in a filled circle at the top right of the icon.
     */
    private static class BadgeDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final int color;

        BadgeDrawable(int count, int color) {
            this.text = String.valueOf(count);
            this.color = color;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = bounds.width() / 4f;
            float cx = bounds.right - radius;
            float cy = bounds.top + radius;
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius * 1.4f);
            canvas.drawText(text, cx, cy + paint.getTextSize() / 3, paint);
        }

        /**
         * The toolbar's icon tint is not applied, so the count stays readable.
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
