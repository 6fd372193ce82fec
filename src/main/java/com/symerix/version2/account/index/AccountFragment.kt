/*
 * Runs the account screen: a header with the stored user name and avatar, a list of account
 * options, and a logout item in the toolbar menu. Tapping an option usually starts another
 * activity. Tickets and country instead run their own flows. Tickets checks the stored keep-alive
 * date, renews the session if it has passed, fetches a JWT and hands it to Zendesk before opening
 * the request list. The avatar path goes from a gallery or camera choice through runtime
 * permission checks, the activity result, a square crop, a JPEG file and an upload whose returned
 * URL is stored and redrawn. The uri field carries the camera output file from openCamera to
 * setDataPicture, and most steps check isAdded because view-model callbacks can arrive after the
 * fragment is detached.
 */
package com.symerix.version2.account.index

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.auth0.android.jwt.JWT
import com.facebook.login.LoginManager
import com.symerix.FirstConfigurationGeozonesActivity
import com.symerix.R
import com.symerix.account.AccountEnterpriseActivity
import com.symerix.account.AccountSettingsActivity
import com.symerix.account.ZopimChatActivityOwner
import com.symerix.account.ntcard.NTCardActivity
import com.symerix.account.orders.OrderListActivity
import com.symerix.account.referrals.ReferralsActivity
import com.symerix.account.reviews.CustomerReviewsActivity
import com.symerix.alerts.AlertsActivity
import com.symerix.chat.ImageFilePath
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.MainBottomNavigation
import com.symerix.version2.account.index.adapter.AccountAdapter
import com.symerix.version2.account.index.model.IdAccountOption
import com.symerix.version2.account.index.viewModel.AccountOptionVM
import com.symerix.version2.account.index.viewModel.AccountVM
import com.symerix.version2.cropToSquare
import com.symerix.version2.fragments.BaseFragment
import com.symerix.version2.resetMessageChat
import com.symerix.volley.CircularNetworkImageView
import com.symerix.volley.VolleySingleton

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.requestlist.RequestListActivity
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

class AccountFragment : BaseFragment() {

