/*
 * Robolectric tests that drive the catalog screens end to end: product lists and the product
 * pager, the product page and cart, favourites, the catalog hub, brands, search, sorting and
 * filtering, flavour selection, gifts, back-in-stock alerts, reviews, last seen, best-price
 * reports and the comparator. Each test starts its screen with Robolectric.buildActivity, acts on
 * views found by their shown text, and reads the screens it opened through AppHost.next. The
 * shared state is the PreferencesHelper on the test application, which holds the cart count,
 * favourites and token the tests check, and AppHost.SHOP data, which some tests change before
 * opening a screen. Text lookup lays the decor view out on a 480 by 4000 screen and walks only
 * views that are shown.
 */
package com.symerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.catalog.products.comparator.ComparatorActivity;
import com.symerix.catalog.products.comparator.ProductRegistratorSingleton;
import com.symerix.catalog.products.product.BestPriceActivity;
import com.symerix.catalog.products.product.ProductActivity;
import com.symerix.catalog.products.product.ProductFragment;
import com.symerix.catalog.products.product.ProductReviewedOkDialog;
import com.symerix.catalog.products.product.ProductReviewsActivity;
import com.symerix.catalog.products.product.ReviewProductActivity;
import com.symerix.catalog.products.product.attributes.AttributeSelectionActivity;
import com.symerix.catalog.search.SearchActivity;
import com.symerix.login.LoginActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.catalog.lastSeen.LastSeenActivity;
import com.symerix.version2.catalog.manufacturer.ManufacturerActivity;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.home.viewsModel.ProductCVItemVM;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.version2.productList.ProductListFragment;
import com.symerix.version2.productList.ProductListViewPager;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs every test in Robolectric's simulated Android, so activities, fragments, toasts and dialogs
 * can be built and checked on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogProductTest {
    /**
     * The application serves as Context for intents, preferences and string resources, and as the
     * target of shadowOf(app) when the search test checks that nothing was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before each test and later read back for the cart count, the number of favourites
     * and the session token.
     */
    private PreferencesHelper prefs;

    /**
     * Runs before each test, so every screen starts with the same stored state.
     */
    @Before
    public void geozone() {
        prefs = new PreferencesHelper(app);
        // Marks the app as already used before any screen is built.
        prefs.saveFirstUse(false);
        // Geozone "2" and section "1" are the ids the screens load against; section "1" is also
        // the section the hub and brand tests pass in their intents.
        prefs.saveGeozoneId("2");
        prefs.saveSectionId("1");
    }

    /**
     * Depth-first search for a shown TextView whose text starts with the given text. Because it
     * matches a prefix, "Gel energ" finds a longer title. Each child is searched in order and a
     * later match overwrites an earlier one, so with two rows showing "Accesorios" the second
     * row's view comes back.
     */
    private static View find(View v, String text) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped; the assertNull checks on find depend on this.
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        View found = null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) found = f;
            }
        return found;
    }

    /** The topmost view showing the text (laid out on a tall screen), or null. */
    private static View find(Activity a, String text) {
        // Every call lays out again, so rows added since the last lookup are created before the
        // walk.
        View root = a.getWindow().getDecorView();
        // Exact specs of 480 by 4000 pixels make lists and recycler views create rows for far more
        // items than a phone-sized screen would hold, so items lower in a list can still be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return find(root, text);
    }

    /**
     * Climbs from a view inside a list row up to the row that is a direct child of a RecyclerView,
     * then asks the recycler for that row's adapter position. The view must sit inside a
     * RecyclerView; the climb has no other stop.
     */
    private static int row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
    }

    /** Taps the row or button that shows the text, once it shows. */
    private static void click(Activity a, String text) {
        // The condition is checked before the lookup below, which would otherwise return null for
        // a row not yet loaded.
        AppHost.waitFor(text, () -> find(a, text) != null);
        View v = find(a, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Gives the first fragment of the wanted class among those the activity's support fragment
     * manager holds. With none it throws AssertionError, so the test fails naming the class
     * instead of failing later on null.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The product page of the pager opened on one product, once it shows. */
    private View page(String id) {
        // The pager is opened on a single product id, with no list of ids.
        Intent i = new Intent(app, ProductListViewPager.class).putExtra(ProductListViewPager.IDPRODUCT, id);
        // setup runs the activity through create, start and resume, so the ProductFragment is
        // attached and requireView returns its view.
        View page = fragment(Robolectric.buildActivity(ProductListViewPager.class, i).setup().get(), ProductFragment.class).requireView();
        // A non-empty title means the product's data has arrived and been bound to the page.
        AppHost.waitFor("product", () -> ((TextView) page.findViewById(R.id.tv_product_title)).getText().length() > 0);
        return page;
    }

    private ProductListFragment list(AggregationVM.TypeCatalog type, String id, String name) {
        // The id, name and catalog type tell the list what to load; the tests here use category
        // "10".
        Intent i = new Intent(app, ProductListActivity.class).putExtra(ProductListActivity.ID, id)
                .putExtra(ProductListActivity.NAME, name).putExtra(ProductListActivity.TYPE, type);
        ProductListFragment f = fragment(Robolectric.buildActivity(ProductListActivity.class, i).setup().get(), ProductListFragment.class);
        // The fragment is returned only once its data holds at least one product.
        AppHost.waitFor("products", () -> !f.getData().isEmpty());
        return f;
    }

    /**
     * Product ids in the order the fragment's data holds them, which is the order the assertions
     * compare.
     */
    private static List<String> ids(ProductListFragment f) {
        return f.getData().stream().map(ProductCVItemVM::getId).collect(Collectors.toList());
    }

    /** A category's products (its subcategories' too); a tap opens the pager over the list's ids at that product. */
    @Test
    public void categoryListOpensTheProductPager() {
        // Changes the first product of the shop data before the list loads, giving it the
        // presentation "1.05" that the assertion below looks for as "1.05 kg".
        AppHost.SHOP.data().getAsJsonArray("products").get(0).getAsJsonObject().addProperty("presentation", "1.05");
        ProductListFragment f = list(AggregationVM.TypeCatalog.CATEGORY, "10", "Proteínas");
        // Product "110" comes from a subcategory of category "10", so the list includes products
        // of subcategories.
        assertEquals(List.of("101", "102", "110"), ids(f));
        assertTrue("a decimal presentation shows as it is", find(f.requireActivity(), "1.05 kg") != null);
        click(f.requireActivity(), "Proteína de guisante");
        ProductListViewPager pager = AppHost.next(ProductListViewPager.class);
        assertEquals(List.of("101", "102", "110"), pager.getIntent().getStringArrayListExtra(ProductListViewPager.DATA));
        // "Proteína de guisante" is the second row of the list ["101", "102", "110"], so the pager
        // opens at index 1 of the same ids.
        assertEquals(1, pager.getIntent().getIntExtra(ProductListViewPager.POSITION, -1));
    }

    /** After a rotation the list holds one list fragment and the product pager still has its page. */
    @Test
    public void listAndProductPagerSurviveARotation() {
        Intent l = new Intent(app, ProductListActivity.class).putExtra(ProductListActivity.ID, "10")
                .putExtra(ProductListActivity.NAME, "Proteínas").putExtra(ProductListActivity.TYPE, AggregationVM.TypeCatalog.CATEGORY);
        // recreate destroys the activity and builds it again from its saved state, as a rotation
        // does.
        ActivityController<ProductListActivity> list = Robolectric.buildActivity(ProductListActivity.class, l).setup().recreate();
        // Exactly one ProductListFragment proves recreation reused the restored fragment instead
        // of adding a second one.
        assertEquals(1, list.get().getSupportFragmentManager().getFragments().stream().filter(ProductListFragment.class::isInstance).count());
        Intent i = new Intent(app, ProductListViewPager.class).putExtra(ProductListViewPager.IDPRODUCT, "104");
        ProductListViewPager pager = Robolectric.buildActivity(ProductListViewPager.class, i).setup().recreate().get();
        // Opened on the single id "104", the restored pager must still hold one page.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** The product page shows the product and its delivery; buying adds a line to the cart and counts it. */
    @Test
    public void productPageAddsToTheCart() {
        Intent i = new Intent(app, ProductListViewPager.class).putExtra(ProductListViewPager.IDPRODUCT, "104");
        ProductListViewPager pager = Robolectric.buildActivity(ProductListViewPager.class, i).setup().get();
        View page = fragment(pager, ProductFragment.class).requireView();
        // Both views are filled only once the product has loaded, so the wait below checks both.
        TextView title = page.findViewById(R.id.tv_product_title), delivery = page.findViewById(R.id.tv_product_delivery);
        AppHost.waitFor("product", () -> title.getText().length() > 0 && delivery.getText().length() > 0);
        assertEquals("Shaker 700 Ml", title.getText().toString());
        // Each tap of the buy button adds to the cart: the count read from preferences goes from 0
        // to 1, then to 2 on the second tap.
        page.findViewById(R.id.layout_product_buy).performClick();
        AppHost.waitFor("cart", () -> prefs.getCartNumItems() == 1);
        page.findViewById(R.id.layout_product_buy).performClick();
        AppHost.waitFor("cart", () -> prefs.getCartNumItems() == 2);
    }

    /** Favourites need a user: signed out, the heart opens the sign-in, and once signed in the product is added. */
    @Test
    public void favouriteAsksToSignInFirst() {
        View page = page("104");
        // Signed out, the heart starts a sign-in screen for a result instead of adding the
        // favourite.
        page.findViewById(R.id.img_product_favourite).performClick();
        Activity pager = (Activity) page.getContext();
        // peek leaves the started intent queued, so AppHost.next can still hand over the
        // LoginActivity, and the same intent can be passed back below.
        Intent asked = shadowOf(pager).peekNextStartedActivityForResult().intent;
        AppHost.signIn(AppHost.next(LoginActivity.class), "eva@shop.example", "secret789");
        // Passing RESULT_OK back to the pager for that intent runs its result handling, which must
        // add the favourite now that a user is signed in.
        shadowOf(pager).receiveResult(asked, Activity.RESULT_OK, null);
        AppHost.waitFor("favourite", () -> prefs.getNumFavourites() > 0);
    }

    /** The section's categories; a parent unfolds, a leaf opens its list, "see brands" the brands, the field the search. */
    @Test
    public void catalogHubOpensListsBrandsAndSearch() {
        // The section goes in under the extra key "com.symerix.version2.catalog.menu.section"; it
        // is the section "1" stored in setup.
        Intent i = new Intent(app, com.symerix.version2.catalog.search.SearchActivity.class).putExtra("com.symerix.version2.catalog.menu.section", "1");
        Activity hub = Robolectric.buildActivity(com.symerix.version2.catalog.search.SearchActivity.class, i).setup().get();
        // "Accesorios" is a leaf category, so the tap opens its list with id "15".
        click(hub, "Accesorios");
        assertEquals("15", AppHost.next(ProductListActivity.class).getIntent().getStringExtra(ProductListActivity.ID));
        click(hub, app.getString(R.string.see_manufacturers));
        assertEquals("1", AppHost.next(ManufacturerActivity.class).getIntent().getStringExtra(ManufacturerActivity.SECTION_ID));
        // "Energía" is a parent, so the tap unfolds it in place: its subcategory "Geles" shows and
        // "Accesorios" is no longer shown.
        click(hub, "Energía");
        AppHost.waitFor("subcategories", () -> find(hub, "Geles") != null && find(hub, "Accesorios") == null);
        // The search field on the hub acts as a button that opens the search screen.
        hub.findViewById(R.id.et_tab_search).performClick();
        AppHost.next(SearchActivity.class);
    }

    /** The brands of the section's products; a brand opens all its products. */
    @Test
    public void brandListOpensABrandsProducts() {
        Intent i = new Intent(app, ManufacturerActivity.class).putExtra(ManufacturerActivity.SECTION_ID, "1")
                .putExtra(ManufacturerActivity.SECTION_NAME, "Nutrición deportiva");
        Activity brands = Robolectric.buildActivity(ManufacturerActivity.class, i).setup().get();
        // Opens the products of brand GreenLab.
        click(brands, "GreenLab");
        // Checked on the brand screen after the tap; "Vitaforma" must not be listed as a brand of
        // this section.
        assertNull(find(brands, "Vitaforma"));
        ProductListFragment f = fragment(AppHost.next(ProductListActivity.class), ProductListFragment.class);
        AppHost.waitFor("products", () -> !f.getData().isEmpty());
        // GreenLab's products in section "1" are "102" and "107".
        assertEquals(List.of("102", "107"), ids(f));
    }

    /** No hit gives suggestions, one opens its list; a submitted text (3+ characters) opens the results and joins the history. */
    @Test
    public void searchSuggestsSubmitsAndRemembers() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_tab_search);
        // Typing only once the session token is stored makes the first search run with a session.
        AppHost.waitFor("session", () -> !prefs.getToken().isEmpty());
        // "acmx" matches no product, so the screen shows suggestions such as "Acme Nutrition";
        // tapping one opens a list of type SUGGESTION.
        input.setText("acmx");
        click(search, "Acme Nutrition");
        ProductListActivity suggested = AppHost.next(ProductListActivity.class);
        assertEquals(AggregationVM.TypeCatalog.SUGGESTION, suggested.getIntent().getSerializableExtra(ProductListActivity.TYPE));
        // A two-character query submitted with the keyboard's search action starts nothing, since
        // submitting needs at least three characters.
        input.setText("wh");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Four characters pass that limit, so submitting opens the results list, here products
        // "101" and "110".
        input.setText("whey");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListFragment f = fragment(AppHost.next(ProductListActivity.class), ProductListFragment.class);
        AppHost.waitFor("results", () -> !f.getData().isEmpty());
        assertEquals(List.of("101", "110"), ids(f));
        // A fresh search screen must show both the submitted text and the suggestion taken, as its
        // history.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppHost.waitFor("history", () -> find(again, "whey") != null && find(again, "Acme Nutrition") != null);
    }

    /** The order chosen on the filter screen sorts the list (price, ascending), and the pager follows that order. */
    @Test
    public void listSortsByPrice() {
        ProductListFragment f = list(AggregationVM.TypeCatalog.CATEGORY, "10", "Proteínas");
        Activity a = f.requireActivity();
        // The filter text opens the filter screen, where the order and the filter are chosen.
        f.getFilterTextView().performClick();
        click(a, app.getString(R.string.filter_order_price));
        // The button label is the filter_results string formatted with the count "3", the number
        // of products that remain.
        click(a, app.getString(R.string.filter_results, "3"));
        // Sorted by ascending price, the list goes from ["101", "102", "110"] to ["102", "101",
        // "110"].
        AppHost.waitFor("sorted", () -> ids(f).equals(List.of("102", "101", "110")));
        click(a, "Proteína de guisante");
        ProductListViewPager pager = AppHost.next(ProductListViewPager.class);
        assertEquals(List.of("102", "101", "110"), pager.getIntent().getStringArrayListExtra(ProductListViewPager.DATA));
        // After sorting, "Proteína de guisante" is first, so the pager gets the sorted ids and
        // opens at index 0.
        assertEquals(0, pager.getIntent().getIntExtra(ProductListViewPager.POSITION, -1));
    }

    /** An aggregation's value narrows the list. */
    @Test
    public void filterByBrandNarrowsTheList() {
        ProductListFragment f = list(AggregationVM.TypeCatalog.CATEGORY, "10", "Proteínas");
        Activity a = f.requireActivity();
        f.getFilterTextView().performClick();
        // "Marcas" is the brand aggregation; choosing "Acme Nutrition" and confirming leaves two
        // products, which the results button shows as "2".
        click(a, "Marcas");
        click(a, "Acme Nutrition");
        click(a, app.getString(R.string.select_filter));
        click(a, app.getString(R.string.filter_results, "2"));
        // The list narrows from three products to the two of that brand.
        AppHost.waitFor("filtered", () -> ids(f).equals(List.of("101", "110")));
    }

    /** A flavour and a quantity go to the cart; a flavour out of stock offers the alert instead. */
    @Test
    public void attributeSelectionAddsTheChosenFlavour() {
        // Product "101" has flavours, so buying opens the attribute selection screen instead of
        // adding straight to the cart.
        page("101").findViewById(R.id.layout_product_buy).performClick();
        AttributeSelectionActivity choose = AppHost.next(AttributeSelectionActivity.class);
        AppHost.waitFor("flavours", () -> find(choose, "Vainilla") != null);
        ListView options = choose.findViewById(R.id.lv_att_options);
        // Picks the option at position 1 of the list of flavours.
        options.performItemClick(null, 1, 1);
        // "+" raises the quantity from 1 to 2, so adding leaves 2 items in the cart.
        click(choose, "+");
        choose.findViewById(R.id.tv_att_selection_add_to_cart).performClick();
        AppHost.waitFor("cart", () -> prefs.getCartNumItems() == 2);
        // The option at position 2 is out of stock, so picking it opens the "fragment_LetMeKnow"
        // alert instead of adding.
        options.performItemClick(null, 2, 2);
        AppHost.waitFor("alert", () -> choose.getSupportFragmentManager().findFragmentByTag("fragment_LetMeKnow") != null);
    }

    /** A screen recreated (turned) loads its flavours again and still adds to the cart. */
    @Test
    public void attributeSelectionOutlivesARecreation() throws Exception {
        // A product built from JSON with only an id and a name is enough for the screen to load
        // its flavours by id.
        SimpleProduct whey = SimpleProduct.generateSimpleProduct(new JSONObject().put("product_id", "101").put("product_name", "Whey Protein 1 kg"));
        Intent i = new Intent(app, AttributeSelectionActivity.class).putExtra("product", whey);
        // Recreated right after setup, the screen must load its flavours again from the product in
        // its intent.
        AttributeSelectionActivity choose = Robolectric.buildActivity(AttributeSelectionActivity.class, i).setup().recreate().get();
        AppHost.waitFor("flavours", () -> find(choose, "Vainilla") != null);
        ((ListView) choose.findViewById(R.id.lv_att_options)).performItemClick(null, 1, 1);
        choose.findViewById(R.id.tv_att_selection_add_to_cart).performClick();
        AppHost.waitFor("cart", () -> prefs.getCartNumItems() == 1);
    }

    /** From the gifts screen a gift is chosen and paid with points; the screen returns to the gifts. */
    @Test
    public void giftChosenWithPoints() throws Exception {
        // Paying with points needs a signed-in user, so the test signs in before opening the
        // screen.
        AppHost.signIn("eva@shop.example", "secret789");
        SimpleProduct gift = SimpleProduct.generateSimpleProduct(new JSONObject().put("product_id", "104").put("product_name", "Shaker 700 ml"));
        // The extras mark the product as a gift paid with points, offered for "300" points.
        Intent i = new Intent(app, AttributeSelectionActivity.class).putExtra("product", gift)
                .putExtra("is_from_gifts", true).putExtra("use_points", true).putExtra("points", "300");
        AttributeSelectionActivity choose = Robolectric.buildActivity(AttributeSelectionActivity.class, i).setup().get();
        AppHost.waitFor("options", () -> find(choose, "Negro") != null);
        // The gift is added without picking an option first.
        choose.findViewById(R.id.tv_att_selection_add_to_cart).performClick();
        AppHost.waitFor("returned", choose::isFinishing);
        // Choosing the gift ends the screen with RESULT_OK, which returns the caller to the gifts.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    /** Buying a product out of stock asks for the alert; name and e-mail register it, a missing name is refused. */
    @Test
    public void backInStockAlertRegistersTheEmail() {
        // Product "106" is out of stock, so buying opens the back-in-stock dialog.
        View page = page("106");
        FragmentActivity pager = (FragmentActivity) page.getContext();
        // The first pass sends an empty name and the second "Eva"; the dialog is dismissed both
        // times, so each pass opens it again with the buy button.
        for (String name : new String[]{"", "Eva"}) {
            page.findViewById(R.id.layout_product_buy).performClick();
            AppHost.waitFor("dialog", () -> pager.getSupportFragmentManager().findFragmentByTag("fragment_LetMeKnow") != null);
            View dialog = pager.getSupportFragmentManager().findFragmentByTag("fragment_LetMeKnow").requireView();
            ((CheckBox) dialog.findViewById(R.id.cb_lmk_email)).setChecked(true);
            ((EditText) dialog.findViewById(R.id.et_dialog_lmk_mail)).setText("eva@mail.example");
            ((EditText) dialog.findViewById(R.id.et_dialog_lmk_name)).setText(name);
            dialog.findViewById(R.id.tv_dialog_lmk_ok).performClick();
            AppHost.waitFor("answer", () -> pager.getSupportFragmentManager().findFragmentByTag("fragment_LetMeKnow") == null);
            // An empty name is refused with the let_me_know_name_empty toast.
            if (name.isEmpty()) assertEquals(app.getString(R.string.let_me_know_name_empty), ShadowToast.getTextOfLatestToast());
        }
        // The last toast confirms the alert for the entered e-mail.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Te avisaremos en eva@mail.example"));
    }

    /** The nutrition tab loads the product's facts; the reviews button lists its reviews. */
    @Test
    public void productNutritionAndReviews() {
        View page = page("101");
        // The nutrition tab loads a page into the product's WebView; its URL must end with the
        // nutrition facts path for product "101".
        page.findViewById(R.id.tv_tab_product_nutritional_info).performClick();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView_product_description)).getLastLoadedUrl().endsWith("wsproduct/nutritionfacts?product_id=101"));
        page.findViewById(R.id.tv_show_reviews).performClick();
        ProductReviewsActivity reviews = AppHost.next(ProductReviewsActivity.class);
        // Both reviews of the product must show on the reviews screen.
        AppHost.waitFor("reviews", () -> find(reviews, "Muy buen sabor") != null && find(reviews, "Correcta, algo dulce.") != null);
    }

    /** A bought product asks for a review; it needs the terms accepted, is stored and shows in the product's reviews. */
    @Test
    public void writtenReviewShowsInTheReviews() {
        // Product "103" counts as bought by this user, so opening its page offers a review in a
        // "fragment_ReviewProductDialog" dialog.
        AppHost.signIn("eva@shop.example", "secret789");
        FragmentActivity pager = (FragmentActivity) page("103").getContext();
        AppHost.waitFor("asked", () -> pager.getSupportFragmentManager().findFragmentByTag("fragment_ReviewProductDialog") != null);
        pager.getSupportFragmentManager().findFragmentByTag("fragment_ReviewProductDialog").requireView().findViewById(R.id.tv_dialog_review_ok).performClick();
        ReviewProductActivity write = AppHost.next(ReviewProductActivity.class);
        ((EditText) write.findViewById(R.id.et_review_comment)).setText("Me sienta muy bien.");
        // Sending before the terms box is ticked is refused with the customer_reviews_error_terms
        // toast.
        write.findViewById(R.id.tv_set_product_review).performClick();
        assertEquals(app.getString(R.string.customer_reviews_error_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) write.findViewById(R.id.cb_product_review_terms)).setChecked(true);
        write.findViewById(R.id.tv_set_product_review).performClick();
        // With the terms accepted the review is sent, and a confirmation dialog shows once it has
        // been stored.
        AppHost.waitFor("sent", () -> write.getSupportFragmentManager().findFragmentByTag("fragment_ProductReviewedOkDialog") != null);
        ((ProductReviewedOkDialog) write.getSupportFragmentManager().findFragmentByTag("fragment_ProductReviewedOkDialog"))
                .requireView().findViewById(R.id.tv_dialog_reviewed_ok_accept).performClick();
        // Accepting the confirmation closes the review screen.
        assertTrue(write.isFinishing());
        // A fresh reviews screen for "103" must list the new comment, which shows the review was
        // stored.
        Activity reviews = Robolectric.buildActivity(ProductReviewsActivity.class, new Intent(app, ProductReviewsActivity.class).putExtra("product_id", "103")).setup().get();
        AppHost.waitFor("review", () -> find(reviews, "Me sienta muy bien.") != null);
    }

    /** "Last seen" in the search screen's shared menu lists the products viewed, newest first (the first page opens the session). */
    @Test
    public void lastSeenListsViewedProductsNewestFirst() throws InterruptedException {
        // The first product page opens the session for the pages that follow.
        page("104");
        // the first page's other answers, asked before there was a session, settle the session token
        Thread.sleep(500);
        AppHost.waitFor("those answers", () -> true);
        // Viewed after "104", first "103" then "107", so "107" is the newest.
        page("103");
        page("107");
        // Built with no intent extras; only its shared menu is used here.
        Activity hub = Robolectric.buildActivity(com.symerix.version2.catalog.search.SearchActivity.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.action_last_seen);
        LastSeenActivity seen = AppHost.next(LastSeenActivity.class);
        AppHost.waitFor("products", () -> find(seen, "Vitamina") != null);
        // A smaller row index means shown higher in the list: "Vitamina" must come before "Gel
        // energ".
        assertTrue(row(find(seen, "Vitamina")) < row(find(seen, "Gel energ")));
    }

    /** A cheaper price seen elsewhere is reported; without a price the server refuses it. */
    @Test
    public void bestPriceReportIsSent() throws Exception {
        SimpleProduct product = SimpleProduct.generateSimpleProduct(new JSONObject().put("product_id", "101").put("product_name", "Whey Protein 1 kg"));
        // The product's JSON has only an id and a name; the screen also needs an "icon" extra.
        Intent i = new Intent(app, BestPriceActivity.class).putExtra("product", product).putExtra("icon", "");
        BestPriceActivity report = Robolectric.buildActivity(BestPriceActivity.class, i).setup().get();
        ((EditText) report.findViewById(R.id.et_best_price_email)).setText("eva@mail.example");
        ((EditText) report.findViewById(R.id.et_best_price_url)).setText("https://other.example/whey");
        ((EditText) report.findViewById(R.id.et_best_price_units)).setText("1");
        // Sending without a price found is refused with the "Revisa el email y el precio
        // encontrado" toast.
        report.findViewById(R.id.tv_best_price_send).performClick();
        AppHost.waitFor("refused", () -> "Revisa el email y el precio encontrado".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) report.findViewById(R.id.et_best_price_price)).setText("21.50");
        // With the price "21.50" added the report is sent, and the toast names the product.
        report.findViewById(R.id.tv_best_price_send).performClick();
        AppHost.waitFor("sent", () -> ShadowToast.getTextOfLatestToast().startsWith("Hemos recibido tu solicitud sobre Whey"));
    }

    /** Products picked in the search's compare mode show side by side; a third one asks which to replace; one is removed; a name opens its page. */
    @Test
    public void comparatorComparesAndRemoves() {
        ComparatorActivity compare = Robolectric.buildActivity(ComparatorActivity.class).setup().get();
        // Each pair is a search query and the start of the name that must show in its slot; "whey"
        // fills the first slot and "multivit" the second.
        for (String[] slot : new String[][]{{"whey", "Whey Protein"}, {"multivit", "Multivitam"}}) {
            compare.findViewById(slot[0].equals("whey") ? R.id.layout_product1_load : R.id.layout_product2_load).performClick();
            // The slot's button starts the search for a result; the intent is kept so the result
            // can be passed back below.
            Intent asked = shadowOf(compare).peekNextStartedActivityForResult().intent;
            SearchActivity search = AppHost.next(SearchActivity.class);
            // In compare mode the search screen shows the comparator_search_title subtitle.
            assertEquals(app.getString(R.string.comparator_search_title), search.getSupportActionBar().getSubtitle());
            AppHost.waitFor("session", () -> !prefs.getToken().isEmpty());
            ((EditText) search.findViewById(R.id.et_tab_search)).setText(slot[0]);
            ListView hits = search.findViewById(R.id.lv_simple_products);
            AppHost.waitFor("hits", () -> hits.getCount() > 0);
            // Picking the first hit registers the product for comparison and closes the search
            // screen.
            hits.performItemClick(null, 0, 0);
            AppHost.waitFor("registered", search::isFinishing);
            // Passing the search's result code and intent back to the comparator makes it show the
            // product in its slot.
            shadowOf(compare).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            AppHost.waitFor(slot[1], () -> find(compare, slot[1]) != null);
        }
        // "120 kcal" is a nutrition fact shown once both products are loaded; it belongs to the
        // product in the first slot.
        AppHost.waitFor("facts", () -> find(compare, "120 kcal") != null);
        // Registering a third product, "107", while both slots are taken opens a dialog that
        // offers which one to replace.
        ProductRegistratorSingleton.getInstance().registerProduct(compare, "107", null);
        AppHost.waitFor("full", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_change_1) != null);
        // Cancelling keeps both slots as they are.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        // Closing the first slot shows its load button again and leaves one registered product.
        compare.findViewById(R.id.layout_close_product1).performClick();
        AppHost.waitFor("removed", () -> compare.findViewById(R.id.layout_product1_load).getVisibility() == View.VISIBLE);
        assertEquals(1, ProductRegistratorSingleton.getInstance().getNumberOfProducts());
        // Its nutrition facts leave with it.
        assertNull(find(compare, "120 kcal"));
        // The second slot holds the "multivit" hit, product "105", and tapping its name opens that
        // product's page.
        compare.findViewById(R.id.tv_comparison_product_2).performClick();
        assertEquals("105", AppHost.next(ProductActivity.class).getIntent().getStringExtra("id_product"));
    }

    /** Scrolling to the end of the list loads its next page (two products a page here). */
    @Test
    public void listLoadsTheNextPageOnScroll() {
        // With two products a page, category "10" loads "101" and "102" first.
        AppHost.SHOP.data().addProperty("page_size", 2);
        ProductListFragment f = list(AggregationVM.TypeCatalog.CATEGORY, "10", "Proteínas");
        assertEquals(List.of("101", "102"), ids(f));
        // A grid only 100 pixels high shows the end of the first page, so scrolling by 50 reaches
        // it and asks for the next page.
        f.getGrid().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        f.getGrid().layout(0, 0, 480, 100);
        f.getGrid().scrollBy(0, 50);
        // The second page appends "110" after the first two.
        AppHost.waitFor("page 2", () -> ids(f).equals(List.of("101", "102", "110")));
    }

    /** The reviews' next page loads once the end of the list shows (one review a page here). */
    @Test
    public void reviewsLoadTheNextPage() {
        // With one review a page, both reviews show only once the second page has loaded; find's
        // 4000-pixel layout makes the end of the list show.
        AppHost.SHOP.data().addProperty("review_page_size", 1);
        Activity reviews = Robolectric.buildActivity(ProductReviewsActivity.class, new Intent(app, ProductReviewsActivity.class).putExtra("product_id", "101")).setup().get();
        AppHost.waitFor("page 2", () -> find(reviews, "Muy buen sabor") != null && find(reviews, "Correcta, algo dulce.") != null);
    }
}
