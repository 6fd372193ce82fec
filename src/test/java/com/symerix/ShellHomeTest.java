/*
 * Robolectric tests that drive the app's bottom-navigation shell: its start on the home tab, the
 * tab bar, the version and availability dialogs, the badges, the home and section pages, the
 * shared toolbar menu and barcode scanning. Before each test, country() saves preferences so each
 * test starts as a returning user with geozone "2". Each test then builds a fresh shell with
 * shell() and checks the result through the helpers. Activity starts are taken one at a time from
 * the application's queue by started(), so a test reads them in the order they happen. Some tests
 * edit AppHost.SHOP data first, and TestSymerixApp resets that data whenever a test's application
 * is created.
 */
package com.symerix;

import static com.symerix.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.symerix.account.ZopimChatActivityOwner;
import com.symerix.cart.CartActivity;
import com.symerix.login.LoginActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.ExtensionsKt;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.account.index.AccountFragment;
import com.symerix.version2.catalog.lastSeen.LastSeenActivity;
import com.symerix.version2.catalog.search.SearchActivity;
import com.symerix.version2.favorites.FavoritesActivity;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.fragments.ScanActivity;
import com.symerix.version2.home.HomeFragment;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.version2.productList.ProductListViewPager;
import com.symerix.version2.sections.SectionsFragment;
import com.symerix.version2.viewsModel.CheckVersionVM;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.items.RowItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import q.rorbin.badgeview.QBadgeView;

