/*
 * Robolectric tests drive the company section: the account menu entry, the company info list, the
 * static web viewer, the contact screen with call, chat, call-back and tickets, the shop finder by
 * region and by device location, per-shop product availability, and a privacy notice web view.
 * Each test starts an activity, clicks or taps its views, then checks what was launched. The
 * shadow application hands back started intents one at a time in launch order, so each check has
 * to follow its click in the same sequence. Signing in through AppHost and the saved prefs change
 * which rows and screens appear.
 */
package com.symerix;

import static com.symerix.AppHost.prefs;
import static com.symerix.AppHost.start;
import static com.symerix.AppHost.str;
import static com.symerix.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.symerix.account.AccountEnterpriseActivity;
import com.symerix.account.ZopimChatActivityOwner;
import com.symerix.company.CompanyActivity;
import com.symerix.company.contact.ContactActivity;
import com.symerix.company.contact.WeCallActivity;
import com.symerix.company.shops.Shop;
import com.symerix.company.shops.ShopActivity;
import com.symerix.company.shops.ShopAvailabilityActivity;
import com.symerix.company.shops.ShopListActivity;
import com.symerix.company.shops.ShopSearchActivity;
import com.symerix.company.shops.ShopsMapActivity;
import com.symerix.config.ApiConfig;
import com.symerix.staticweb.StaticWebActivity;
import com.symerix.staticweb.StaticWebURL;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.advice.AdviceActivity;
import com.symerix.volley.VolleySingleton;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /**
     * Takes the next started intent off the shadow application's queue and fails unless it targets
     * cls. When nothing was started, i is null and the test fails on the dereference.
     */
    private static Intent started(Class<?> cls) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Resolves the string resource first, so AppHost.toast receives text rather than a resource
     * id.
     */
    private static void toast(int text) {
        AppHost.toast(str(text));
    }

    /**
     * Waits until the view exists, has an adapter and that adapter holds at least n items. n is a
     * minimum, so callers that need an exact size assert the count themselves.
     */
    private static AdapterView<?> list(Activity a, int id, int n) {
        AppHost.waitFor("list of " + n, () -> a.findViewById(id) != null && ((AdapterView<?>) a.findViewById(id)).getAdapter() != null
                && ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount() >= n);
        return a.findViewById(id);
    }

    @Test
    public void companyMenuFromTheAccountTab() throws Exception {
        AppHost.signIn("ana@shop.example", "secret123");
        prefs().saveFirstUse(false);
        MainBottomNavigation shell = Robolectric.buildActivity(MainBottomNavigation.class).setup().get();
        shell.findViewById(R.id.navigation_account).performClick();
        AppHost.waitFor("account options", () -> shell.findViewById(R.id.lv_account_options) != null);
        RecyclerView options = shell.findViewById(R.id.lv_account_options);
        // Scrolling binds the row at position 8. findViewHolderForAdapterPosition returns null for
        // rows that are not laid out, which is why the next line waits for it.
        options.scrollToPosition(8);
        AppHost.waitFor("company option", () -> options.findViewHolderForAdapterPosition(8) != null);
        options.findViewHolderForAdapterPosition(8).itemView.performClick();
        AccountEnterpriseActivity company = AppHost.next(AccountEnterpriseActivity.class);
        // The enterprise screen must list at least two options: position 0 opens contact and
        // position 1 opens the company page.
        AdapterView<?> items = list(company, R.id.lv_account_options, 2);
        tap(items, 0);
        started(ContactActivity.class);
        tap(items, 1);
        started(CompanyActivity.class);
    }

    @Test
    public void companyPagesOpenInTheWebViewer() {
        CompanyActivity company = start(CompanyActivity.class, new Intent());
        // With default prefs the company list has exactly three entries.
        assertEquals(3, list(company, R.id.lv_company, 3).getAdapter().getCount());
        // This taps position 2 of the help list, not the company list, and it leads to the Spanish
        // privacy page.
        tap(company.findViewById(R.id.lv_help), 2);
        Intent page = started(StaticWebActivity.class);
        assertEquals(ApiConfig.API_URL_STATICS + "es/privacidad", page.getStringExtra("url"));
        StaticWebActivity web = Robolectric.buildActivity(StaticWebActivity.class, page).setup().get();
        // The viewer loads exactly the url extra and uses the title extra as its action bar title.
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView_static)).getLastLoadedUrl());
        assertEquals(page.getStringExtra("title"), web.getSupportActionBar().getTitle());
        // After the country id is set to 240, a freshly started company screen shows four entries
        // instead of three.
        prefs().saveCountryId("240");
        assertEquals(4, list(start(CompanyActivity.class, new Intent()), R.id.lv_company, 4).getAdapter().getCount());
    }

    @Test
    public void staticPagesFollowTheLanguage() {
        // The how-to-buy path takes the language as a prefix ("pt/how-to-buy"), while the news
        // path on the next line ignores the language.
        assertEquals(ApiConfig.API_URL_STATICS + "pt/how-to-buy", StaticWebURL.getURL(StaticWebURL.TYPE_HOW_TO_BUY, "pt"));
        assertEquals(ApiConfig.API_URL_STATICS + "v1/wsnews/news/", StaticWebURL.getURL(StaticWebURL.TYPE_NEWS, "pt"));
    }

    @Test
    public void contactCallsChatsAndCallsBack() {
        ContactActivity contact = start(ContactActivity.class, new Intent());
        // The test does not sign in here, so the ticket row is hidden. The signed-in test below
        // shows and clicks it.
        assertEquals(View.GONE, contact.findViewById(R.id.layout_contact_ticket).getVisibility());
        contact.findViewById(R.id.layout_contact_telephone).performClick();
        // Without CALL_PHONE, the first tap only requests the permission and starts no activity,
        // so the queue stays empty until the second tap.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.layout_contact_telephone).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is "tel:" followed by the nt_telephone string resource.
        assertEquals(Uri.parse("tel:" + contact.getString(R.string.nt_telephone)), call.getData());
        contact.findViewById(R.id.layout_contact_chat).performClick();
        started(ZopimChatActivityOwner.class);
        contact.findViewById(R.id.layout_contact_we_call).performClick();
        started(WeCallActivity.class);
    }

    @Test
    public void signedInContactOpensTickets() throws Exception {
        AppHost.signIn("ana@shop.example", "secret123");
        ContactActivity contact = start(ContactActivity.class, new Intent());
        contact.findViewById(R.id.layout_contact_ticket).performClick();
        AppHost.next(RequestListActivity.class);
    }

    @Test
    public void callBackNeedsNameAndTerms() {
        // Validation runs in order: name first, then terms. Each failed submit leaves a different
        // toast.
        WeCallActivity call = start(WeCallActivity.class, new Intent());
        ((EditText) call.findViewById(R.id.et_we_call_name)).setText("");
        call.findViewById(R.id.b_we_call_ok).performClick();
        toast(R.string.contact_we_call_error_name);
        ((EditText) call.findViewById(R.id.et_we_call_name)).setText("Luis");
        ((EditText) call.findViewById(R.id.et_we_call_tlf)).setText("600 111 222");
        call.findViewById(R.id.b_we_call_ok).performClick();
        toast(R.string.contact_we_call_error_terms);
        // The terms link opens the privacy page for "es", the same URL that StaticWebURL builds.
        call.findViewById(R.id.tv_we_call_terms).performClick();
        assertEquals(StaticWebURL.getURL(StaticWebURL.TYPE_PRIVACY, "es"), started(StaticWebActivity.class).getStringExtra("url"));
        ((android.widget.CheckBox) call.findViewById(R.id.cb_we_call_terms)).setChecked(true);
        // Once the terms are accepted, the submit shows the sent toast and finishes the activity.
        // The entered name is then stored as the user display name.
        call.findViewById(R.id.b_we_call_ok).performClick();
        toast(R.string.contact_we_call_sent);
        assertTrue(call.isFinishing());
        assertEquals("Luis", prefs().getUserDisplayName());
    }

    @Test
    public void shopFinderByRegionToProductsInAShop() {
        ShopSearchActivity search = start(ShopSearchActivity.class, new Intent());
        // The region block only becomes visible once the regions have arrived, so the spinner is
        // read after that.
        AppHost.waitFor("regions", () -> search.findViewById(R.id.layout_shop_search_multiple_region).getVisibility() == View.VISIBLE);
        android.widget.Spinner regions = search.findViewById(R.id.spinner_shops_region);
        AppHost.waitFor("region list", () -> regions.getAdapter() != null);
        regions.setSelection(0);
        // The condition is already true, so this step does not wait on any view state.
        AppHost.waitFor("picked", () -> true);
        search.findViewById(R.id.tv_shop_search_region).performClick();
        ShopListActivity list = AppHost.next(ShopListActivity.class);
        AdapterView<?> shops = list(list, R.id.lv_shop_list, 1);
        // The map menu item starts ShopsMapActivity. Building it from that same intent checks that
        // the map screen can set itself up from what the list passes.
        shadowOf(list).clickMenuItem(R.id.action_map);
        Robolectric.buildActivity(ShopsMapActivity.class, started(ShopsMapActivity.class)).setup();
        tap(shops, 0);
        ShopActivity shop = AppHost.next(ShopActivity.class);
        // The permission is granted before the tap, so the phone click goes straight to
        // ACTION_CALL, with no permission request as in the contact test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shop.findViewById(R.id.tv_shop_telephone).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shop.findViewById(R.id.tv_shop_navigate).performClick();
        // The navigate action launches a google.navigation URI built from the shop.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().startsWith("google.navigation:q="));
        shop.findViewById(R.id.tv_shop_search_product).performClick();
        ShopAvailabilityActivity products = AppHost.next(ShopAvailabilityActivity.class);
        // The shop's product list must end with exactly four items.
        assertEquals(4, list(products, R.id.lv_simple_products, 1).getAdapter().getCount());
    }

    @Test
    public void shopProductsLoadWhenTurnedMidLoad() throws Exception {
        // The queue is shared through VolleySingleton, so stopping it holds back the request that
        // the activity sends during setup.
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        // recreate() destroys and rebuilds the activity while its load is still pending. The
        // rebuilt instance must still show four products once the queue restarts.
        ActivityController<ShopAvailabilityActivity> shop = Robolectric.buildActivity(ShopAvailabilityActivity.class,
                new Intent().putExtra("shop", Shop.generateShop(new JSONObject("{\"shop_id\":\"1\"}")))).setup().recreate();
        queue.start();
        assertEquals(4, list(shop.get(), R.id.lv_simple_products, 1).getAdapter().getCount());
    }

    @Test
    public void unknownShopHasNoProducts() throws Exception {
        // A shop built from shop_id "99" leads to the "Tienda no encontrada" toast instead of a
        // product list.
        start(ShopAvailabilityActivity.class, new Intent().putExtra("shop", Shop.generateShop(new JSONObject("{\"shop_id\":\"99\"}"))));
        AppHost.waitFor("error", () -> "Tienda no encontrada".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shopsNearTheDeviceLocation() {
        // Location permission is granted before the activity starts, so the geo click goes on to
        // request a fix instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShopSearchActivity search = start(ShopSearchActivity.class, new Intent());
        search.findViewById(R.id.tv_shop_search_geo).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.39);
        here.setLongitude(2.17);
        // The simulated fix at 41.39, 2.17 reaches the list screen as the "coordinates" extra,
        // formatted as "lat,lng", e.g. "41.39,2.17".
        shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ShopListActivity list = AppHost.next(ShopListActivity.class);
        assertEquals("41.39,2.17", list.getIntent().getStringExtra("coordinates"));
        AdapterView<?> shops = list(list, R.id.lv_shop_list, 3);
        // With that fix, the first item in the list must be the shop named "Tienda Barcelona".
        assertEquals("Tienda Barcelona", ((Shop) shops.getAdapter().getItem(0)).getName());
    }

    @Test
    public void gdprNoticeShowsAndMailsTheOffice() {
        // Notice id 1 is rendered through loadDataWithBaseURL rather than loadUrl, so the check
        // reads the last loaded data.
        AdviceActivity advice = start(AdviceActivity.class, new Intent().putExtra(AdviceActivity.ID, 1).putExtra("title", "GDPR"));
        WebView web = advice.findViewById(R.id.webView_static);
        AppHost.waitFor("notice", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("mailto:privacidad@shop.example"));
        // The request is built by hand so the test can feed a mailto link straight to the page's
        // WebViewClient.
        WebResourceRequest mail = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("mailto:privacidad@shop.example"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // A true result means the client handled the link itself and the WebView does not load it.
        // The client instead starts ACTION_SEND with the address as the first EXTRA_EMAIL entry.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mail));
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("privacidad@shop.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