    /**
     * Set by prepareAccountOption and null until the view is created, so the reload methods skip
     * the redraw before then.
     */
    private var adapter: AccountAdapter? = null
    /**
     * Supplies the option list the adapter shows. reloadMessagesChat and reloadTickets ask it to
     * refresh and then redraw the adapter.
     */
    private var accountOptionVM: AccountOptionVM?= null
    /**
     * Created lazily by Koin on first access, with a PreferencesHelper built from requireContext,
     * so it must not be touched before the fragment is attached.
     */
    private val viewModel: AccountVM by viewModel { parametersOf(PreferencesHelper(requireContext())) }
    /**
     * True from the moment the chat option is tapped until the next onResume clears it.
     */
    var chatActive = false
    /**
     * Content URI of the file the camera writes into. It is set in openCamera, read back in
     * setDataPicture when the camera result arrives, and stays null if no file could be created.
     */
    private var uri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pref = PreferencesHelper(requireActivity())
        // The header shows the user name as stored in preferences; onResume reads it again.
        requireView().findViewById<TextView>(R.id.tv_header_account).text = pref.userName
        // Required so onCreateOptionsMenu is called and the exit item appears.
        setHasOptionsMenu(true)
        prepareAccountOption()
        showImageProfile()
    }

    override fun configureToolbar(actionBar: ActionBar?) {
        super.configureToolbar(actionBar)
        actionBar?.apply {
            // capitalize only uppercases the first character, so a title such as "my account"
            // becomes "My account".
            title = getString(R.string.account_title).capitalize()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rereads the name on every resume, so a value changed while another screen was open shows
        // up here.
        if (isAdded) {
            val pref = PreferencesHelper(requireActivity())
            requireView().findViewById<TextView>(R.id.tv_header_account).text = pref.userName
        }
        // Any resume clears the flag set when the chat option was tapped.
        chatActive = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.exit_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the exit item is handled, and it opens a confirmation dialog rather than logging out
     * directly. Every other item falls through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_exit -> {
                showLogOutDialog()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Gallery and camera results share one branch; find maps the integer code back to the enum
        // that setDataPicture switches on. Results that are not RESULT_OK or carry no data are
        // ignored.
        when (requestCode) {
            MainBottomNavigation.ActivityResult.GALLERY_PICTURE.value,
            MainBottomNavigation.ActivityResult.CAMERA_REQUEST.value -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    setDataPicture(MainBottomNavigation.ActivityResult.find(requestCode), data)
                }
            }
            MainBottomNavigation.ActivityResult.CHANGE_COUNTRY.value -> {
                // When the country activity started from the COUNTRY option returns OK, this
                // action is sent as a local broadcast to listeners in the same process. Nothing is
                // sent on cancel or when detached.
                if (resultCode == Activity.RESULT_OK && isAdded) {
                    val broadcastIntent = Intent("com.symerix.version2.MainBottomNavigation.change_geozone")
                    LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(broadcastIntent)
                }
            }
        }
    }

    /**
     * Permission requests reuse the activity result codes as request codes. Only the first result
     * is checked because each request asks for one permission. On a grant the same opener runs
     * again and rechecks, so openCamera can come back here a second time for storage. Denials are
     * dropped without a message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MainBottomNavigation.ActivityResult.CAMERA_REQUEST.value -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                }
            }
            MainBottomNavigation.ActivityResult.GALLERY_PICTURE.value -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                }
            }
        }
    }

    private fun prepareAccountOption() {
        if (isAdded) {
            // Builds a fresh AccountOptionVM and adapter on each call; the click lambda passes the
            // tapped option's id to tapAccountOption.
            val manager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.lv_account_options).layoutManager = manager
            accountOptionVM = AccountOptionVM(requireActivity())
            adapter = AccountAdapter(accountOptionVM!!.list) { tapAccountOption(it.id) }
            requireView().findViewById<RecyclerView>(R.id.lv_account_options).adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    fun reloadMessagesChat() {
        if (isAdded) {
            accountOptionVM?.let {
                // The callback redraws the whole list once the view model has reloaded.
                it.reloadMessagesChat(requireActivity()) {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    fun reloadTickets() {
        if (isAdded) {
            accountOptionVM?.let {
                // Called from loadZendesk after ticket messages are reset in preferences, so the
                // list reflects the reset.
                it.reloadTickets(requireActivity()) {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    //////////// ACCOUNT OPTION
    private fun tapAccountOption(option: IdAccountOption) {
        // Each option maps to an Intent to start, or to null when the branch already started its
        // own flow (tickets, country). Only non-null intents are started, with the horizontal fade
        // transition.
        val intent = when (option) {
            IdAccountOption.CHAT -> {

                val intent = Intent(activity, ZopimChatActivityOwner::class.java)
                // Before chat opens, the flag is set, stored chat messages are reset and the list
                // is redrawn.
                chatActive = true
                resetMessageChat(activity)
                reloadMessagesChat()
                intent
            }

            IdAccountOption.REFERRALS -> Intent(activity, ReferralsActivity::class.java)

            IdAccountOption.VIPCARD -> {
                Intent(activity, NTCardActivity::class.java)
            }

            IdAccountOption.ORDERS -> {
                Intent(activity, OrderListActivity::class.java)
            }

            IdAccountOption.REVIEWS -> {
                Intent(activity, CustomerReviewsActivity::class.java)
            }

            IdAccountOption.TICKETS -> {
                // Tickets need a JWT fetched asynchronously, so nothing is started here.
                showTicketWithJWT()
                null
            }

            IdAccountOption.SETTINGS -> {
                Intent(activity, AccountSettingsActivity::class.java)
            }

            IdAccountOption.COUNTRY -> {
                val intent = Intent(activity, FirstConfigurationGeozonesActivity::class.java)
                intent.putExtra(FirstConfigurationGeozonesActivity.FROM_ACCOUNT_USER, true)
                // Started for result so that onActivityResult can send the geozone broadcast; the
                // extra marks the launch as coming from the account screen.
                startActivityForResult(intent, MainBottomNavigation.ActivityResult.CHANGE_COUNTRY.value)
                null
            }
            IdAccountOption.COMPANY -> {

                Intent(activity, AccountEnterpriseActivity::class.java)
            }
            IdAccountOption.ALERTS -> {
                Intent(activity, AlertsActivity::class.java)
            }
        }
        intent?.let {
            startActivity(it)
            requireActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
        }
    }

    private fun showLogOutDialog() {
        if (!isAdded) return
        // Logout runs only from the positive button; cancel just closes the dialog.
        MaterialDialog(requireContext()).show {
            title(R.string.logout_dialog_title)
            message(R.string.logout_dialog_text)
            positiveButton(R.string.accept) { logOut() }
            negativeButton(R.string.cancel)
        }
    }

    private fun sessionExpiredActions() {
        if (isAdded) {
            // Clears local login state and chat messages. The Facebook logout is wrapped so any
            // exception it throws does not stop the rest.
            PreferencesHelper(context).logOut()
            resetMessageChat(activity)

            try {
                LoginManager.getInstance().logOut()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("HardwareIds")
    private fun logOut() {
        if (!isAdded) return
        requireView().findViewById<ProgressBar>(R.id.lv_account_progressBar).visibility = View.VISIBLE
        // Read before local data is cleared, then passed to the server logout.
        val deviceId = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
        // The local session is cleared at once, before the server call returns. The callback then
        // hides the progress bar through the nullable view, which may already be gone, and
        // restarts the activity.
        sessionExpiredActions()
        viewModel.logout(deviceId) {
            view?.findViewById<ProgressBar>(R.id.lv_account_progressBar)?.visibility = View.GONE
            mFragmentNavigation.restartActivity()
        }
    }

    ///////////// ZENDESK ////////////
    private fun showTicketWithJWT() {
        if (!isAdded) {
            return
        }
        requireView().findViewById<ProgressBar>(R.id.lv_account_progressBar).visibility = View.VISIBLE
        val preferencesHelper = PreferencesHelper(activity)
        val nowDate = Date()
        // keepAlive must already be stored when tickets are opened; a null value throws here.
        val keepAliveDate = preferencesHelper.keepAlive!!
        // A stored keep-alive earlier than now renews the session first; otherwise the JWT is
        // requested directly.
        if (keepAliveDate.time < nowDate.time) {
            loadNewSession()
        } else {
            // The progress bar is hidden whether or not a token comes back. A null token leaves
            // the user on this screen with no message.
            viewModel.getJWT {
                view?.findViewById<ProgressBar>(R.id.lv_account_progressBar)?.visibility = View.INVISIBLE
                if (it != null) {
                    loadZendesk(it)
                }
            }
        }
    }

    private fun loadNewSession() {
        viewModel.loadNewSession {
            // On success the new keep-alive date is saved, and showTicketWithJWT runs again
            // against that date; on failure only the progress bar is hidden.
            if (it != null) {
                if (isAdded) {
                    PreferencesHelper(activity).saveKeepAlive(it)
                }
                showTicketWithJWT()
            } else if (isAdded) {
                requireView()
                        .findViewById<ProgressBar>(R.id.lv_account_progressBar)
                        .visibility = View.INVISIBLE
            }
        }
    }

    private fun loadZendesk(token: String) {
        if (!isAdded) {
            return
        }
        // An empty token does nothing.
        if (token != "") {
            val identity = JwtIdentity(token)
            Zendesk.INSTANCE.setIdentity(identity)

            val jwt = JWT(token)
            // Missing claims become empty strings, so the identifier is always
            // "username:signature". For example, username "u1" and signature "s9" give "u1:s9",
            // and two missing claims give ":".
            val userID = jwt.getClaim("username").asString() ?: ""
            val signature = jwt.getClaim("signature").asString() ?: ""

            val deviceIdentifier = "$userID:$signature"
            // The push registration result is only logged; the request list opens without waiting
            // for it.
            val pushRegistrationProvider = Zendesk.INSTANCE.provider()!!.pushRegistrationProvider()
            pushRegistrationProvider.registerWithDeviceIdentifier(deviceIdentifier, object : ZendeskCallback<String>() {
                override fun onSuccess(id: String) {
                    Log.d("Zendesk", "Registro de PUSH Correcto")
                }

                override fun onError(error: ErrorResponse) {
                    Log.d("Zendesk", error.reason)
                }
            })

            // Ticket message state is reset and the option list reloaded before the Zendesk
            // request list is shown.
            PreferencesHelper(activity).resetTicketsMessages()
            reloadTickets()
            RequestListActivity.builder().show(requireContext())
        }
    }

    /////////////// AVATAR /////////////////

    /**
     * Muestra el avatar del usuario, de no tener uno muestra la opción de crear uno
     */
    private fun showImageProfile() {
        if (!isAdded) return
        val pref = PreferencesHelper(context)
        val imgURL = pref.profileImage
        // The stored URL counts as absent when null, empty or the literal text "null". In that
        // case the placeholder image is shown, and tapping it opens the picker dialog.
        if (imgURL == null || imgURL.matches("".toRegex()) || imgURL.matches("null".toRegex())) {
            requireView().findViewById<FrameLayout>(R.id.layout_img_header_account).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_default_header_account).setOnClickListener {
                openImageIntent()
            }
            requireView().findViewById<ImageView>(R.id.img_default_header_account).visibility = View.VISIBLE
        } else {
            // Otherwise the round network image loads through the shared Volley image loader,
            // using the same drawable while loading and on error. Tapping it also opens the picker
            // dialog.
            requireView().findViewById<FrameLayout>(R.id.layout_img_header_account).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_default_header_account).visibility = View.GONE
            requireView().findViewById<CircularNetworkImageView>(R.id.img_header_account).setImageUrl(pref.profileImage, VolleySingleton.getInstance(context).imageLoader)
            requireView().findViewById<CircularNetworkImageView>(R.id.img_header_account).setErrorImageResId(R.drawable.user_ratings)
            requireView().findViewById<CircularNetworkImageView>(R.id.img_header_account).setDefaultImageResId(R.drawable.user_ratings)
            requireView().findViewById<CircularNetworkImageView>(R.id.img_header_account).setOnClickListener {
                openImageIntent()
            }
        }
    }

    /**
     * Muestra el dialog para crear el avatar desde cualquier fuente de imagen.
     */
    private fun openImageIntent() {
        if (!isAdded) return
        MaterialDialog(requireContext()).show {
            title(R.string.account_profile_dialog_title)
            message (R.string.account_profile_dialog_text)
            positiveButton(R.string.account_profile_dialog_gallery) {
                openGallery()
            }
            negativeButton(R.string.account_profile_dialog_camera) {
                openCamera()
            }
        }
    }

    /**
     * Abre la galería.
     */
    private fun openGallery() {
        // Without read permission, the request is made and the method returns; on a grant,
        // onRequestPermissionsResult calls openGallery again.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MainBottomNavigation.ActivityResult.GALLERY_PICTURE.value)
            return
        }

        // Any app that returns content of an image type can answer; the result arrives in
        // onActivityResult under GALLERY_PICTURE.
        val intent = Intent(Intent.ACTION_GET_CONTENT, null).apply {
            type = "image/*"
            putExtra("return-data", true)
        }
        startActivityForResult(intent, MainBottomNavigation.ActivityResult.GALLERY_PICTURE.value)
    }

    /**
     * Abre la cámara.
     */
    private fun openCamera() {
        // Se verifica si se tienen los permisos para abrir la cámara.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Camera permission is checked first, then write storage. Each missing one ends the
            // call with a request under the CAMERA_REQUEST code, so granting both can take two
            // rounds through onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), MainBottomNavigation.ActivityResult.CAMERA_REQUEST.value)
            return
        }
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MainBottomNavigation.ActivityResult.CAMERA_REQUEST.value)
            return
        }

        // Se crea la intención de abrir la cámara
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing happens if no installed app can handle image capture.
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            var photoFile: File? = null
            try {
                // If the file cannot be created, the exception is logged, photoFile stays null and
                // no camera is started.
                photoFile = createImageFile()
            } catch (ex: IOException) {
                Log.i("AccountFragment", ex.localizedMessage)
            }

            // Se obtiene el archivo creado e inicia la acción para tomar la foto.
            if (photoFile != null) {
                // The camera app writes the full image into this content URI instead of returning
                // it in the result. The URI is kept in the field for setDataPicture.
                uri = FileProvider.getUriForFile(requireContext(), "com.symerix.app.fileprovider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                requireActivity().startActivityForResult(takePictureIntent, MainBottomNavigation.ActivityResult.CAMERA_REQUEST.value)
            }
        }
    }


    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // createTempFile adds its own random digits between this prefix and the suffix, so two
        // photos in the same second still get distinct names. If getExternalFilesDir returns null,
        // createTempFile falls back to the default temporary directory.
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )
    }

    /**
     * Realiza la carga de la imagen al servidor
     */
    private fun uploadImage(path: String) {
        // The spinner over the avatar stays visible until the upload callback runs.
        requireView().findViewById<ProgressBar>(R.id.pb_loading_img_header).visibility = View.VISIBLE
        viewModel.uploadImage(path) {
            view?.findViewById<ProgressBar>(R.id.pb_loading_img_header)?.visibility = View.GONE
            // A null result means the upload failed. On success the returned value is stored as
            // the profile image URL, and showImageProfile redraws the header in its loaded state.
            if (it == null || !isAdded) {
                showError(context?.getString(R.string.comm_generic_error) ?: "")
            } else {
                PreferencesHelper(context).saveProfileImage(it)
                showImageProfile()
            }
        }
    }

    /**
     * Muestra un error al usuario cuando falla la conexión con el servidor
     */
    private fun showError(error: String) {
        // The toast is shown only while attached, so late callbacks need no check of their own.
        if (isAdded) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Establece la imagen tomada/seleccionada
     * Corta la imagen en un cuadrado, guarda un archivo con la imagen resultante y envía
     * la ruta de ese archivo al servidor.
     */
    fun setDataPicture(requestCode: MainBottomNavigation.ActivityResult, data: Intent?) {
        // Returns early when detached, since requireContext below would throw.
        if (!isAdded) return
        var bitmap : Bitmap? = null
        // Se analiza cuál fue la acción realizada para obtener la imagen.
        when (requestCode) {
            MainBottomNavigation.ActivityResult.GALLERY_PICTURE -> {
                val selectedImage = data?.data
                // A gallery item whose file path cannot be resolved ends the method without any
                // message.
                val filePath = ImageFilePath.getPath(context, selectedImage) ?: return
                bitmap = BitmapFactory.decodeFile(filePath)
            }
            MainBottomNavigation.ActivityResult.CAMERA_REQUEST -> {
                if (uri != null) {
                    // The camera image is read back from the file written through uri; a null uri
                    // leaves bitmap null.
                    bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, uri)
                }
            }
            else -> {}
        }

        // Una vez obtenida la imagen se recorta, se guarda el archivo y se sube al servidor
        if (bitmap != null) {
            // Nothing is uploaded when no bitmap could be decoded.
            uploadImage(saveBitmap(requireContext().cropToSquare(bitmap)))
        }
    }

    /**
     * Se guarda el mapa de bits e retorna la ruta del archivo en el cual se guarda.
     */
    private fun saveBitmap(image: Bitmap): String {
        // Se crea el archivo del avatar.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Named like createImageFile but with a different prefix, in the same app pictures
        // directory.
        val imageFileName = "JPEG_CROP" + timeStamp + "_"
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFile = File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )

        // Se comprime la imagen y se exporta al archivo
        val bytes = ByteArrayOutputStream()
        // The whole JPEG is built in memory at quality 100, then written with one call.
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        // se escribe el archivo.
        val fo = FileOutputStream(imageFile)
        // finally closes the stream even when write throws, and the IOException still propagates
        // to the caller.
        try {
            fo.write(bytes.toByteArray())
            fo.flush()
        } finally {
            // se cierra el flujo de salida
            fo.close()
        }

        // se retorna la ruta del archivo.
        return imageFile.absolutePath
    }

    companion object {
        /**
         * Simple class name, usable as a fragment tag or log tag.
         */
        val TAG: String = AccountFragment::class.java.simpleName

        /**
         * Returns a new fragment with no arguments.
         */
        fun newInstance() = AccountFragment()
    }
}