@RunWith(RobolectricTestRunner.class)
public class ShellHomeTest {
    /**
     * Built on the Robolectric application, the same context the shell runs in, so values saved
     * here are the ones the shell reads. JUnit makes a new test instance, and so a new helper, for
     * each test.
     */
    private final PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());

    /**
     * Runs before each test, so every shell is built with first use already done and geozone "2"
     * chosen.
     */
    @Before
    public void country() {
        prefs.saveFirstUse(false);
        prefs.saveGeozoneId("2");
    }

    /**
     * setup() takes the new activity through create, start, post-create, resume and visible. Each
     * call builds a separate instance, so a test that calls it twice has two shells.
     */
    private static MainBottomNavigation shell() {
        return Robolectric.buildActivity(MainBottomNavigation.class).setup().get();
    }

    /**
     * Removes and returns the oldest activity start the application recorded, or null when none is
     * left. Each call uses up one start, so the next call sees the following start, not the same
     * one.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Overwrites the versionName that Robolectric's package manager reports for this app. It must
     * run before shell() for the new activity to see it, as in the version-gate test.
     */
    private static void version(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }

    /**
     * Walks the tree depth first: the view itself comes before its children, children come in
     * index order, and the root is included when it matches. List indexes therefore follow tree
     * order, which the badge test relies on.
     */
    private static <T extends View> List<T> views(View v, Class<T> c) {
        List<T> out = new ArrayList<>();
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), c));
        return out;
    }

    private static <T extends Fragment> T shown(MainBottomNavigation shell, Class<T> c) {
        T found = null;
        // When several visible fragments match, the last one in the manager's list wins; null
        // means none is visible. The CMS-page wait compares the result with the earlier fragment
        // to see that a new one took over.
        for (Fragment f : shell.getSupportFragmentManager().getFragments()) if (c.isInstance(f) && f.isVisible()) found = c.cast(f);
        return found;
    }

    private static MaterialDialog dialog(Dialog shownBefore) {
        // Waits for a MaterialDialog other than shownBefore, so a second call that passes the
        // first dialog never returns that dialog again. Passing null accepts any MaterialDialog.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != shownBefore);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shellOpensOnHomeAndItsTabsWork() {
        MainBottomNavigation shell = shell();
        // Obtained with the shell as owner, so it is the instance stored for that activity. The
        // wait ends once getInfoMLD holds a value, whose first element must be NOTHING at the
        // default version.
        CheckVersionVM check = ViewModelProviders.of(shell).get(CheckVersionVM.class);
        waitFor("version check", () -> check.getInfoMLD().getValue() != null);
        assertEquals(CheckVersionVM.Type.NOTHING, check.getInfoMLD().getValue().getFirst());
        assertTrue(shown(shell, HomeFragment.class) != null);
        BottomNavigationView nav = shell.findViewById(R.id.navigationView);
        // The cart tab starts CartActivity instead of switching the shown fragment.
        nav.setSelectedItemId(R.id.navigation_cart);
        assertEquals(CartActivity.class.getName(), started().getComponent().getClassName());
        // While signed out, the account tab starts LoginActivity for a result. Returning RESULT_OK
        // must make the shell start a new MainBottomNavigation and finish itself.
        nav.setSelectedItemId(R.id.navigation_account);
        Intent login = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(shell).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(MainBottomNavigation.class.getName(), started().getComponent().getClassName());
        assertTrue(shell.isFinishing());
    }

    @Test
    public void versionGateOffersOptionalAndForcesMandatoryUpdates() {
        // With versionName "1.9.0" the dialog offers a negative button, so the update can be
        // declined. The second shell, built after setting "1.4.0", must show a dialog that can't
        // be cancelled, has no negative button and contains the text checked below.
        version("1.9.0");
        shell();
        MaterialDialog optional = dialog(null);
        assertTrue(DialogActionExtKt.hasActionButton(optional, WhichButton.NEGATIVE));
        version("1.4.0");
        MainBottomNavigation shell = shell();
        // Passing the first dialog makes this wait for the new shell's dialog instead of returning
        // the optional one.
        MaterialDialog mandatory = dialog(optional);
        assertTrue(mandatory.isShowing());
        assertFalse(shadowOf(mandatory).isCancelable());
        assertFalse(DialogActionExtKt.hasActionButton(mandatory, WhichButton.NEGATIVE));
        assertTrue(views(mandatory.getView(), TextView.class).stream().anyMatch(t -> t.getText().toString().contains("ya no es compatible")));
        DialogActionExtKt.getActionButton(mandatory, WhichButton.POSITIVE).performClick();
        // The positive button must open the market details URI built from the package name and
        // finish the shell.
        assertEquals("market://details?id=" + shell.getPackageName(), started().getDataString());
        assertTrue(shell.isFinishing());
    }

    @Test
    public void anUnavailableAppSaysSoAndCloses() {
        // Changed before the shell is built, so its startup sees api_available false. The dialog
        // it shows can't be cancelled, and its positive button finishes the shell.
        AppHost.SHOP.data().getAsJsonObject("version").addProperty("api_available", false);
        MainBottomNavigation shell = shell();
        MaterialDialog closing = dialog(null);
        assertFalse(shadowOf(closing).isCancelable());
        DialogActionExtKt.getActionButton(closing, WhichButton.POSITIVE).performClick();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void signedInTheAccountTabOpensAndBadgesFollowBroadcastsAndChat() {
        // Once signed in, the account tab shows AccountFragment in place instead of starting
        // LoginActivity.
        AppHost.signIn("ana@shop.example", "secret123");
        MainBottomNavigation shell = shell();
        ((BottomNavigationView) shell.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_account);
        assertTrue(shown(shell, AccountFragment.class) != null);
        // A cart count of 3, one ticket increment and one agent chat message are set before the
        // ticket broadcast. The badges must then show 3 on the cart tab and 2 on the account tab,
        // and no activity may be started.
        prefs.saveCartNumItems(3);
        prefs.incrementTicketsMessages();
        ZopimChatApi.getDataSource().addChatItem(new RowItem<>(RowItem.Type.AGENT_MESSAGE, "Laura", "Hola"));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(shell);
        broadcasts.sendBroadcast(new Intent(MainBottomNavigation.BROADCAST_TICKET));
        // The badges are found in tree order and indexed by Tab.getValue(), so their order in the
        // view tree must match the tab values.
        List<QBadgeView> badges = views(shell.findViewById(R.id.navigationView), QBadgeView.class);
        waitFor("badges", () -> badges.get(MainBottomNavigation.Tab.CART.getValue()).getBadgeNumber() == 3);
        assertEquals(2, badges.get(MainBottomNavigation.Tab.ACCOUNT.getValue()).getBadgeNumber());
        assertNull(started());
        // A geozone-change broadcast must make the shell start a fresh MainBottomNavigation and
        // finish.
        broadcasts.sendBroadcast(new Intent(MainBottomNavigation.CHANGE_GEOZONE));
        AppHost.next(MainBottomNavigation.class);
        assertTrue(shell.isFinishing());
    }

    @Test
    public void homeShowsItsBlocksAndATapOpensWhatItNames() {
        MainBottomNavigation shell = shell();
        HomeFragment home = shown(shell, HomeFragment.class);
        // Waits for both block lists. Tapping adapter position 1 of the first list must start the
        // product pager with four ids and position 1, which points at "105" in that list.
        waitFor("home blocks", () -> views(home.getView(), RecyclerView.class).size() == 2);
        views(home.getView(), RecyclerView.class).get(0).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pager = started();
        assertEquals(List.of("101", "105", "107", "103"), pager.getStringArrayListExtra(ProductListViewPager.DATA));
        assertEquals(1, pager.getIntExtra(ProductListViewPager.POSITION, -1));
        // Cards are taken in tree order: card 0 must open the product list for category "14", and
        // card 2 must push a CMS page for id "5" whose single list holds 3 + 1 items.
        List<CardView> carousel = views(home.getView(), CardView.class);
        carousel.get(0).getChildAt(0).performClick();
        // A one-element array lets the lambda keep the intent it takes. started() removes the
        // intent from the queue, so it could not be read again after the wait.
        Intent[] list = new Intent[1];
        waitFor("category list", () -> (list[0] = started()) != null);
        assertEquals(ProductListActivity.class.getName(), list[0].getComponent().getClassName());
        assertEquals(AggregationVM.TypeCatalog.CATEGORY, list[0].getSerializableExtra(ProductListActivity.TYPE));
        assertEquals("14", list[0].getStringExtra(ProductListActivity.ID));
        carousel.get(2).getChildAt(0).performClick();
        // Ends once the visible HomeFragment is no longer the home tab's instance, which means the
        // pushed CMS page has taken over.
        waitFor("CMS page", () -> shown(shell, HomeFragment.class) != home);
        HomeFragment page = shown(shell, HomeFragment.class);
        assertEquals("5", page.requireArguments().getString(HomeFragment.ID_CMS));
        waitFor("page blocks", () -> views(page.getView(), RecyclerView.class).size() == 1);
        assertEquals(3 + 1, views(page.getView(), RecyclerView.class).get(0).getAdapter().getItemCount());
    }

    @Test
    public void homeSearchBarAndAPendingPushRoute() {
        // Saved before the shell is built, so startup finds the pending route. The shell must open
        // the page for product "101" and clear the route.
        ExtensionsKt.setRoutePush(prefs, "https://www.store.example/whey-protein-1kg");
        MainBottomNavigation shell = shell();
        Intent[] product = new Intent[1];
        waitFor("pushed product", () -> (product[0] = started()) != null);
        assertEquals("101", product[0].getStringExtra(ProductListViewPager.IDPRODUCT));
        assertNull(ExtensionsKt.getRoutePush(prefs));
        HomeFragment home = shown(shell, HomeFragment.class);
        waitFor("home blocks", () -> views(home.getView(), RecyclerView.class).size() == 2);
        home.searchToClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        // A CMS page for id "99" must end with the sections_list_empty text shown instead of
        // blocks.
        shell.pushFragment(HomeFragment.Companion.newCMSPage("99", "Nada"));
        HomeFragment missing = shown(shell, HomeFragment.class);
        waitFor("retry view", () -> views(missing.getView(), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals(shell.getString(R.string.sections_list_empty))));
    }

    @Test
    public void sectionsTabOpensASectionHome() {
        MainBottomNavigation shell = shell();
        ((BottomNavigationView) shell.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_sections);
        SectionsFragment sections = shown(shell, SectionsFragment.class);
        RecyclerView list = sections.requireView().findViewById(R.id.lv_sections);
        // The wait needs both the adapter to be set and two rows to be laid out. Row 1 is checked
        // by title, then row 0 is tapped.
        waitFor("sections", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Salud y bienestar", ((TextView) list.getChildAt(1).findViewById(R.id.tv_row_section_title)).getText());
        // Tapping row 0 must push a HomeFragment for section "1" and put its name in the action
        // bar. The section's search action must then pass that id in the extra named below.
        list.getChildAt(0).performClick();
        HomeFragment section = shown(shell, HomeFragment.class);
        assertEquals("1", section.requireArguments().getString(HomeFragment.ID_SECTION));
        assertEquals("Nutrición deportiva", shell.getSupportActionBar().getTitle());
        waitFor("section blocks", () -> views(section.getView(), RecyclerView.class).size() == 1);
        section.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals("1", started().getStringExtra("com.symerix.version2.catalog.menu.section"));
    }

    @Test
    public void sharedMenuOpensCartSearchFavouritesLastSeenAndChat() {
        MainBottomNavigation shell = shell();
        shown(shell, HomeFragment.class).searchToClick();
        SearchActivity search = AppHost.next(SearchActivity.class);
        Menu menu = ((Toolbar) search.findViewById(R.id.app_bar)).getMenu();
        assertTrue(menu.findItem(R.id.action_last_seen).isVisible() && menu.findItem(R.id.action_cart).isVisible());
        ((SymerixApp) search.getApplication()).setChatMessages(2);
        Map<Integer, Class<?>> opens = Map.of(R.id.action_cart, CartActivity.class, R.id.action_search, SearchActivity.class,
                R.id.action_favorites, FavoritesActivity.class, R.id.action_last_seen, LastSeenActivity.class,
                R.id.action_chat, ZopimChatActivityOwner.class);
        // Map.of has no fixed iteration order, so each click is checked against the very next
        // start right after it, which holds in any order.
        opens.forEach((id, screen) -> {
            assertTrue(search.onOptionsItemSelected(menu.findItem(id)));
            assertEquals(screen.getName(), started().getComponent().getClassName());
        });
        assertEquals(0, ((SymerixApp) search.getApplication()).getChatMessages());
    }

    /**
     * Runs one scan round trip. The home fragment starts the scanner for a result, a ScanActivity
     * is built from that intent and given a decoded EAN-13 result, and the scanner must finish.
     * Its result code and data are then delivered back to the shell.
     */
    private static void scan(MainBottomNavigation shell, HomeFragment home, String code) {
        home.goToBarcodeScanner();
        Intent scan = shadowOf(shell).getNextStartedActivityForResult().intent;
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.EAN_13));
        assertTrue(scanner.isFinishing());
        shadowOf(shell).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Adds the product pages started since the last call to pages; gives their count. */
    private static int opened(List<Intent> pages) {
        // Drains the whole start queue. Starts without a UPC extra are dropped, not left for a
        // later started() call.
        for (Intent i; (i = started()) != null; ) if (i.hasExtra(ProductListViewPager.UPC)) pages.add(i);
        return pages.size();
    }

    @Test
    public void scannedCodeOpensItsProduct() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainBottomNavigation shell = shell();
        HomeFragment home = shown(shell, HomeFragment.class);
        List<Intent> pages = new ArrayList<>();
        scan(shell, home, "8400000010120");
        // The first code must open exactly one page, for product "101", carrying the scanned code
        // as its UPC.
        waitFor("scanned product", () -> opened(pages) == 1);
        assertEquals("101", pages.get(0).getStringExtra(ProductListViewPager.IDPRODUCT));
        assertEquals("8400000010120", pages.get(0).getStringExtra(ProductListViewPager.UPC));
        scan(shell, home, "0000000000000");
        // A code with no product opens no page; the scanner-empty toast is what the test waits
        // for.
        waitFor("no product", () -> shell.getString(R.string.products_scanner_empty).equals(ShadowToast.getTextOfLatestToast()));
        scan(shell, home, "8400000010212");
        // Waits for any further page, then requires exactly two in all, so an extra page from this
        // scan would fail the test.
        waitFor("second product", () -> opened(pages) > 1);
        assertEquals(2, pages.size());
        assertEquals("102", pages.get(1).getStringExtra(ProductListViewPager.IDPRODUCT));
    }
}
