/*
 * Full-screen barcode scanner that hands the first decoded text back to the activity that started
 * it. onCreate makes a ZXingScannerView the content view, onResume registers this activity as
 * result handler and starts the camera, and onPause stops it. handleResult puts the text in the
 * result intent under RESULT, sets RESULT_OK and finishes.
 */
package com.symerix.version2.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        mScannerView = ZXingScannerView(this)
        setContentView(mScannerView)
    }

    override fun onResume() {
        super.onResume()
        mScannerView!!.setResultHandler(this)
        mScannerView!!.startCamera()
    }

    override fun onPause() {
        super.onPause()
        mScannerView!!.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        val returnIntent = Intent()
        returnIntent.putExtra(RESULT, rawResult.text)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    companion object {
        /**
         * Extra key under which the decoded text is returned.
         */
        const val RESULT = "com.symerix.version2.fragments.result"
    }
}
