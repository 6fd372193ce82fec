/*
 * Robolectric tests drive the account area of the app against the shop server that AppHost starts,
 * acting as a user would by typing into fields and clicking views. After each action
 * AppHost.waitFor runs the main looper until a toast, a started activity, a view's text or a
 * stored preference shows the expected outcome. Sign-in state lives in the app's preferences, read
 * through a fresh PreferencesHelper on every check, so tests needing a user sign in first through
 * the real sign-in screen. Activity results and starts are not passed between activities
 * automatically, so tests pop recorded starts and hand results back themselves.
 */
package com.symerix;

import static com.symerix.AppHost.prefs;
import static com.symerix.AppHost.str;
import static com.symerix.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.android.volley.RequestQueue;
import com.symerix.account.AccountEnterpriseActivity;
import com.symerix.account.AccountSettingsActivity;
import com.symerix.account.ZopimChatActivityOwner;
import com.symerix.account.access.AccessActivity;
import com.symerix.account.ntaddresses.NTAddressesActivity;
import com.symerix.account.ntcard.NTCardActivity;
import com.symerix.account.orders.OrderListActivity;
import com.symerix.account.paytpvcards.CardListActivity;
import com.symerix.account.referrals.ReferralsActivity;
import com.symerix.account.reviews.CustomerReviewsActivity;
import com.symerix.account.socialaccess.SocialAccessActivity;
import com.facebook.FacebookActivity;
import com.symerix.alerts.AlertsActivity;
import com.symerix.login.LoginActivity;
import com.symerix.login.SignUpFragment;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.account.communication.CommunicationActivity;
import com.symerix.version2.advice.AdviceActivity;
import com.symerix.version2.favorites.FavoritesActivity;
import com.symerix.version2.productList.ProductListViewPager;
import com.symerix.volley.VolleySingleton;
import com.symerix.catalog.products.product.ProductFragment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Preferences are written before setup, so the shell reads first use as done and zone 2 while
     * it is being created.
     */
    private static MainBottomNavigation shell() {
        prefs().saveFirstUse(false);
        prefs().saveGeozoneId("2");
        return Robolectric.buildActivity(MainBottomNavigation.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Pops the next activity start recorded on the application and returns its class name; if
     * nothing was started, getNextStartedActivity gives null and this throws a
     * NullPointerException, failing the test.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks the positive button of the most recently shown dialog, which must be a MaterialDialog
     * or the cast fails.
     */
    private static void positive() {
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
    }

    /** The account tab of a signed-in shell. */
    private static MainBottomNavigation accountTab() {
        // The sign-in helper waits for both the screen to finish and the push registration
        // request, so preferences already say logged in when the shell below is created.
        AppHost.signIn("ana@shop.example", "secret123");
        MainBottomNavigation shell = shell();
        shell.findViewById(R.id.navigation_account).performClick();
        return shell;
    }

    /**
     * Rows are recycled, so position i may have no holder yet; scrolling to it and running the
     * looper until a holder exists avoids clicking through a null holder.
     */
    private static void option(MainBottomNavigation shell, int i) {
        RecyclerView rv = shell.findViewById(R.id.lv_account_options);
        rv.scrollToPosition(i);
        AppHost.waitFor("option " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @Test
    public void signInFromTheAccountTabWrongThenRightPassword() {
        MainBottomNavigation shell = shell();
        shell.findViewById(R.id.navigation_account).performClick();
        // Opening the account tab while signed out is expected to start the sign-in screen, which
        // is then created from that start.
        LoginActivity login = AppHost.next(LoginActivity.class);
        login.findViewById(R.id.b_sign_in).performClick();
        // With both fields empty the expected toast is the email error string.
        toast(str(R.string.sign_in_form_error_email));
        type(login, R.id.et_signin_email, "ana@shop.example");
        type(login, R.id.et_signin_pass, "wrong");
        login.findViewById(R.id.b_sign_in).performClick();
        // A wrong password yields the server's message as a toast, and the user must still not be
        // stored as logged in.
        toast("El email o la contraseña no son correctos");
        assertFalse(prefs().isLogged());
        type(login, R.id.et_signin_pass, "secret123");
        login.findViewById(R.id.b_sign_in).performClick();
        // With the right password the screen finishes with RESULT_OK and stores the user name and
        // a non-empty token.
        AppHost.waitFor("login finished", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs().isLogged());
        assertEquals("ana@shop.example", prefs().getUserName());
        assertFalse(prefs().getToken().isEmpty());
        // The push token is stored later than the screen finishes, so it is waited for on its own.
        AppHost.waitFor("push token", () -> !prefs().getPushToken().isEmpty());
        // The sign-in result is passed to the shell by hand, and the shell is then expected to
        // start a new shell activity.
        shadowOf(shell).receiveResult(new Intent(shell, LoginActivity.class), Activity.RESULT_OK, null);
        AppHost.next(MainBottomNavigation.class);
    }

    @Test
    public void passwordResetMail() {
        // An unknown address gets a toast naming it; a known one gets the success string.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sign_in_forget_pass).performClick();
        type(login, R.id.et_signin_forget_email, "nadie@shop.example");
        login.findViewById(R.id.b_signin_recover_pass).performClick();
        toast("No hay ninguna cuenta con el email nadie@shop.example");
        type(login, R.id.et_signin_forget_email, "luis@shop.example");
        login.findViewById(R.id.b_signin_recover_pass).performClick();
        toast(str(R.string.sign_in_forget_pass_success));
    }

    @Test
    public void socialSignInOfANewUserRegistersWithTermsAndGdpr() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The social button must start the SDK's own login activity; the token that activity would
        // return is then given to the screen through onFacebookToken.
        login.findViewById(R.id.fb_authButton).performClick();
        assertEquals(FacebookActivity.class.getName(), started());
        login.onFacebookToken("fb-token-sara");
        // A token for an account the shop does not know leads to the sign-up form, which opens
        // with the password field gone.
        AppHost.waitFor("sign-up form", () -> login.getSupportFragmentManager().findFragmentById(R.id.login_form_container) instanceof SignUpFragment);
        SignUpFragment form = (SignUpFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_form_container);
        assertEquals(View.GONE, login.findViewById(R.id.et_signup_pass).getVisibility());
        login.findViewById(R.id.tv_signup_terms_question).performClick();
        // The terms link opens AdviceActivity.
        assertEquals(AdviceActivity.class.getName(), started());
        type(login, R.id.et_signup_name, "Sara");
        type(login, R.id.et_signup_lastname, "Ruiz");
        type(login, R.id.et_signup_mail, "sara@shop.example");
        // onDateSet is called directly in place of a date picker, with a null picker.
        form.onDateSet(null, 1991, 2, 7);
        login.findViewById(R.id.b_sign_up).performClick();
        // Submitting without ticking the terms box must give the terms error toast.
        toast(str(R.string.sign_up_form_error_terms));
        ((CheckBox) login.findViewById(R.id.cb_signup_terms)).setChecked(true);
        // registering attaches its listener before the click, so the push registration request the
        // sign-up starts cannot finish unheard.
        AppHost.registering(login, () -> {
            login.findViewById(R.id.b_sign_up).performClick();
            AppHost.waitFor("registered", login::isFinishing);
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("sara@shop.example", prefs().getUserName());
        assertTrue(prefs().isLogged());
        // After logging out, the same token must sign the now known account straight in, finishing
        // the screen without the sign-up form.
        prefs().logOut();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.registering(again, () -> {
            again.onFacebookToken("fb-token-sara");
            AppHost.waitFor("signed in again", again::isFinishing);
        });
        assertEquals("sara@shop.example", prefs().getUserName());
    }

    @Test
    public void leavingSignUpBeforeTheReplyKeepsTheNewAccount() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login.findViewById(R.id.tv_login_switch).performClick();
        AppHost.waitFor("sign-up form", () -> login.getSupportFragmentManager().findFragmentById(R.id.login_form_container) instanceof SignUpFragment);
        type(login, R.id.et_signup_name, "Olga");
        type(login, R.id.et_signup_lastname, "Paz");
        type(login, R.id.et_signup_mail, "olga@shop.example");
        type(login, R.id.et_signup_pass, "secret456");
        type(login, R.id.et_signup_pass_repeat, "secret456");
        ((SignUpFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_form_container)).onDateSet(null, 1990, 4, 2);
        ((CheckBox) login.findViewById(R.id.cb_signup_terms)).setChecked(true);
        // The queue is the one the app uses, since VolleySingleton keeps one per process.
        RequestQueue queue = VolleySingleton.getInstance(login).getRequestQueue();
        // Stopping the queue holds the sign-up request until the screen has been destroyed;
        // restarting it lets the reply arrive after the screen is gone, and the account must still
        // end up stored as logged in with the typed address.
        queue.stop();
        login.findViewById(R.id.b_sign_up).performClick();
        screen.pause().stop().destroy();
        queue.start();
        AppHost.waitFor("registered", () -> prefs().isLogged());
        assertEquals("olga@shop.example", prefs().getUserName());
    }

    @Test
    public void accountTabShowsTheUserAndOpensEveryOption() {
        MainBottomNavigation shell = accountTab();
        assertEquals("ana@shop.example", ((TextView) shell.findViewById(R.id.tv_header_account)).getText().toString());
        // Entry i matches adapter position i of the account options list; the null entry at 5 is a
        // row that is skipped, with no started screen checked for it.
        Class<?>[] screens = {ZopimChatActivityOwner.class, ReferralsActivity.class, NTCardActivity.class, OrderListActivity.class,
                CustomerReviewsActivity.class, null, AccountSettingsActivity.class, FirstConfigurationGeozonesActivity.class,
                AccountEnterpriseActivity.class, AlertsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            option(shell, i);
            // started() pops each start as it is checked, so a row that started nothing would fail
            // here rather than reuse an earlier start.
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void countryChosenFromTheAccountReturnsToItAfterATurn() {
        accountTab();
        // The screen is opened as from the account and recreated once, so the checks below run on
        // the instance made after a configuration change; its action bar must show up navigation.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FirstConfigurationGeozonesActivity.class).putExtra(FirstConfigurationGeozonesActivity.FROM_ACCOUNT_USER, true);
        FirstConfigurationGeozonesActivity zones = Robolectric.buildActivity(FirstConfigurationGeozonesActivity.class, i).setup().recreate().get();
        assertTrue((zones.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = zones.findViewById(R.id.lv_geozones);
        AppHost.waitFor("zones", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // geozoneRow walks adapter items from row 0 until one has id 7, so that id must be in the
        // list.
        int portugal = AppHost.geozoneRow(list, "7");
        list.performItemClick(null, portugal, portugal);
        // The choice is confirmed in a dialog, after which the screen must finish with RESULT_OK
        // and store zone 7.
        positive();
        AppHost.waitFor("chosen", zones::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        assertEquals("7", prefs().getGeozoneId());
    }

    @Test
    public void avatarFromTheGalleryIsUploaded() throws Exception {
        MainBottomNavigation shell = accountTab();
        // Read permission is granted first, so the tap on the avatar goes on to the dialog whose
        // positive button is pressed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shell.findViewById(R.id.img_default_header_account).performClick();
        positive();
        // The pick is expected as a start for result using ACTION_GET_CONTENT.
        Intent pick = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 8 by 8 PNG is written to a temporary file, so the URI returned to the shell
        // points at a decodable image.
        File file = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(shell).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The upload counts as done once the stored profile image path contains the expected
        // server path, and the header image layout must then be visible.
        AppHost.waitFor("avatar", () -> prefs().getProfileImage() != null && prefs().getProfileImage().contains("customerimage/1"));
        assertEquals(View.VISIBLE, shell.findViewById(R.id.layout_img_header_account).getVisibility());
    }

    @Test
    public void logOutReturnsToTheSignedOutShell() {
        MainBottomNavigation shell = accountTab();
        // The exit menu item asks for confirmation; after it the user is logged out and a fresh
        // shell is started.
        shadowOf(shell).clickMenuItem(R.id.action_exit);
        positive();
        assertFalse(prefs().isLogged());
        AppHost.next(MainBottomNavigation.class);
    }

    @Test
    public void settingsOpenTheirScreens() {
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_account_options);
        // Rows 0 to 3 are tapped in turn and each must start the screen at the same index.
        Class<?>[] screens = {AccessActivity.class, NTAddressesActivity.class, CardListActivity.class, CommunicationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void personalDataAndPasswordAreSaved() {
        AppHost.signIn("marta@shop.example", "secret321");
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        // Editing starts only after the loaded first name is seen, so the typed values go into
        // fields that already hold the server data.
        AppHost.waitFor("data", () -> ((TextView) access.findViewById(R.id.et_acces_personal_firstname)).getText().toString().equals("Marta"));
        type(access, R.id.et_acces_personal_phone, "611222333");
        type(access, R.id.et_access_password, "secret321");
        type(access, R.id.et_access_password_repeat, "secret789");
        shadowOf(access).clickMenuItem(R.id.action_ok);
        // Mismatched passwords must give the not-match toast and leave the screen open for the
        // second try.
        toast(str(R.string.sign_up_form_error_pass_notmatch));
        type(access, R.id.et_access_password_repeat, "secret321");
        shadowOf(access).clickMenuItem(R.id.action_ok);
        AppHost.waitFor("saved", access::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(access).getResultCode());
        // A second screen loads its data again, so the new phone showing there means it was saved.
        AccessActivity again = Robolectric.buildActivity(AccessActivity.class).setup().get();
        AppHost.waitFor("phone", () -> ((TextView) again.findViewById(R.id.et_acces_personal_phone)).getText().toString().equals("611222333"));
    }

    @Test
    public void communicationPreferencesAreSaved() {
        AppHost.signIn("marta@shop.example", "secret321");
        CommunicationActivity comm = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        RecyclerView rv = comm.findViewById(R.id.communicationRecycler);
        // Exactly two preference rows are expected; child 2 of the first row's check group is the
        // SMS box.
        AppHost.waitFor("preferences", () -> rv.getChildCount() == 2);
        CheckBox sms = (CheckBox) ((ViewGroup) rv.getChildAt(0).findViewById(R.id.communication_item_list_check)).getChildAt(2);
        assertEquals("SMS", sms.getText().toString());
        // The state is recorded first so the test holds whichever way the server starts, flipping
        // it either way.
        boolean was = sms.isChecked();
        sms.performClick();
        comm.findViewById(R.id.communicationSaveButton).performClick();
        AppHost.waitFor("saved", comm::isFinishing);
        CommunicationActivity again = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        RecyclerView rv2 = again.findViewById(R.id.communicationRecycler);
        AppHost.waitFor("reloaded", () -> rv2.getChildCount() == 2);
        // A new screen must show the first row's SMS box in the flipped state.
        assertEquals(!was, ((CheckBox) ((ViewGroup) rv2.getChildAt(0).findViewById(R.id.communication_item_list_check)).getChildAt(2)).isChecked());
    }

    /**
     * Builds a fresh row view from the adapter for position i, which works for rows that are not
     * laid out, and reads its title.
     */
    private static String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_row_alert_title)).getText().toString();
    }

    @Test
    public void alertsListMissingItemsSendActivationAndOpenScreens() {
        AppHost.signIn("luis@shop.example", "secret456");
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        ListView list = alerts.findViewById(R.id.lv_alerts);
        AppHost.waitFor("alerts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The mail alert must be first; any date of birth alert row, wherever it is, must open
        // AccessActivity.
        assertEquals(str(R.string.main_alert_mail_title), title(list, 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title(list, i).equals(str(R.string.main_alert_dob_title))) {
                list.performItemClick(null, i, i);
                assertEquals(AccessActivity.class.getName(), started());
            }
        }
        // Tapping the mail alert opens a send dialog; its result text must come to contain the
        // signed-in address once the activation request answers.
        list.performItemClick(null, 0, 0);
        AppHost.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_send_ok).performClick();
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_send_result);
        AppHost.waitFor("activation", () -> result.getText().toString().contains("luis@shop.example"));
    }

    /** The favourites fragment's root: list, sign-in prompt, empty prompt, retry prompt, progress. */
    private static ViewGroup favourites(androidx.fragment.app.FragmentActivity a) {
        // Looks through every fragment of the activity for the favourites fragment; the order of
        // its root's children, as the comment above gives it, is what prompt() and the grid lookup
        // index into.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof com.symerix.version2.favorites.FavoritesFragment) return (ViewGroup) f.getView();
        throw new AssertionError("no favourites");
    }

    /**
     * Waits for child i to be shown, then clicks that prompt's second child, its button.
     */
    private static void prompt(ViewGroup root, int i) {
        AppHost.waitFor("prompt " + i, () -> root.getChildAt(i).getVisibility() == View.VISIBLE);
        ((ViewGroup) root.getChildAt(i)).getChildAt(1).performClick();
    }

    @Test
    public void favouritesSignedOutEmptyAndListed() {
        // Signed out, child 1, the sign-in prompt, shows and its button must open the sign-in
        // screen.
        prompt(favourites(Robolectric.buildActivity(FavoritesActivity.class).setup().get()), 1);
        AppHost.next(LoginActivity.class);
        AppHost.signIn("luis@shop.example", "secret456");
        // Signed in on an account with no favourites, child 2, the empty prompt, shows and its
        // button must start the main shell.
        prompt(favourites(Robolectric.buildActivity(FavoritesActivity.class).setup().get()), 2);
        // peekNextStartedActivity looks without removing, so started() can then pop the same start
        // and check it.
        AppHost.waitFor("home", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainBottomNavigation.class.getName(), started());
        AppHost.signIn("ana@shop.example", "secret123");
        prefs().saveFirstUse(false);
        ActivityController<MainBottomNavigation> controller = Robolectric.buildActivity(MainBottomNavigation.class).setup();
        MainBottomNavigation shell = controller.get();
        shell.findViewById(R.id.navigation_favorites).performClick();
        // Child 0 of the favourites root is the grid.
        RecyclerView grid = (RecyclerView) favourites(shell).getChildAt(0);
        AppHost.waitFor("favourites", () -> grid.getVisibility() == View.VISIBLE && grid.findViewHolderForAdapterPosition(0) != null);
        // The first favourite's price is shown with a comma decimal and a euro sign.
        assertEquals("24,90€", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.product_cv_price)).getText().toString());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductListViewPager.class.getName(), product.getComponent().getClassName());
        // The pager receives the favourites as a list extra whose size must equal the stored
        // favourite count, which is kept as count for the later checks.
        int count = product.getStringArrayListExtra("com.symerix.version2.productList.data").size();
        assertEquals(prefs().getNumFavourites(), count);
        controller.pause();
        ProductListViewPager pager = Robolectric.buildActivity(ProductListViewPager.class, product).setup().get();
        View page = null;
        // Keeps the view of the first ProductFragment found, since the pager can hold more than
        // one page.
        for (androidx.fragment.app.Fragment f : pager.getSupportFragmentManager().getFragments())
            if (page == null && f instanceof ProductFragment) page = f.requireView();
        ImageView heart = page.findViewById(R.id.img_product_favourite);
        // The heart shows before the product has loaded, and a tap then does nothing.
        AppHost.waitFor("product", () -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.fav_on);
        // Tapping a heart that shows as on must lower the stored favourite count by one.
        heart.performClick();
        AppHost.waitFor("removed", () -> prefs().getNumFavourites() == count - 1);
        // The shell is resumed between the two taps, and its grid's item count is checked before
        // the heart is tapped again.
        controller.resume();
        AppHost.waitFor("list", () -> grid.getAdapter().getItemCount() == count);
        // A second tap on the same heart must bring the stored count back to its starting value.
        heart.performClick();
        AppHost.waitFor("added back", () -> prefs().getNumFavourites() == count);
    }

    @Test
    public void linkedNetworksAreListedLinkedAndUnlinked() {
        AppHost.signIn("ana@shop.example", "secret123");
        ActivityController<SocialAccessActivity> controller = Robolectric.buildActivity(SocialAccessActivity.class).setup();
        TextView fb = controller.get().findViewById(R.id.tv_fb_authButton);
        // The link label shows once the linked networks have loaded; a token then links the
        // account and the label turns to unlink.
        AppHost.waitFor("linked networks", () -> fb.getText().toString().equals(str(R.string.social_access_link_fb)));
        controller.get().onFacebookToken("fb-token-ana");
        AppHost.waitFor("linked", () -> fb.getText().toString().equals(str(R.string.social_access_unlink)));
        // Recreating the activity means unlinking runs on a new instance, and its fresh label view
        // must return to the link text.
        controller.recreate();
        SocialAccessActivity social = controller.get();
        social.onFacebookUnlink();
        TextView fb2 = social.findViewById(R.id.tv_fb_authButton);
        AppHost.waitFor("unlinked", () -> fb2.getText().toString().equals(str(R.string.social_access_link_fb)));
    }
}
