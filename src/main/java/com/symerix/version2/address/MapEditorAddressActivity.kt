/*
 * Lets the user pick an address by panning a map. When the map is ready, the camera starts at
 * default coordinates read from dimension resources, then moves to the device's last known
 * location if fine-location permission is granted. Each time the camera stops, its centre is
 * reverse-geocoded: the first address line is kept in fullAddress, and the street name and number
 * are shown in textLocation. The user can return the shown text as ADDRESS_KEY, or search
 * fullAddress through CustomPlaceVM and return the first Result's place as CUSTOM_PLACE_KEY.
 */
package com.symerix.version2.address

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Geocoder
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.symerix.BaseSymerixActivity
import com.symerix.R
import com.symerix.version2.getDimension
import com.symerix.version2.observe
import com.symerix.version2.setVisibility
import com.symerix.version2.address.place.viewmodel.CustomPlaceVM
import com.symerix.version2.address.place.viewmodel.Result
import kotlinx.android.synthetic.main.activity_map_editor_address.*
import org.koin.android.viewmodel.ext.android.viewModel

class MapEditorAddressActivity : BaseSymerixActivity(), OnMapReadyCallback {
    private var googleMap: GoogleMap? = null
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Empty until a reverse geocode succeeds, and reset to empty when geocoding throws; the search
     * button does nothing while it is empty.
     */
    private var fullAddress = ""

    private val viewModel by viewModel<CustomPlaceVM>()

    /**
     * Without permission, lastLocation throws SecurityException, and the catch moves the camera to
     * the default point instead.
     */
    private fun getDeviceLocation() {
        try {
            fusedLocationProviderClient?.lastLocation?.addOnCompleteListener { task ->
                val latLngDefaultLatitude = LatLng(
                    getDimension(R.dimen.defaultLatitudeMap),
                    getDimension(R.dimen.defaultLongitudeMap)
                )
                // A successful task with a null result falls back to both default coordinates; a
                // failed task uses the default point directly.
                val latLng = if (task.isSuccessful) {
                    LatLng(
                        task.result?.latitude ?: latLngDefaultLatitude.latitude,
                        task.result?.longitude ?: latLngDefaultLatitude.longitude
                    )
                }else {
                    latLngDefaultLatitude
                }
                googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            }
        } catch (securityException: SecurityException) {
            val latLng = LatLng(
                getDimension(R.dimen.defaultLatitudeMap),
                getDimension(R.dimen.defaultLongitudeMap)
            )
            googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    /**
     * Only when permission is already granted does this locate the device at once; otherwise the
     * dialog's answer arrives in onRequestPermissionsResult with request code 1.
     */
    private fun getLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(ACCESS_FINE_LOCATION),
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
            )
        } else {
            getDeviceLocation()
        }
    }

    private fun prepareView() {
        backButton.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
        }

        gpsButton.setOnClickListener {
            getDeviceLocation()
        }

        // Returns the visible street text, not fullAddress, so the caller gets only the
        // thoroughfare and number.
        textLocationButton.setOnClickListener {
            val intent = Intent()
            intent.putExtra("ADDRESS_KEY", textLocation.text)
            setResult(Activity.RESULT_OK, intent)
            finish()
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
        }

        getLocationButton.setOnClickListener {
            if (fullAddress != "") {
                progressBar.setVisibility(true)
                // Read from the launching intent; it is empty when the extra is missing or is not
                // a String.
                val countryISO: String by lazy {
                    intent?.extras?.get("COUNTRY_ISO") as? String ?: ""
                }
                // The progress bar shown above stays visible until resultMLD emits.
                viewModel.search(fullAddress, countryISO)
            }
        }
    }

    private fun prepareViewModel() {
        // Every emission hides the progress bar, but the screen closes only when the first element
        // is a Result; a null or empty list leaves it open for another try.
        observe(viewModel.resultMLD) {
            progressBar.setVisibility(false)
            when (val result = it?.firstOrNull()) {
                is Result -> {
                    val intent = Intent()
                    intent.putExtra("CUSTOM_PLACE_KEY", result.placeItemVM.place)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
                }
                else -> {}
            }
        }
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_editor_address)
        // The client must exist before onMapReady, which may call getDeviceLocation through
        // getLocationPermission.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        prepareView()
        prepareViewModel()
    }

    override fun onMapReady(b: GoogleMap?) {
        googleMap = b
        // If the style resource is missing, the exception is swallowed and the map keeps its
        // default look.
        try {
            // Customise the styling of the base map using a JSON object defined in a raw resource file.
            b?.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    this,
                    R.raw.style_map
                )
            )
        } catch (e: Resources.NotFoundException) {
        }

        // The listener is registered before the first moveCamera, so the initial move to the
        // default point is geocoded too.
        b?.setOnCameraIdleListener {
            val target = b.cameraPosition?.target
            if (target != null) {
                try {
                    // getFromLocation can throw (for example IOException without network); the
                    // catch then clears fullAddress and the label.
                    val geocoder = Geocoder(this)
                    val result =
                        geocoder.getFromLocation(target.latitude, target.longitude, 1)
                    val address = result.firstOrNull()
                    fullAddress = address?.getAddressLine(0) ?: ""
                    val tempAddress = arrayListOf<String>()
                    address?.thoroughfare?.let {
                        tempAddress.add(it)
                    }
                    address?.subThoroughfare?.let {
                        tempAddress.add(it)
                    }
                    // Joined with ", ", a thoroughfare and number give a label like "Main St, 12";
                    // with neither present, the label is empty.
                    textLocation.text = tempAddress.joinToString()
                } catch (e: Exception) {
                    fullAddress = ""
                    textLocation.text = ""
                }
            }
        }

        val latLng = LatLng(
            getDimension(R.dimen.defaultLatitudeMap),
            getDimension(R.dimen.defaultLongitudeMap)
        )
        b?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        // Asked after the default move, so the map shows the default point until a location
        // arrives.
        getLocationPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // A cancelled request gives an empty array, and a denial leaves the camera at the
                // default point.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getDeviceLocation()
                    }
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // Hides the cart and edit actions from the inherited menu on this screen.
        menu?.findItem(idActionCart)?.isVisible = false
        menu?.findItem(R.id.action_edit)?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes the screen like back, and the item is still passed to
        // super.
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv)
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to recognise this screen's location
         * prompt.
         */
        const val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1
    }
}
