/*
 * Robolectric tests of the catalog screens that predate the new shell: categories, ingredients,
 * featured and campaign lists, the product filter and its option screens, geozone and section
 * choice, the guide and the ingredient wiki. Screens are opened with AppHost.start, rows are
 * chosen with AppHost.tap, and follow-on screens are caught with AppHost.next or read from the
 * shadow's started-activity queue. list waits until an adapter view has enough rows, since answers
 * arrive asynchronously. Filter option screens hand their choices back through a result that the
 * test delivers with receiveResult, after okShown confirms the option screen has received a filter
 * answer.
 */
package com.symerix;

import static com.symerix.AppHost.prefs;
import static com.symerix.AppHost.start;
import static com.symerix.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import com.symerix.catalog.CatalogActivity;
import com.symerix.catalog.SubCategoriesActivity;
import com.symerix.catalog.filters.ProductsFilterActivity;
import com.symerix.catalog.filters.advanced.FilterSelectionsActivity;
import com.symerix.catalog.filters.advanced.FilterWordsActivity;
import com.symerix.catalog.products.product.ProductActivity;
import com.symerix.cms.CampaignProductsActivity;
import com.symerix.cms.FeaturedProductsActivity;
import com.symerix.cms.TopProductsActivity;
import com.symerix.config.ApiConfig;
import com.symerix.geozones.GeozoneByAddressDialog;
import com.symerix.geozones.GeozonesActivity;
import com.symerix.account.ntaddresses.NTAddressesActivity;
import com.symerix.guide.GuideActivity;
import com.symerix.guide.GuideDetailsActivity;
import com.symerix.sections.SectionsActivity;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.wiki.WikiIngredientActivity;
import com.symerix.wiki.WikiIngredientsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OlderCatalogTest {

    /** The visible list with this id once it holds at least n rows. */
    private static AdapterView<?> list(Activity a, int id, int n) {
        // The view is looked up afresh on each poll because it may not exist until the screen sets
        // its content; the count is a minimum, so callers needing an exact number assert it
        // separately.
        AppHost.waitFor("list of " + n, () -> a.findViewById(id) != null && ((AdapterView<?>) a.findViewById(id)).getAdapter() != null
                && ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount() >= n);
        return a.findViewById(id);
    }

    /** The option screens show OK once a filter answer is in. */
    private static boolean okShown(Activity a) {
        // Reads the OK action from the app_bar toolbar's own menu; a missing item counts as not
        // shown.
        android.view.MenuItem ok = ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_ok);
        return ok != null && ok.isVisible();
    }

    @Test
    public void catalogBrowsesCategoriesDownToAProductList() {
        // Tab 0 of section 1 lists the section's categories.
        CatalogActivity catalog = start(CatalogActivity.class, new Intent().putExtra("index", 0)
                .putExtra("com.symerix.version2.home.HomeFragment.idSection", "1")
                .putExtra("com.symerix.version2.home.HomeFragment.nameSection", "Nutrición deportiva"));
        AdapterView<?> cats = list(catalog, R.id.lv_categories, 3);
        assertEquals(3, cats.getAdapter().getCount());
        tap(cats, 0);
        SubCategoriesActivity sub = AppHost.next(SubCategoriesActivity.class);
        AdapterView<?> subs = list(sub, R.id.lv_categories, 3);
        // The second subcategory opens the product list for id 11 and the first for id 10, so each
        // row passes its own id and not a fixed one.
        tap(subs, 1);
        Intent products = shadowOf(sub).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("11", products.getStringExtra("com.symerix.version2.productList.id"));
        tap(subs, 0);
        assertEquals("10", shadowOf(sub).getNextStartedActivity().getStringExtra("com.symerix.version2.productList.id"));
    }

    @Test
    public void ingredientsTabIsAnAlphabeticalIndex() {
        CatalogActivity catalog = start(CatalogActivity.class, new Intent().putExtra("index", 2)
                .putExtra("com.symerix.version2.home.HomeFragment.idSection", "1"));
        AdapterView<?> ings = list(catalog, R.id.lv_ingredients, 5);
        assertEquals("Aceite de pescado", ((com.symerix.catalog.Ingredient) ings.getAdapter().getItem(0)).getName());
        // The adapter works as a SectionIndexer: section 3 starts at row 1, so the list is grouped
        // by sections in name order and row 0 belongs to an earlier one.
        assertEquals(1, ((android.widget.SectionIndexer) ings.getAdapter()).getPositionForSection(3));
        tap(ings, 1);
        // Tapping an ingredient opens the product list for that ingredient's id, here 3.
        assertEquals("3", shadowOf(catalog).getNextStartedActivity().getStringExtra("com.symerix.version2.productList.id"));
    }

    @Test
    public void featuredTabsFillAndOpenProducts() {
        // The intent carries only the tab index, so the section is stored in preferences before
        // the screen starts.
        prefs().saveSectionId("1");
        FeaturedProductsActivity featured = start(FeaturedProductsActivity.class, new Intent().putExtra("index", 0));
        AdapterView<?> recommended = list(featured, R.id.lv_cms_products, 1);
        tap(recommended, 0);
        Intent product = shadowOf(featured).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // Products opened from the recommended tab are tagged with list_source recommended_list.
        assertEquals("recommended_list", product.getStringExtra("list_source"));
        // Tab 1 lists categories; tapping one opens the top products of that category, three here.
        featured = start(FeaturedProductsActivity.class, new Intent().putExtra("index", 1));
        tap(list(featured, R.id.lv_categories, 3), 0);
        TopProductsActivity top = AppHost.next(TopProductsActivity.class);
        assertEquals(3, list(top, R.id.lv_cms_products, 3).getAdapter().getCount());
    }

    @Test
    public void campaignListsItsProducts() {
        CampaignProductsActivity campaign = start(CampaignProductsActivity.class,
                new Intent().putExtra("id_campaign", "VERANO").putExtra("name_campaign", "Verano activo"));
        assertEquals("101", ((com.symerix.catalog.products.SimpleProduct) list(campaign, R.id.lv_cms_products, 1).getAdapter().getItem(0)).getId());
    }

    private static ProductsFilterActivity proteins() {
        // Opens the filter for category 10, which shows three products before any narrowing; the
        // tests below each start from this state.
        ProductsFilterActivity filter = start(ProductsFilterActivity.class, new Intent().putExtra("filter_type", ApiConfig.API_FILTER_CATEGORY)
                .putExtra("filter_id", "10").putExtra("filter_name", "Proteínas"));
        assertEquals(3, list(filter, R.id.lv_simple_products, 3).getAdapter().getCount());
        return filter;
    }

    @Test
    public void brandFilterNarrowsACategoryList() {
        ProductsFilterActivity filter = proteins();
        AdapterView<?> brands = list(filter, R.id.lv_simple_filter, 2);
        // Choosing the second brand reloads the list down to one product, whose id is 102.
        tap(brands, 1);
        AppHost.waitFor("narrowed", () -> ((AdapterView<?>) filter.findViewById(R.id.lv_simple_products)).getAdapter().getCount() == 1);
        tap(filter.findViewById(R.id.lv_simple_products), 0);
        assertEquals("102", shadowOf(filter).getNextStartedActivity().getStringExtra("id_product"));
    }

    @Test
    public void priceCapNarrowsTheList() {
        ProductsFilterActivity filter = proteins();
        android.widget.SeekBar price = filter.findViewById(R.id.seek_adv_filter_price);
        // The seek bar listener is driven directly: a user change to progress 5 followed by the
        // end of tracking, the step at which the screen asks for the narrowed list.
        shadowOf(price).getOnSeekBarChangeListener().onProgressChanged(price, 5, true);
        shadowOf(price).getOnSeekBarChangeListener().onStopTrackingTouch(price);
        AppHost.waitFor("narrowed", () -> ((AdapterView<?>) filter.findViewById(R.id.lv_simple_products)).getAdapter().getCount() == 1);
    }

    @Test
    public void formatSelectionsComeBackNarrowed() {
        ProductsFilterActivity filter = proteins();
        filter.findViewById(R.id.layout_adv_filter_format).performClick();
        FilterSelectionsActivity formats = AppHost.next(FilterSelectionsActivity.class);
        AdapterView<?> options = list(formats, R.id.lv_filter_options, 2);
        tap(options, 0);
        // The option screen shows OK only after its filter answer is in; pressing back before that
        // would return without the narrowed result.
        AppHost.waitFor("filtered", () -> okShown(formats));
        formats.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(formats).getResultCode());
        // receiveResult hands the option screen's result to the filter screen as if it had come
        // back from startActivityForResult; the list is narrowed right away, with no wait.
        shadowOf(filter).receiveResult(formats.getIntent(), Activity.RESULT_OK, shadowOf(formats).getResultIntent());
        assertEquals(1, ((AdapterView<?>) filter.findViewById(R.id.lv_simple_products)).getAdapter().getCount());
    }

    @Test
    public void formatSelectionsOutliveARecreation() {
        ProductsFilterActivity filter = proteins();
        filter.findViewById(R.id.layout_adv_filter_format).performClick();
        // The option screen is built from the intent the filter screen actually started, so it
        // gets the same extras.
        ActivityController<FilterSelectionsActivity> screen = Robolectric.buildActivity(FilterSelectionsActivity.class,
                shadowOf(filter).getNextStartedActivity()).setup();
        tap(list(screen.get(), R.id.lv_filter_options, 2), 0);
        AppHost.waitFor("filtered", () -> okShown(screen.get()));
        // recreate mimics a configuration change; the chosen format must still be returned after
        // it.
        FilterSelectionsActivity formats = screen.recreate().get();
        list(formats, R.id.lv_filter_options, 2);
        formats.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(formats).getResultCode());
        shadowOf(filter).receiveResult(formats.getIntent(), Activity.RESULT_OK, shadowOf(formats).getResultIntent());
        assertEquals(1, ((AdapterView<?>) filter.findViewById(R.id.lv_simple_products)).getAdapter().getCount());
    }

    @Test
    public void ingredientWordsAreSearchedAsTyped() {
        ProductsFilterActivity filter = proteins();
        filter.findViewById(R.id.layout_adv_filter_ing_included).performClick();
        FilterWordsActivity words = AppHost.next(FilterWordsActivity.class);
        EditText search = words.findViewById(R.id.et_search_ingredient);
        // A single letter does not search, so the result list stays hidden; the longer text
        // triggers a search with at least one hit.
        search.setText("p");
        assertEquals(View.GONE, words.findViewById(R.id.lv_filter_ingredients_search_result).getVisibility());
        search.setText("proteína de s");
        AdapterView<?> hits = list(words, R.id.lv_filter_ingredients_search_result, 1);
        assertEquals("Proteína de suero", String.valueOf(hits.getAdapter().getItem(0)));
        tap(hits, 0);
        AppHost.waitFor("filtered", () -> okShown(words));
        words.onBackPressed();
        shadowOf(filter).receiveResult(words.getIntent(), Activity.RESULT_OK, shadowOf(words).getResultIntent());
        // Including the chosen ingredient leaves two of the three products.
        assertEquals(2, ((AdapterView<?>) filter.findViewById(R.id.lv_simple_products)).getAdapter().getCount());
    }

    @Test
    public void geozoneChoiceReachesTheShell() {
        GeozonesActivity geozones = start(GeozonesActivity.class, new Intent());
        AdapterView<?> zones = list(geozones, R.id.lv_geozones, 2);
        // AppHost.geozoneRow finds the row of geozone 7 so the test does not depend on row order.
        tap(zones, AppHost.geozoneRow(zones, "7"));
        AppHost.next(MainBottomNavigation.class);
        // Choosing a zone stores its id and clears the first-use flag before the shell opens.
        assertEquals("7", prefs().getGeozoneId());
        assertFalse(prefs().isFirstUse());
    }

    @Test
    public void sectionChoiceReachesTheShell() {
        SectionsActivity sections = start(SectionsActivity.class, new Intent());
        // Row 1 is the section with id 2; both its id and name are stored.
        tap(list(sections, R.id.lv_sections, 2), 1);
        AppHost.next(MainBottomNavigation.class);
        assertEquals("2", prefs().getSectionId());
        assertEquals("Salud y bienestar", prefs().getSectionName());
    }

    @Test
    public void geozoneByAddressOpensTheAddresses() {
        GeozonesActivity host = start(GeozonesActivity.class, new Intent());
        GeozoneByAddressDialog dialog = new GeozoneByAddressDialog();
        dialog.show(host.getSupportFragmentManager(), "gz");
        // The dialog's view exists only after the fragment transaction runs, hence the wait before
        // its button is used.
        AppHost.waitFor("dialog", () -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.tv_geozone_by_address_ok).performClick();
        assertEquals(NTAddressesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideTopicOpensItsPage() {
        GuideActivity guide = start(GuideActivity.class, new Intent());
        // The guide lists seven topics; the third one opens the payment methods page under the
        // statics URL with an es/ path.
        AdapterView<?> topics = list(guide, R.id.lv_guide, 7);
        tap(topics, 2);
        GuideDetailsActivity details = AppHost.next(GuideDetailsActivity.class);
        AppHost.waitFor("page", () -> (ApiConfig.API_URL_STATICS + "es/payment-methods")
                .equals(shadowOf((WebView) details.findViewById(R.id.webView_guide)).getLastLoadedUrl()));
    }

    @Test
    public void wikiListOpensAnIngredientPage() {
        WikiIngredientsActivity wiki = start(WikiIngredientsActivity.class, new Intent());
        AdapterView<?> ings = list(wiki, R.id.lv_wiki_ingredients, 4);
        tap(ings, 0);
        WikiIngredientActivity page = AppHost.next(WikiIngredientActivity.class);
        // The wiki page takes its title from the tapped entry and loads the ingredient's page
        // under BASE_URL.
        assertEquals("Cafeína", page.getSupportActionBar().getTitle());
        assertEquals(ApiConfig.BASE_URL + "/wiki/cafeina", shadowOf((WebView) page.findViewById(R.id.webView_wiki)).getLastLoadedUrl());
    }

    @Test
    public void sampleOpens() {
        assertFalse(Robolectric.buildActivity(SampleActivity.class).setup().get().isFinishing());
    }
}
