/*
 * Shows two lists of options, one about the company and one with help topics, and opens the chosen
 * entry as a web page in StaticWebActivity. onCreate sets up two toolbars and finds both
 * ListViews, then calls setOptions. setOptions fills each list and attaches a click handler that
 * maps the row position to a pair of string resources, a title and a relative URL. Both values go
 * to openStaticWeb. The back button and the toolbar home arrow both finish the activity with the
 * same reverse fade.
 */
package com.symerix.company;

import com.symerix.config.ApiConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebActivity;

import java.util.ArrayList;

public class CompanyActivity extends BaseSymerixActivity {
    private ListView lvCompany;
    private ListView lvHelp;

    /**
     * Builds the full address by appending the relative path to ApiConfig.API_URL_STATICS, so URL
     * resources must hold only the part after that prefix. The title and address are passed as the
     * "url" and "title" extras.
     */
    private void openStaticWeb(String title, String url) {
        Intent i = new Intent().setClass(this, StaticWebActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("url", ApiConfig.API_URL_STATICS + url);
        bundle.putString("title", title);
        i.putExtras(bundle);

        startActivity(i);
        // Set right after startActivity so the forward fade applies to this transition; the
        // closing paths use the _inv pair instead.
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    private void setOptions(){
        PreferencesHelper preferences = new PreferencesHelper(this);

        // Row order here is the contract with the switch below: position 0 is know-us, 1 seller
        // reviews, 2 security and 3 work.
        ArrayList<String> listCompany = new ArrayList<>();
        listCompany.add(getString(R.string.company_option_know_us));
        listCompany.add(getString(R.string.company_option_sellerreviews));
        listCompany.add(getString(R.string.company_option_security));
        // The work entry is added only when the stored country id equals the string "240". In
        // every other case the list has three rows and case 3 below cannot be reached. equals is
        // called on the literal, so a null country id simply fails the test.
        if ("240".equals(preferences.getCountryId())) {
            listCompany.add(getString(R.string.company_option_work));
        }

        // Eight fixed rows, whose order must match cases 0 to 7 of the help click handler.
        ArrayList<String> listHelps = new ArrayList<>();
        listHelps.add(getString(R.string.help_option_support));
        listHelps.add(getString(R.string.help_option_conditions));
        listHelps.add(getString(R.string.help_option_privacy));
        listHelps.add(getString(R.string.help_option_howto));
        listHelps.add(getString(R.string.help_option_shippingcosts));
        listHelps.add(getString(R.string.help_option_returns));
        listHelps.add(getString(R.string.help_option_pyamentmethods));
        listHelps.add(getString(R.string.help_option_campaigns));

        lvCompany.setAdapter(new ArrayAdapter<>(this, R.layout.row_simple_list_item, R.id.tv_row_simple_item, listCompany));
        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the clicked row position, which is also its index in listCompany. Each case
                // loads the URL resource paired with that row's title.
                switch (i) {
                    case 0:
                        String companyKnowUsUrl = getString(R.string.company_option_know_us_url);
                        openStaticWeb(getString(R.string.company_option_know_us), companyKnowUsUrl);
                        break;

                    case 1:
                        String companySellerRewiewsUrl = getString(R.string.company_option_sellerreviews_url);
                        openStaticWeb(getString(R.string.company_option_sellerreviews), companySellerRewiewsUrl);
                        break;

                    case 2:
                        String companySecurityUrl = getString(R.string.company_option_security_url);
                        openStaticWeb(getString(R.string.company_option_security), companySecurityUrl);
                        break;

                    case 3:
                        String companyWorkUrl = getString(R.string.company_option_work_url);
                        openStaticWeb(getString(R.string.company_option_work), companyWorkUrl);
                        break;

                    default:
                }
            }
        });

        lvHelp.setAdapter(new ArrayAdapter<>(this, R.layout.row_simple_list_item, R.id.tv_row_simple_item, listHelps));
        lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 7 follow the order in which listHelps was filled. Any reordering
                // above must be mirrored here, or rows will open the wrong page.
                switch (i) {
                    case 0:
                        String helpSupportUrl = getString(R.string.help_option_support_url);
                        openStaticWeb(getString(R.string.help_option_support), helpSupportUrl);
                        break;

                    case 1:
                        String helpConditionsUrl = getString(R.string.help_option_conditions_url);
                        openStaticWeb(getString(R.string.help_option_conditions), helpConditionsUrl);
                        break;

                    case 2:
                        String helpPrivacyUrl = getString(R.string.help_option_privacy_url);
                        openStaticWeb(getString(R.string.help_option_privacy), helpPrivacyUrl);
                        break;

                    case 3:
                        String helpHowtoUrl = getString(R.string.help_option_howto_url);
                        openStaticWeb(getString(R.string.help_option_howto), helpHowtoUrl);
                        break;

                    case 4:
                        String helpShippingUrl = getString(R.string.help_option_shippingcosts_url);
                        openStaticWeb(getString(R.string.help_option_shippingcosts), helpShippingUrl);
                        break;

                    case 5:
                        String helpReturnUrl = getString(R.string.help_option_returns_url);
                        openStaticWeb(getString(R.string.help_option_returns), helpReturnUrl);
                        break;

                    case 6:
                        String helpPaymentmethodUrl = getString(R.string.help_option_pyamentmethods_url);
                        openStaticWeb(getString(R.string.help_option_pyamentmethods), helpPaymentmethodUrl);
                        break;

                    case 7:
                        String helpCampaignsUrl = getString(R.string.help_option_campaigns_url);
                        openStaticWeb(getString(R.string.help_option_campaigns), helpCampaignsUrl);
                        break;

                    default:
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // The activity finishes first and the reverse animation is set right after, the same order
        // the home arrow uses in onOptionsItemSelected.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        // The first toolbar becomes the support action bar and gets the help title. The toolbar
        // field is then reassigned to app_bar_2, which only gets the company title, so after
        // onCreate the field points at the second toolbar.
        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.help_title));

        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar_2);
        toolbar.setTitle(getString(R.string.company_title));

        lvCompany = findViewById(R.id.lv_company);
        lvHelp = findViewById(R.id.lv_help);
        // Must follow the two findViewById calls, since setOptions attaches adapters and listeners
        // to lvCompany and lvHelp.
        setOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) arrow is handled here; every item, home included, is still passed on
        // to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the cart and chat items on this screen. Both ids must be present in the menu that
        // reaches this method, because the findItem results are used directly. Returning true
        // keeps the menu displayed.
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        menuItemCart.setVisible(false);

        MenuItem menuItemChat = menu.findItem(R.id.action_chat);
        menuItemChat.setVisible(false);

        return true;
    }
}
