// Stand-in for Anko (layout DSL, dimensions, view properties), written for this app from its callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int) = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float) = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int) = context.dip(value)
fun View.sp(value: Int) = (value * resources.displayMetrics.scaledDensity).toInt()
fun Context.dimen(resource: Int) = resources.getDimensionPixelSize(resource)

/**
 * Throws UnsupportedOperationException in this stub, where Anko throws its own AnkoException.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var View.backgroundColor: Int
    get() = noGetter()
    set(v) = setBackgroundColor(v)
var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
var TextView.lines: Int
    get() = noGetter()
    set(v) = setLines(v)
var View.padding: Int
    get() = noGetter()
    set(v) = setPadding(v, v, v, v)
var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)
var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)
var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)
var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter()
    set(v) = setMargins(v, v, v, v)

fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)
fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
fun RelativeLayout.LayoutParams.bottomOf(view: View) = addRule(RelativeLayout.BELOW, view.id)
fun RelativeLayout.LayoutParams.leftOf(view: View) = addRule(RelativeLayout.LEFT_OF, view.id)
fun RelativeLayout.LayoutParams.rightOf(view: View) = addRule(RelativeLayout.RIGHT_OF, view.id)

fun ViewGroup.childrenSequence(): Sequence<View> = (0 until childCount).asSequence().map { getChildAt(it) }

/** Root of a DSL tree: keeps the one view added to it and, for an activity, makes it the content view. */
class AnkoContext<T>(val ctx: Context, private val setContentView: Boolean) : ViewManager {
    private var root: View? = null
    val view: View get() = root ?: throw IllegalStateException("View was not set previously")

    /**
     * A second added view replaces the first in this stub, while Anko's context throws
     * IllegalStateException when a view is already set.
     */
    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        root = view
        if (setContentView) (ctx as Activity).setContentView(view)
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) = throw UnsupportedOperationException()
    override fun removeView(view: View?) = throw UnsupportedOperationException()
}

interface AnkoComponent<T> {
    fun createView(ui: AnkoContext<T>): View
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View = createView(AnkoContext(activity, true))

/** Creates the view in the manager's context, runs [init] on it, then adds it to the manager. */
@PublishedApi
internal inline fun <T : View> ViewManager.ankoView(factory: (Context) -> T, init: T.() -> Unit): T {
    val view = factory(if (this is AnkoContext<*>) ctx else (this as ViewGroup).context)
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

internal fun <T : View, P : ViewGroup.LayoutParams> T.setLparams(params: P, init: P.() -> Unit): T {
    layoutParams = params.apply(init)
    return this
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float = 0f, init: LinearLayout.LayoutParams.() -> Unit = {}) =
        setLparams(LinearLayout.LayoutParams(width, height, weight), init)
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}) =
        setLparams(RelativeLayout.LayoutParams(width, height), init)
}

open class _HorizontalScrollView(ctx: Context) : HorizontalScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}) =
        setLparams(FrameLayout.LayoutParams(width, height), init)
}

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)
inline fun Context.verticalLayout(init: _LinearLayout.() -> Unit) = AnkoContext<Context>(this, false).verticalLayout(init)
inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = ankoView(::_LinearLayout, init)
inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): RelativeLayout = ankoView(::_RelativeLayout, init)
inline fun Context.relativeLayout(init: _RelativeLayout.() -> Unit) = AnkoContext<Context>(this, false).relativeLayout(init)
inline fun ViewManager.scrollView(init: ScrollView.() -> Unit): ScrollView = ankoView(::ScrollView, init)
inline fun ViewManager.horizontalScrollView(init: _HorizontalScrollView.() -> Unit): HorizontalScrollView = ankoView(::_HorizontalScrollView, init)
/**
 * A null text leaves whatever init set in this stub, while Anko calls setText even with null,
 * which clears it.
 */
inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit): TextView =
    ankoView(::TextView) { init(); if (text != null) setText(text) }
inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = ankoView(::ImageView, init)
inline fun ViewManager.button(init: Button.() -> Unit): Button = ankoView(::Button, init)
inline fun ViewManager.imageButton(imageResource: Int, init: ImageButton.() -> Unit): ImageButton =
    ankoView(::ImageButton) { init(); setImageResource(imageResource) }
inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar = ankoView(::ProgressBar, init)
inline fun ViewManager.view(init: View.() -> Unit): View = ankoView(::View, init)
inline fun ViewManager.webView(init: WebView.() -> Unit): WebView = ankoView(::WebView, init)
