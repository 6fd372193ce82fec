/*
 * Hosts SectionsFragment under a toolbar with an up arrow, and applies the stored user language
 * before anything else is set up. The fragment is added only on a fresh start. After recreation
 * the fragment manager restores the existing one, so the container is not filled twice. Leaving by
 * the back key or the up arrow finishes the activity with the same reverse horizontal fade
 * animation.
 */
package com.symerix.sections;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MyContextWrapper;

public class SectionsActivity extends AppCompatActivity {

    /**
     * Wraps the base context with the saved language before super attaches it, so the layout and
     * title strings resolved later in onCreate use that locale.
     */
    @Override
    protected void attachBaseContext(Context base) {

        PreferencesHelper preferencesHelper = new PreferencesHelper(base);
        String lang = preferencesHelper.getUserLang();
        super.attachBaseContext(MyContextWrapper.Companion.wrap(base, lang));

    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition( R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // set layout el layou en si
        setContentView( R.layout.activity_sections );
        // The toolbar id comes from com.symerix.app.R, while the layout and strings come from
        // com.symerix.R.
        Toolbar toolbar = findViewById( com.symerix.app.R.id.app_bar );
        setSupportActionBar( toolbar );

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled( true );
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setTitle( getString( R.string.sections_title ) );

        if( savedInstanceState == null ) {

            SectionsFragment fragment = new SectionsFragment();
            // commitAllowingStateLoss lets the add go through even after the state has been saved;
            // the only cost is that this add would not be restored.
            getSupportFragmentManager().beginTransaction().add( R.id.fragment_container_sections, fragment ).commitAllowingStateLoss();

        }


    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        // The up arrow is handled the same way as back. The item is still passed to super, so the
        // method returns whatever the base class reports.
        if( item.getItemId() == android.R.id.home ) {
            finish();
            overridePendingTransition( R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv );
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

}
