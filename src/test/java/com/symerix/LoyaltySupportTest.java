/*
 * Robolectric tests of the signed-in account area: loyalty card, points, referrals, customer
 * reviews, support tickets, live chat and newsletters. Each test signs in through AppHost and
 * opens a screen, either directly or through the shell's account tab with option. Network answers
 * arrive asynchronously, so checks poll with AppHost.waitFor instead of asserting right after
 * setup. Started screens are read from the application shadow's queue, and getNextStartedActivity
 * removes what it returns, so each check consumes the intent it inspects. beforeAnswers holds the
 * Volley queue so that a screen's first frame and options menu exist before any answer is handled.
 */
package com.symerix;

import static com.symerix.AppHost.str;
import static com.symerix.AppHost.text;
import static com.symerix.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.symerix.account.ZopimChatActivityOwner;
import com.symerix.account.newsletters.NewsletterCategory;
import com.symerix.account.newsletters.NewslettersActivity;
import com.symerix.account.ntcard.NTCardActivity;
import com.symerix.account.orders.OrderActivity;
import com.symerix.account.points.PointsActivity;
import com.symerix.account.referrals.ReferralsActivity;
import com.symerix.account.reviews.CustomerReviewsActivity;
import com.symerix.account.tickets.TicketDetailsActivity;
import com.symerix.account.tickets.TicketGeneratorActivity;
import com.symerix.catalog.products.product.ReviewProductActivity;
import com.symerix.company.contact.ContactActivity;
import com.android.volley.RequestQueue;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.reviews.DataToReview;
import com.symerix.volley.VolleySingleton;
import java.time.Duration;
import java.util.function.Supplier;
import com.symerix.version2.MainBottomNavigation;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.items.RowItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import zendesk.core.Zendesk;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
public class LoyaltySupportTest {

    /** The account tab of Ana's shell, with one of its options tapped. */
    private static ActivityController<MainBottomNavigation> option(int i) {
        // Signs in and clears the first-use flag before the shell is built, so the shell starts as
        // it would for a returning user.
        AppHost.signIn("ana@shop.example", "secret123");
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        prefs.saveFirstUse(false);
        ActivityController<MainBottomNavigation> controller = Robolectric.buildActivity(MainBottomNavigation.class).setup();
        MainBottomNavigation shell = controller.get();
        // Switching to the account tab is what fills lv_account_options; the row indexes below
        // only exist after this click.
        shell.findViewById(R.id.navigation_account).performClick();
        RecyclerView rv = shell.findViewById(R.id.lv_account_options);
        // A RecyclerView binds holders only for laid-out positions, so the row is scrolled into
        // view first. findViewHolderForAdapterPosition stays null until binding, and waitFor polls
        // until it is not. In these tests index 0 opens the chat, 1 referrals, 2 the card, 4
        // reviews and 5 tickets.
        rv.scrollToPosition(i);
        AppHost.waitFor("option " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The controller is returned rather than the activity so that a caller can pause and
        // resume the shell around another screen, as the chat test does.
        return controller;
    }

    /**
     * Takes the next started screen off the application queue and fails unless it is the order
     * screen, so callers can read its id_order extra.
     */
    private static Intent startedOrder() {
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        return order;
    }

    @Test
    public void vipCardShowsBalancesAndMovementsOpeningTheirOrder() {
        option(2);
        // AppHost.next waits for the card screen that the option tap started.
        NTCardActivity card = AppHost.next(NTCardActivity.class);
        // The card number is the first value to appear, so waiting on it makes the balance checks
        // below run only after the answer has been applied.
        AppHost.waitFor("card", () -> text(card, R.id.tv_ntcard_number).contains("6000 1234 5678 9012"));
        assertEquals("1500 " + str(R.string.points_abreviature), text(card, R.id.tv_ntcard_balance_points));
        assertEquals("10.00", text(card, R.id.tv_ntcard_balance_euros));
        ViewGroup pager = card.findViewById(R.id.nt_card_viewpager);
        // Each child of the view pager is treated as a ListView of movements. Tapping row 0 on
        // every page must open the same order, so each page links its movements to their order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((ListView) pager.getChildAt(i)).performItemClick(null, 0, 0);
            assertEquals("100001", startedOrder().getStringExtra("id_order"));
        }
    }

