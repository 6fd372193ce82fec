/*
 * Shows a two-step prompt that asks the user to rate the app. A first panel offers a like choice
 * and a feedback choice. Choosing like cross-fades to a second panel with a rate button. The rate
 * button clears the preference flag that the companion's showRatingApp reads, so later checks of
 * that flag see false. The feedback path closes the screen and leaves the flag unchanged.
 */
package com.symerix.version2.rating

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import com.symerix.version2.showRatingApp

class RatingAppActivity: Activity() {

    companion object{

        /**
         * Returns the stored flag as it is; in this file only the rate button writes it, and only
         * to false.
         */
        fun showRatingApp(preferencesHelper: PreferencesHelper): Boolean {
            return preferencesHelper.showRatingApp
        }
    }

    /**
     * Filled in onCreate from the platform's medium animation time and 0 until then, so crossFade
     * only animates properly after onCreate has run.
     */
    private var mShortAnimationDuration: Int = 0

    /**
     * Starts both animations together: the second panel goes from transparent to opaque while the
     * first fades out. Only when the fade-out ends is the first panel set to GONE, so it stops
     * taking space and touches.
     */
    private fun crossFade() {
        val secondView = findViewById<ViewGroup>(R.id.secondViewRating)
        secondView.alpha = 0f
        secondView.visibility = View.VISIBLE
        secondView.animate()
            .alpha(1f)
            .setDuration(mShortAnimationDuration.toLong())
            .setListener(null)

        val mainView = findViewById<ConstraintLayout>(R.id.firstViewRating)
        mainView.animate()
            .alpha(0f)
            .setDuration(mShortAnimationDuration.toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ViewGroup>(R.id.firstViewRating).visibility = View.GONE
                }
            })
    }

    /**
     * Tries the store app's market URI first; if starting it throws, it falls back to the web URL
     * for the same package.
     */
    private fun openGooglePlay(){
        try {
            val uri = Uri.parse("market://details?id=" + packageName)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            val uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating_app)

        val secondView = findViewById<ViewGroup>(R.id.secondViewRating)
        // Hidden at start, so only the first panel shows until crossFade runs.
        secondView.visibility = View.GONE

        mShortAnimationDuration = resources.getInteger(
            android.R.integer.config_mediumAnimTime)

        val likeView = findViewById<ConstraintLayout>(R.id.rating_view_rating)
        likeView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                crossFade()
            }
        })

        val feedbackView = findViewById<ConstraintLayout>(R.id.feedback_view_rating)
        feedbackView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:feedback@shop.example")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No mail application is installed; the screen simply closes.
                }
                // Runs whether or not a mail app was opened.
                finish()
            }
        })

        val rateApp = findViewById<Button>(R.id.button_rating)
        rateApp.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                openGooglePlay()
                // Cleared after the store is opened, so showRatingApp returns false from then on.
                PreferencesHelper(this@RatingAppActivity).showRatingApp = false
                finish()
            }
        })
    }
}
