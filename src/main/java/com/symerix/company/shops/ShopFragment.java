/*
 * Shows one shop's details and turns three views into actions: calling the shop, starting
 * navigation to its coordinates, and opening a product availability search for it. The shop comes
 * in as a serialized argument set by newInstance and is read back in onCreateView only while the
 * field is still null. Tapping the phone number runs callPhone. If the call permission is missing,
 * callPhone asks for it with request code 0, and onRequestPermissionsResult runs callPhone again
 * once that request comes back granted.
 */
package com.symerix.company.shops;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.symerix.R;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.VolleySingleton;

public class ShopFragment extends Fragment {

    /**
     * Set from the arguments in onCreateView. Every click listener below reads it without a null
     * check, so it has to be set by the time the views are shown.
     */
    private Shop shop;


    //
    // PRIVATE METHODS
    //

    private void callPhone() {

        // Without the permission no call is placed now. The user's answer arrives in
        // onRequestPermissionsResult, which calls this method again when it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // Request code 0 has to match the case handled in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);

        } else {

            // Spaces are removed and the extension in parentheses is dialed after a pause
            String uri = "tel:" + shop.getTelephone().replace(" ", "").replace("(", ",,").replace(")", "");

            // ACTION_CALL places the call straight away, which is why the permission check above
            // is needed. For example "012 345 (67)" becomes "tel:012345,,67".
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }


    //
    // PUBLIC METHODS
    //

    public static ShopFragment newInstance(Shop shop) {

        // Handing the shop over through the arguments bundle lets the framework recreate the
        // fragment with the same shop. putSerializable requires Shop to be Serializable.
        ShopFragment sf = new ShopFragment();

        Bundle args = new Bundle();

        args.putSerializable("shop", shop);
        sf.setArguments(args);

        return sf;
    }


    //
    // LIFE CYCLE
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        ImageLoader imageLoader;
        FragmentActivity activity = getActivity();


        // Get shop instance from bundle

        if (shop == null) {

            // Only the "shop" key written by newInstance is read here.
            Bundle extra = getArguments();
            if (extra != null && extra.containsKey("shop")) {
                shop = (Shop) extra.getSerializable("shop");
            }
        }


        TextView tvShopAddressA = (TextView) view.findViewById(R.id.tv_shop_address_a);
        // The street goes through Capitalize, while the post code below is shown as received.
        tvShopAddressA.setText(Capitalize.capitalize(shop.getAddress().getStreet()));

        TextView tvShopAddressB = (TextView) view.findViewById(R.id.tv_shop_address_b);
        // The second address line has the form "<post code> - <city> (<region>)", with city and
        // region passed through Capitalize.
        tvShopAddressB.setText(shop.getAddress().getPostCode() + " - " +
                Capitalize.capitalize(shop.getAddress().getDisplayCity()) + " (" +
                Capitalize.capitalize(shop.getAddress().getDisplayRegion()) + ")");

        NetworkImageView nivImg = (NetworkImageView) view.findViewById(R.id.img_shop);
        // NetworkImageView fetches the URL itself, using the app-wide ImageLoader held by
        // VolleySingleton.
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        nivImg.setImageUrl(shop.getImage(), imageLoader);

        TextView tvShopTimetableMonFri = (TextView) view.findViewById(R.id.tv_shop_timetable_mon_fri);
        tvShopTimetableMonFri.setText(shop.getTimetableMonToFri());

        TextView tvShopTimetableSat = (TextView) view.findViewById(R.id.tv_shop_timetable_sat);
        tvShopTimetableSat.setText(shop.getTimetableSat());

        TextView tvTelephone = (TextView) view.findViewById(R.id.tv_shop_telephone);
        tvTelephone.setText(shop.getTelephone());
        tvTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });

        View tvNavigate = view.findViewById(R.id.tv_shop_navigate);
        tvNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The google.navigation scheme with q= set to the shop's coordinates asks an
                // installed navigation app for a route to that point.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + shop.getCoordinates());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // FLAG_ACTIVITY_NEW_TASK starts the navigation screen in its own task rather than
                // on this app's back stack.
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mapIntent);
            }
        });

        View tvSearchProduct = view.findViewById(R.id.tv_shop_search_product);
        tvSearchProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent().setClass(getActivity(), ShopAvailabilityActivity.class);

                // The whole Shop object goes into the extras under "shop", the same key this
                // fragment uses for its own arguments.
                i.putExtra("shop", shop);

                startActivity(i);
                // The fade transition has to be set right after startActivity to apply to that
                // launch.
                getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);

            }

        });


        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 0, the call permission asked for in callPhone, is handled.
        // grantResults can be empty when the request is interrupted, hence the length check.
        switch (requestCode) {

            case 0:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    callPhone();

                }

        }

    }

}
