/*
 * Robolectric tests for the account screens: orders, order tracking, invoices, inbox messages and
 * both generations of address book. Each test signs in through signIn, builds an activity, hands a
 * condition to AppHost.waitFor until asynchronously loaded views show data, then taps or clicks
 * and checks the next started intent, a toast, or server state read back through call. Several
 * tests change the signed-in customer's data with call before or after driving a screen, so within
 * a test the order of steps matters. The Latency selector holds back network connections so
 * requests finish after the main looper has advanced, as they would on a device.
 */
package com.symerix;

import static com.symerix.AppHost.tap;
import static com.symerix.AppHost.toast;
import static com.symerix.CartCheckoutTest.call;
import static com.symerix.CartCheckoutTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.ListView;
import com.symerix.account.addresses.Address;
import com.symerix.account.addresses.AddressDetailActivity;
import com.symerix.account.addresses.AddressEditorActivity;
import com.symerix.account.addresses.AddressesActivity;
import com.symerix.version2.address.MapEditorAddressActivity;
import android.widget.TextView;
import com.symerix.account.inbox.InboxActivity;
import com.symerix.account.inbox.MessageActivity;
import com.symerix.account.invoices.InvoicesActivity;
import com.symerix.account.ntaddresses.NTAddressesActivity;
import com.symerix.account.orders.OrderActivity;
import com.symerix.account.orders.OrderListActivity;
import com.symerix.version2.account.orders.tracking.TrackingOrderActivity;
import com.symerix.version2.address.EditorAddressActivity;
import com.symerix.version2.address.place.CustomPlaceActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.symerix.volley.VolleySingleton;
import com.symerix.version2.productList.ProductListViewPager;
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Returns the ListView only after its adapter is set and holds at least one row, so callers
     * can tap row 0 or count minus one without an index error. A list that never fills stops at
     * waitFor instead of returning.
     */
    private static ListView list(Activity a, int id) {
        ListView l = a.findViewById(id);
        AppHost.waitFor("list", () -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    private static Intent started() {
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to started yields the
        // next launch in order. The one-slot array lets the lambda hand the non-null intent back
        // out.
        AppHost.waitFor("a start", () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The PDF an ACTION_VIEW intent opens. */
    private static void openedPdf() throws Exception {
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // windows-1252 maps single bytes to characters and includes the euro sign, so the "%PDF"
        // header and the amount text can be matched in one decoded string.
        String pdf = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "windows-1252");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("29.75 €"));
    }

    @Test
    public void orderListOpensAnOrderItsProductsAndInvoice() throws Exception {
        signIn("ana@shop.example", "secret123");
        // Granted before any screen opens, so the invoice step later in this test runs with write
        // access to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView orders = list(Robolectric.buildActivity(OrderListActivity.class).setup().get(), R.id.lv_orders);
        // The last row of the order list is expected to be order 100001, which the next wait
        // checks by its id.
        tap(orders, orders.getAdapter().getCount() - 1);
        OrderActivity o = AppHost.next(OrderActivity.class);
        AppHost.waitFor("order", () -> "100001".equals(((TextView) o.findViewById(R.id.tv_order_id)).getText().toString()));
        assertEquals("29.75€", ((TextView) o.findViewById(R.id.tv_order_total_final_value)).getText().toString());
        // Row 1 of the product list must start the product pager with product id "105" as a string
        // extra.
        tap(list(o, R.id.lv_order_products), 1);
        Intent product = started();
        assertEquals(ProductListViewPager.class.getName(), product.getComponent().getClassName());
        assertEquals("105", product.getStringExtra("com.symerix.version2.productList.idProduct"));
        // The invoice action must start an ACTION_VIEW of a PDF file holding the order total. The
        // send action must show the order_invoice_sent toast.
        shadowOf(o).clickMenuItem(R.id.action_invoice);
        openedPdf();
        shadowOf(o).clickMenuItem(R.id.action_send_invoice);
        toast(o.getString(R.string.order_invoice_sent));
        // Rebuilds the order screen from the same intent with a non-null saved-state Bundle, as
        // after rotation, and expects it to load order 100001 again.
        OrderActivity turned = Robolectric.buildActivity(OrderActivity.class, o.getIntent()).setup(new Bundle()).get();
        AppHost.waitFor("order once turned", () -> "100001".equals(((TextView) turned.findViewById(R.id.tv_order_id)).getText().toString()));
    }

    @Test
    public void unknownOrderShowsTheServersMessage() throws Exception {
        signIn("ana@shop.example", "secret123");
        // "999" names no order on the server, so the screen must show the server's own error text
        // as a toast.
        Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("id_order", "999")).setup();
        toast("Pedido no encontrado");
    }

    private static TrackingOrderActivity tracking(String orderId) throws Exception {
        // The tracking screen takes the order's internal id, not its number, so it is fetched
        // first from the customer-orders endpoint.
        String internal = call("GET", "/v1/wscustomer/customer-orders/" + orderId, null).getJSONObject("order").getString("order_internal_id");
        return Robolectric.buildActivity(TrackingOrderActivity.class,
                new Intent().putExtra(TrackingOrderActivity.INTERNAL_ORDER_ID, internal)).setup().get();
    }

    @Test
    public void trackingListsStepsOrOpensTheCarrier() throws Exception {
        signIn("nora@shop.example", "secret555", 105);
        // Confirming the cart places a fresh order; its tracking screen must add the steps
        // fragment to tracking_order_fragment.
        String placed = call("PUT", "/v2/wsorder/order", "{\"confirm\":true}").getString("order_number");
        TrackingOrderActivity t = tracking(placed);
        AppHost.waitFor("steps", () -> t.getSupportFragmentManager().findFragmentById(R.id.tracking_order_fragment) != null);
        signIn("ana@shop.example", "secret123");
        // Order 100001 behaves differently: tracking must start the carrier's URL and finish
        // itself instead of showing steps.
        TrackingOrderActivity delivered = tracking("100001");
        Intent carrier = started();
        assertEquals("https://tracking.carrier.example/track?ref=ES100001", carrier.getDataString());
        assertTrue(delivered.isFinishing());
    }

    @Test
    public void invoicesListAndOpenAPdf() throws Exception {
        signIn("ana@shop.example", "secret123");
        InvoicesActivity a = Robolectric.buildActivity(InvoicesActivity.class).setup().get();
        tap(list(a, R.id.lv_invoices), 0);
        openedPdf();
    }

    @Test
    public void inboxReadsAndDeletesAMessage() throws Exception {
        signIn("nora@shop.example", "secret555");
        // n is read before deleting so the server's message count can be compared afterwards.
        ListView l = list(Robolectric.buildActivity(InboxActivity.class).setup().get(), R.id.lv_inbox);
        int n = l.getAdapter().getCount();
        tap(l, n - 1);
        MessageActivity m = AppHost.next(MessageActivity.class);
        AppHost.waitFor("message", () -> ((TextView) m.findViewById(R.id.tv_inbox_message_subject)).getText().length() > 0);
        // A second MessageActivity built from the same intent with a saved-state Bundle must load
        // the subject again. The clear action below goes to the first instance.
        MessageActivity turned = Robolectric.buildActivity(MessageActivity.class, m.getIntent()).setup(new Bundle()).get();
        AppHost.waitFor("message once turned", () -> ((TextView) turned.findViewById(R.id.tv_inbox_message_subject)).getText().length() > 0);
        shadowOf(m).clickMenuItem(R.id.action_clear);
        AppHost.waitFor("deleted", m::isFinishing);
        // Deleting through the clear action must leave exactly one message fewer on the server.
        assertEquals(n - 1, call("GET", "/v1/wscustomer/inbox", null).getJSONArray("messages").length());
        Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("id_message", "999")).setup();
        toast("El mensaje no existe");
    }

    /**
     * Request body for a new address with no region field. Posted both as a billing and as a
     * delivery address; the older list shows its second line as "28001, Madrid" first.
     */
    private static final String ADDRESS = "{\"address\":{\"firstname\":\"Ana\",\"lastname\":\"García\",\"name\":\"Ana SL\",\"vatnumber\":\"B12345678\","
            + "\"address\":\"Calle Sol 2\",\"postcode\":\"28001\",\"city\":\"Madrid\",\"country_iso\":\"ES\"}}";

    @Test
    public void addressBookListsBothKindsAndCapsAtThree() throws Exception {
        signIn("nora@shop.example", "secret555");
        // One billing address is added so the invoices list below has a row to tap.
        call("POST", "/my/billings/addresses.json", ADDRESS);
        NTAddressesActivity a = Robolectric.buildActivity(NTAddressesActivity.class).setup().get();
        tap(list(a, R.id.lv_address_list), 0);
        Intent edit = started();
        // A delivery row opens the editor with the address parcel and INVOICE_KEY false; an
        // invoice row opens it with INVOICE_KEY true.
        assertEquals(EditorAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(edit.getParcelableExtra("ADDRESS_KEY"));
        assertFalse(edit.getBooleanExtra("INVOICE_KEY", true));
        tap(list(a, R.id.lv_invoices_addresses), 0);
        assertTrue(started().getBooleanExtra("INVOICE_KEY", false));
        a.findViewById(R.id.tv_ntaddress_new).performClick();
        assertEquals(EditorAddressActivity.class.getName(), started().getComponent().getClassName());
        // Tops delivery addresses up to three. With one existing address the loop posts two; with
        // three or more it posts none.
        for (int i = call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books").length(); i < 3; i++)
            call("POST", "/my/addresses.json", ADDRESS);
        // recreate() gives a screen that loads the full book of three, on which the new-address
        // click must show address_max_error instead of opening the editor.
        ActivityController<NTAddressesActivity> fullScreen = Robolectric.buildActivity(NTAddressesActivity.class).setup().recreate();
        NTAddressesActivity full = fullScreen.get();
        AppHost.waitFor("three", () -> list(full, R.id.lv_address_list).getAdapter().getCount() == 3);
        full.findViewById(R.id.tv_ntaddress_new).performClick();
        assertEquals(full.getString(R.string.address_max_error), ShadowToast.getTextOfLatestToast());
        JSONArray books = call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books");
        // Deletes every address book on the server so the same screen can be checked emptied.
        for (int i = 0; i < books.length(); i++) call("DELETE", "/v1/wscustomer/addresses/" + books.getJSONObject(i).getString("AddressBookId"), null);
        // Pausing and resuming the same screen must bring up the empty alert, so the emptied book
        // has to be reread on resume.
        fullScreen.pause().resume();
        AppHost.waitFor("emptied", () -> full.findViewById(R.id.tv_ntaddress_alert).getVisibility() == View.VISIBLE);
        full.findViewById(R.id.tv_ntaddress_new).performClick();
        assertEquals(EditorAddressActivity.class.getName(), started().getComponent().getClassName());
        NTAddressesActivity none = Robolectric.buildActivity(NTAddressesActivity.class).setup().get();
        AppHost.waitFor("no address", () -> ((TextView) none.findViewById(R.id.tv_ntaddress_alert)).getText().length() > 0);
        none.findViewById(R.id.tv_ntaddress_new).performClick();
        // With no address at all, the new-address click must open the editor for a delivery
        // address, INVOICE_KEY false.
        assertFalse("a first delivery address", started().getBooleanExtra("INVOICE_KEY", true));
    }

    /**
     * Sets text directly rather than typing keys, so attached TextWatchers fire but no key events
     * are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static EditorAddressActivity editor(Intent i) {
        EditorAddressActivity e = Robolectric.buildActivity(EditorAddressActivity.class, i).setup().get();
        // The form counts as loaded once its progress bar is GONE; callers touch fields only after
        // that.
        AppHost.waitFor("form", () -> e.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return e;
    }

    @Test
    public void addressEditorCreatesEditsAndDeletes() throws Exception {
        signIn("nora@shop.example", "secret555");
        int before = call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books").length();
        // A null address parcel with INVOICE_KEY false opens the editor to create a new delivery
        // address.
        EditorAddressActivity e = editor(new Intent().putExtra("ADDRESS_KEY", (android.os.Parcelable) null).putExtra("INVOICE_KEY", false));
        // Saving the blank form must be refused with the address_not_completed toast.
        e.findViewById(R.id.saveButton).performClick();
        toast(e.getString(R.string.address_not_completed));
        type(e, R.id.addressNameET, "Ana");
        type(e, R.id.addressLastNameET, "Ruiz");
        // Clicking the street field opens the place search screen rather than taking typed text.
        e.findViewById(R.id.addressStreetET).performClick();
        CustomPlaceActivity place = AppHost.next(CustomPlaceActivity.class);
        type(place, R.id.searchET, "gran via");
        RecyclerView found = place.findViewById(R.id.recyclerView);
        // Waits for two results and for row 0 to be laid out, since
        // findViewHolderForAdapterPosition returns null for rows not yet bound.
        AppHost.waitFor("places", () -> found.getAdapter().getItemCount() == 2 && found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric does not deliver activity results by itself, so the place screen's result
        // code and intent are handed to the editor here; the chosen place then fills the postcode.
        shadowOf(e).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("28013", ((TextView) e.findViewById(R.id.postalCodeET)).getText().toString());
        e.findViewById(R.id.saveButton).performClick();
        AppHost.waitFor("saved", e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        ListView book = list(Robolectric.buildActivity(NTAddressesActivity.class).setup().get(), R.id.lv_address_list);
        AppHost.waitFor("new address", () -> book.getAdapter().getCount() == before + 1);
        // The new address is appended last, so its index equals the count taken before it was
        // created.
        tap(book, before);
        Intent edit = started();
        EditorAddressActivity e2 = editor(edit);
        assertTrue(((TextView) e2.findViewById(R.id.addressStreetET)).getText().toString().startsWith("Gran Vía"));
        type(e2, R.id.cityET, "Alcalá");
        ((android.widget.CheckBox) e2.findViewById(R.id.addressMainCB)).setChecked(true);
        e2.findViewById(R.id.saveButton).performClick();
        AppHost.waitFor("updated", e2::isFinishing);
        JSONArray books = call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books");
        // The edit must reach the server: the city changes and the main checkbox makes this book
        // the default.
        assertEquals("Alcalá", books.getJSONObject(before).getJSONObject("Address").getString("AddressCity"));
        assertTrue(books.getJSONObject(before).getBoolean("isDefaultAddressBook"));
        // Makes address 1 the default again, so the address deleted next is no longer the default
        // one.
        call("PUT", "/my/addresses/1.json", "{\"address\":{\"is_default\":true,\"firstname\":\"Nora\",\"lastname\":\"Vidal\",\"address\":\"Calle Mayor 10\","
                + "\"postcode\":\"28013\",\"city\":\"Madrid\",\"region\":\"Madrid\",\"country_iso\":\"ES\",\"latitude\":\"40.4155\",\"longitude\":\"-3.7074\"}}");
        // A fresh editor from the same intent; its clear action must delete the address and bring
        // the count back to before.
        EditorAddressActivity e3 = editor(edit);
        shadowOf(e3).clickMenuItem(R.id.action_clear);
        AppHost.waitFor("deleted", e3::isFinishing);
        assertEquals(before, call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books").length());
    }

    @Test
    public void olderAddressScreensShowEditAndDelete() throws Exception {
        signIn("nora@shop.example", "secret555");
        AddressesActivity a = Robolectric.buildActivity(AddressesActivity.class).setup().get();
        // With one address the older screen shows that address's detail, whose street is checked
        // here.
        AppHost.waitFor("detail", () -> "Calle Mayor 10".equals(((TextView) a.findViewById(R.id.tv_address_desc_street)).getText().toString()));
        a.findViewById(R.id.tv_address_new_edit).performClick();
        Intent edit = started();
        assertEquals(AddressEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("mode", 0));
        call("POST", "/my/addresses.json", ADDRESS);
        // After a second address is posted, a recreated screen must show a list with both rows.
        ListView rows = list(Robolectric.buildActivity(AddressesActivity.class).setup().recreate().get(), R.id.lv_address_list);
        AppHost.waitFor("both addresses", () -> rows.getAdapter().getCount() == 2);
        // Row 1 is the posted address without a region, so line b must be visible and begin with
        // postcode then city.
        TextView regionless = rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_row_address_b);
        assertEquals(View.VISIBLE, regionless.getVisibility());
        assertTrue(regionless.getText().toString().startsWith("28001, Madrid"));
        JSONArray books = call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books");
        // The detail screen is built from the last address book on the server, turned into an
        // Address with generateAddress.
        AddressDetailActivity d = Robolectric.buildActivity(AddressDetailActivity.class,
                new Intent().putExtra("address", Address.generateAddress(books.getJSONObject(books.length() - 1)))).setup().get();
        shadowOf(d).clickMenuItem(R.id.action_edit);
        assertEquals(AddressEditorActivity.MODE_UPDATE, started().getIntExtra("mode", 0));
        // A second detail screen from the same intent receives the delete, which must remove one
        // address book on the server.
        d = Robolectric.buildActivity(AddressDetailActivity.class, d.getIntent()).setup().get();
        shadowOf(d).clickMenuItem(R.id.action_clear);
        AppHost.waitFor("deleted", d::isFinishing);
        assertEquals(books.length() - 1, call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books").length());
        books = call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books");
        for (int i = 0; i < books.length(); i++) call("DELETE", "/v1/wscustomer/addresses/" + books.getJSONObject(i).getString("AddressBookId"), null);
        AddressesActivity none = Robolectric.buildActivity(AddressesActivity.class).setup().get();
        // With no address left, the alert's text must end with the address_empty string, and the
        // new-address click must open the editor in MODE_CREATE.
        AppHost.waitFor("no address", () -> AppHost.text(none, R.id.tv_address_alert).endsWith(none.getString(R.string.address_empty)));
        none.findViewById(R.id.tv_address_new_edit).performClick();
        Intent create = started();
        assertEquals(AddressEditorActivity.MODE_CREATE, create.getIntExtra("mode", -1));
        AppHost.SHOP.data().add("countries", new com.google.gson.JsonArray()); // no country to choose yet
        // Builds the create-mode editor with the country list emptied and types a name; the test
        // passes if this completes.
        type(Robolectric.buildActivity(AddressEditorActivity.class, create).setup().get(), R.id.et_edit_address_name, "Ana");
    }

    @Test
    public void mapScreenReturnsTheAddressUnderThePin() throws Exception {
        signIn("ana@shop.example", "secret123");
        // An empty search text with country ES; the first row is expected to open the map editor.
        CustomPlaceActivity place = Robolectric.buildActivity(CustomPlaceActivity.class,
                new Intent().putExtra("COUNTRY_ISO", "ES").putExtra("TEXT_CUSTOM_PLACE", "")).setup().get();
        RecyclerView rows = place.findViewById(R.id.recyclerView);
        AppHost.waitFor("map row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        MapEditorAddressActivity map = AppHost.next(MapEditorAddressActivity.class);
        type(map, R.id.textLocation, "Gran Vía, 1");
        map.findViewById(R.id.textLocationButton).performClick();
        // Returns the map screen's result to the place screen by hand; the address under the pin
        // must leave two rows in the list.
        shadowOf(place).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppHost.waitFor("found", () -> rows.getAdapter().getItemCount() == 2);
    }

    /** Lets the app's connections out once the looper's clock is 50 ms past its last request, as a phone's network is slower than a frame. */
    private static final class Latency extends ProxySelector implements RequestQueue.RequestEventListener {
        /**
         * queued counts requests the Volley queue announced; due counts those whose 50 ms delay
         * has elapsed on the main looper. Both are guarded by this object's monitor.
         */
        private int queued, due;

        @Override
        public void onRequestEvent(Request<?> r, int event) {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                synchronized (this) {
                    queued++;
                }
                // Under Robolectric a delayed post on the main looper runs only when the looper's
                // clock moves 50 ms forward, which ties network release to simulated time rather
                // than wall time.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    synchronized (this) {
                        due++;
                        notifyAll();
                    }
                }, 50);
            }
        }

        @Override
        public synchronized List<Proxy> select(URI uri) {
            // A 10-second wall-clock cap keeps select from blocking forever if the looper's clock
            // never advances.
            long end = System.currentTimeMillis() + 10_000;
            try {
                while (due < queued && System.currentTimeMillis() < end) wait(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that wait cleared, then lets the connection go out.
                Thread.currentThread().interrupt();
            }
            // Once released, every connection goes direct.
            return List.of(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    @Test
    public void olderEditorTakesAStreetFromTheTypeahead() throws Exception {
        signIn("nora@shop.example", "secret555");
        // The shared Volley queue is the one that announces queued requests to Latency.
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        Latency latency = new Latency();
        ProxySelector proxies = ProxySelector.getDefault();
        // The default selector is saved and replaced before any screen starts, so every connection
        // in the try block passes through Latency.
        ProxySelector.setDefault(latency);
        queue.addRequestEventListener(latency);
        // Spinners as on a phone: the listener hears a selection after layout only.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            AddressesActivity a = Robolectric.buildActivity(AddressesActivity.class).setup().get();
            AppHost.waitFor("detail", () -> ((TextView) a.findViewById(R.id.tv_address_desc_street)).getText().length() > 0);
            a.findViewById(R.id.tv_address_new_edit).performClick();
            AddressEditorActivity e = AppHost.next(AddressEditorActivity.class);
            ViewGroup fields = e.findViewById(R.id.layout_edit_address_field_container);
            for (int i = 0; i < 2; i++) {
                int f = i;
                // Both field spinners must exist and hold more than one option before the second
                // option is chosen; f is a final copy of i for the lambda.
                AppHost.waitFor("options", () -> fields.getChildCount() == 2 && ((Spinner) fields.getChildAt(f).findViewById(R.id.spinner_address_field)).getCount() > 1);
                ((Spinner) fields.getChildAt(f).findViewById(R.id.spinner_address_field)).setSelection(1);
            }
            TextView zip = e.findViewById(R.id.et_edit_address_zipcode);
            // Choosing both options must fill the postcode with 28013 before it is cleared.
            AppHost.waitFor("zip", () -> "28013".equals(zip.getText().toString()));
            zip.setText(""); // a known post code stops the typeahead
            AutoCompleteTextView street = e.findViewById(R.id.auto_tv_edit_address_street);
            street.setText("gran");
            // Typing "gran" must yield exactly one street suggestion; tapping it must fill the
            // postcode back in.
            AppHost.waitFor("suggestions", () -> street.getAdapter() != null && street.getAdapter().getCount() == 1);
            street.showDropDown();
            tap(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), 0);
            assertEquals("28013", zip.getText().toString());
            e.findViewById(R.id.tv_address_editor_save).performClick();
            AppHost.waitFor("saved", e::isFinishing);
        } finally {
            // Restores the spinner property, the listener and the default selector even when a
            // step fails, so later tests run with the defaults.
            System.clearProperty("robolectric.useRealSpinnerSelection");
            queue.removeRequestEventListener(latency);
            ProxySelector.setDefault(proxies);
        }
        // The saved address is expected to be the first address book, with the suggested street
        // and its postcode.
        JSONObject saved = call("GET", "/v1/wscustomer/addresses", null).getJSONArray("address_books").getJSONObject(0).getJSONObject("Address");
        assertEquals("Gran Vía", saved.getString("AddressStreet"));
        assertEquals("28013", saved.getString("AddressPostCode"));
    }
}