    @Test
    public void pointsHistory() {
        AppHost.signIn("ana@shop.example", "secret123");
        // The points screen is built directly here, not reached through the account tab, so only
        // the sign-in state matters.
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        ListView list = points.findViewById(R.id.lv_points);
        AppHost.waitFor("points", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("1500 " + str(R.string.points_abreviature), text(points, R.id.tv_points_balance));
        // getView(0, null, list) inflates a fresh row from the adapter, so the sign of the first
        // movement is read without relying on rows being laid out.
        assertEquals("+260", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_row_points_order)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals("100001", startedOrder().getStringExtra("id_order"));
        // The second movement carries no order, so tapping it starts nothing and the queue stays
        // empty; getNextStartedActivity returns null in that case.
        list.performItemClick(null, 1, 1);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void referralsListInviteByMailAndRefreshOnBroadcast() {
        option(1);
        // Wrapped in beforeAnswers so the options menu exists before the referral list loads;
        // clickMenuItem below relies on that menu.
        ReferralsActivity referrals = beforeAnswers(() -> AppHost.next(ReferralsActivity.class));
        GridView grid = referrals.findViewById(R.id.gv_referrals);
        AppHost.waitFor("referrals", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The first referral has no order yet, so tapping it raises the no-order message with
        // DNAME replaced by that referral's display name.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        toast(str(R.string.referral_error_has_no_order).replaceAll("DNAME", "Luis P."));
        shadowOf(referrals).clickMenuItem(R.id.invite_other);
        toast(str(R.string.referrals_invite_other_success));
        // The email invite goes through a chooser, and the real mail intent is nested in its
        // EXTRA_INTENT; the body must carry the invite code.
        shadowOf(referrals).clickMenuItem(R.id.invite_email);
        AppHost.waitFor("mail", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("ANA2024"));
        // The screen listens on the local broadcast manager for this action and copies the msg
        // extra into its alert text.
        LocalBroadcastManager.getInstance(referrals).sendBroadcast(new Intent("com.symerix.broadcast.REFERRALS").putExtra("msg", "Luis ha hecho su primer pedido"));
        AppHost.waitFor("alert", () -> text(referrals, R.id.tv_referrals_alert).equals("Luis ha hecho su primer pedido"));
    }

    /** Builds a screen while the network waits, so that its first frame (and options menu) comes before any answer, as on a phone. */
    private static <T> T beforeAnswers(Supplier<T> build) {
        // Stopping the queue keeps every request waiting rather than dropping it. The screen is
        // built, the main looper idles 50 ms so its first frame and menu are done, and only then
        // is the queue restarted. If the queue ran during build, answers could be handled before
        // the menu is inflated, which a phone would not do.
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        T screen = build.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        queue.start();
        return screen;
    }

    /**
     * Switches the signed-in account and opens the referrals screen under the same answer-ordering
     * rule as beforeAnswers.
     */
    private static ReferralsActivity referralsOf(String email, String password) {
        AppHost.signIn(email, password);
        return beforeAnswers(() -> Robolectric.buildActivity(ReferralsActivity.class).setup().get());
    }

    private static void sure() {
        // getLatestDialog can be null or an older closed dialog, so the poll requires a showing
        // AlertDialog before its positive button is tapped.
        AppHost.waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void preferralRequestCancelAcceptAndUnbind() {
        ReferralsActivity ana = referralsOf("ana@shop.example", "secret123");
        GridView grid = ana.findViewById(R.id.gv_referrals);
        AppHost.waitFor("referrals", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        String cancelRequest = str(R.string.preferrals_button_cancel_request);
        // Tapping the second card asks to bind that account, and the confirmation turns button A
        // into the cancel-request action.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        sure();
        AppHost.waitFor("requested", () -> text(ana, R.id.tv_preferral_button_a).equals(cancelRequest));
        ana.findViewById(R.id.tv_preferral_button_a).performClick();
        sure();
        // Cancelling hides the whole button row, which is how the screen shows that no request is
        // pending.
        AppHost.waitFor("cancelled", () -> ana.findViewById(R.id.layout_preferral_buttons).getVisibility() == View.GONE);
        // The request is sent again so that the second account, signed in next, finds a request
        // waiting to be accepted.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        sure();
        AppHost.waitFor("requested again", () -> text(ana, R.id.tv_preferral_button_a).equals(cancelRequest));

        // Signing in as the second account on a new screen reads the same server state from the
        // other side, where button B offers to accept.
        ReferralsActivity marta = referralsOf("marta@shop.example", "secret321");
        AppHost.waitFor("request to accept", () -> text(marta, R.id.tv_preferral_button_b).equals(str(R.string.preferrals_button_accept)));
        marta.findViewById(R.id.tv_preferral_button_b).performClick();
        // Accepting binds the accounts: the card shows the first account's name and a date line
        // prefixed by my_preferral_date and a space.
        AppHost.waitFor("bound", () -> text(marta, R.id.tv_preferral_name).startsWith("Ana"));
        assertEquals(View.VISIBLE, marta.findViewById(R.id.tv_preferral_date).getVisibility());
        assertTrue(text(marta, R.id.tv_preferral_date).startsWith(str(R.string.my_preferral_date) + " "));
        // Unbinding after confirmation hides the whole card.
        marta.findViewById(R.id.layout_preferral_button_unbind).performClick();
        sure();
        AppHost.waitFor("unbound", () -> marta.findViewById(R.id.card_preferral).getVisibility() == View.GONE);
    }

    @Test
    public void customerReviewsPublishedAndPendingOpeningTheForm() {
        option(4);
        CustomerReviewsActivity reviews = AppHost.next(CustomerReviewsActivity.class);
        ViewGroup pager = reviews.findViewById(R.id.customer_reviews_viewpager);
        // The pager holds two list pages, one for published reviews and one for pending ones, and
        // their order is not assumed.
        AppHost.waitFor("pages", () -> pager.getChildCount() == 2);
        ListView[] pending = new ListView[1];
        // Whichever page has a DataToReview as its first item is the pending one; the one-slot
        // array lets the lambda hand that list out.
        AppHost.waitFor("pending reviews", () -> {
            for (int i = 0; i < 2; i++) {
                ListView list = (ListView) pager.getChildAt(i);
                if (list.getCount() > 0 && list.getItemAtPosition(0) instanceof DataToReview) pending[0] = list;
            }
            return pending[0] != null;
        });
        pending[0].performItemClick(null, 0, 0);
        // The form is opened for a result, so it is read with getNextStartedActivityForResult, not
        // getNextStartedActivity.
        Intent form = shadowOf(reviews).getNextStartedActivityForResult().intent;
        assertEquals(ReviewProductActivity.class.getName(), form.getComponent().getClassName());
        assertNotNull(form.getSerializableExtra("data"));
    }

    @Test
    public void ticketsOpenTheRequestListAfterKeepaliveAndJwt() {
        // The account option, the contact screen and a shell started with the MainActivity extra
        // set are three entry points that must each reach the support request list.
        option(5);
        AppHost.next(RequestListActivity.class);
        // Reaching the request list requires the support SDK to have been given a provider and a
        // keep-alive time stored in the future.
        assertNotNull(Zendesk.INSTANCE.provider());
        assertTrue(new PreferencesHelper(RuntimeEnvironment.getApplication()).getKeepAlive().getTime() > System.currentTimeMillis());
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        contact.findViewById(R.id.layout_contact_ticket).performClick();
        AppHost.next(RequestListActivity.class);
        Robolectric.buildActivity(MainBottomNavigation.class, new Intent(RuntimeEnvironment.getApplication(), MainBottomNavigation.class)
                .putExtra("com.symerix.version2.views.MainActivity", true)).setup();
        AppHost.next(RequestListActivity.class);
    }

    @Test
    public void olderTicketsNewTicketAndReply() {
        AppHost.signIn("marta@shop.example", "secret321");
        TicketGeneratorActivity generator = Robolectric.buildActivity(TicketGeneratorActivity.class).setup().get();
        Spinner topics = generator.findViewById(R.id.spinner_ticket_generate_topic);
        // Four topics must load before the form can be used; sending with none chosen must only
        // show the empty-topic toast.
        AppHost.waitFor("topics", () -> topics.getAdapter() != null && topics.getAdapter().getCount() == 4);
        generator.findViewById(R.id.tv_ticket_generate).performClick();
        toast(str(R.string.ticket_error_topic_empty));
        topics.setSelection(2);
        ((EditText) generator.findViewById(R.id.et_ticket_generate_subject)).setText("Devolución");
        ((EditText) generator.findViewById(R.id.et_ticket_generate_message)).setText("Quiero devolver un producto");
        generator.findViewById(R.id.tv_ticket_generate).performClick();
        // The generator closes itself once the ticket is created, so isFinishing marks the end of
        // the request.
        AppHost.waitFor("ticket", generator::isFinishing);
        toast(str(R.string.ticket_generated));

        AppHost.signIn("ana@shop.example", "secret123");
        // The details screen loads a ticket by the ticket_id extra, here as the first account, and
        // shows its two messages with the subject.
        TicketDetailsActivity details = Robolectric.buildActivity(TicketDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketDetailsActivity.class).putExtra("ticket_id", "1")).setup().get();
        ListView messages = details.findViewById(R.id.lv_ticket_messages);
        AppHost.waitFor("messages", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals("Fecha de entrega", text(details, R.id.tv_ticket_details_subject));
        ((EditText) details.findViewById(R.id.et_ticket_message_text)).setText("Gracias");
        details.findViewById(R.id.img_ticket_message_send).performClick();
        AppHost.waitFor("reply", () -> messages.getAdapter().getCount() == 3);
        // Building again from the same intent with a saved-state Bundle mimics a screen turn; the
        // new list must show all three messages, including the reply just sent.
        ListView turned = Robolectric.buildActivity(TicketDetailsActivity.class, details.getIntent()).setup(new Bundle()).get().findViewById(R.id.lv_ticket_messages);
        AppHost.waitFor("messages once turned", () -> turned.getAdapter() != null && turned.getAdapter().getCount() == 3);
    }

    @Test
    public void liveChatKnowsTheVisitorAndAgentMessagesRaiseTheBadge() {
        // The shell is paused while the chat screen covers it, so its resume afterwards is the
        // point where the badge gets a chance to refresh.
        ActivityController<MainBottomNavigation> shell = option(0).pause();
        ZopimChatActivityOwner chat = AppHost.next(ZopimChatActivityOwner.class);
        // The chat identifies the visitor by the signed-in email.
        assertEquals("ana@shop.example", ZopimChat.getVisitorInfo().getName());
        chat.onBackPressed();
        shell.resume();
        // An agent message added to the chat data source while the shell is in front must raise
        // the count on row 0 to 1.
        ZopimChatApi.getDataSource().addChatItem(new RowItem<>(RowItem.Type.AGENT_MESSAGE, "Laura", "Hola, ¿en qué te ayudo?"));
        RecyclerView rv = shell.get().findViewById(R.id.lv_account_options);
        AppHost.waitFor("badge", () -> rv.findViewHolderForAdapterPosition(0) != null
                && "1".equals(((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_row_account_number)).getText().toString()));
    }

    @Test
    public void newslettersSubscribeAndChoose() {
        AppHost.signIn("marta@shop.example", "secret321");
        NewslettersActivity news = Robolectric.buildActivity(NewslettersActivity.class).setup().get();
        ExpandableListView list = news.findViewById(R.id.lvexp_newsletters);
        // Two newsletter groups must load before the subscription switch can be used.
        AppHost.waitFor("newsletters", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        ((Switch) news.findViewById(R.id.switch_newsletter)).performClick();
        toast(str(R.string.newsletter_alert_activated));
        // Flat positions count group headers: with group 0 expanded, position 0 is its header, 1
        // its first child and 2 its second child, which the reload check reads as item 1.
        list.performItemClick(null, 2, 0);
        // Choosing an item shows a dialog while it saves; the dialog closing marks the save as
        // done.
        AppHost.waitFor("saving", () -> !ShadowDialog.getLatestDialog().isShowing());
        // A fresh screen reloads from the server, so the selected item proves the choice was
        // stored and not just shown.
        NewslettersActivity again = Robolectric.buildActivity(NewslettersActivity.class).setup().get();
        ExpandableListView list2 = again.findViewById(R.id.lvexp_newsletters);
        AppHost.waitFor("reloaded", () -> list2.getExpandableListAdapter() != null
                && ((NewsletterCategory) list2.getExpandableListAdapter().getGroup(0)).getItems().get(1).isSelected());
    }
}
