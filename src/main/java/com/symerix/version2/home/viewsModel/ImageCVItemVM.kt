/*
 * Turns an ImageCV model into values ready for display. Null fields become empty strings or zero,
 * hasAction decides whether the image's action is tappable, and getProportionalHeight scales the
 * height to the available width. The nested Text and Cta classes convert style strings (sizes,
 * alignment, percentage padding, colors, HTML line breaks) into Android gravity flags, colors and
 * plain strings, using the parsers in Text's companion object.
 */
package com.symerix.version2.home.viewsModel

import com.symerix.config.ApiConfig

import android.content.res.Resources
import android.view.Gravity
import com.symerix.version2.home.model.ImageCV
import com.symerix.version2.parseColorOrTransparent
import com.symerix.version2.saveDefault

class ImageCVItemVM(imageCV: ImageCV) {

    val image = imageCV.image ?: ""
    val action = imageCV.action ?: ""
    val text: Text? = if(imageCV.text != null) {  Text(imageCV.text) } else null

    private val height = imageCV.height ?: 0
    private val width = imageCV.width ?: 0

    val hasAction: Boolean
        get() {
            // False for an empty action, the bare base URL, the base URL followed by "null" or
            // "javascript:void(0);", or any action containing "blog".
            return action != "" && action != ApiConfig.BASE_URL && action != ApiConfig.BASE_URL + "null" && action != ApiConfig.BASE_URL + "javascript:void(0);" && !action.contains("blog")
        }

    fun getProportionalHeight(width: Float? = null): Float {
        // With no width given, it uses the screen width in dp, that is widthPixels divided by
        // density.
        val proportionalWidth: Float = width ?: run { Resources.getSystem().displayMetrics.let { it.widthPixels / it.density } }

        // With no known height, the result is the width itself, which gives a square.
        if(height == 0) { return proportionalWidth }
        if(proportionalWidth  == 0f) { return 0f}

        // Images narrower than the space keep their natural height; wider ones shrink in
        // proportion. For example, a 600x300 image on a 360 dp screen gives 300 / (600 / 360) =
        // 180.
        return if (proportionalWidth >= this.width.toFloat()) { this.height.toFloat() } else { this.height / (this.width / proportionalWidth) }
    }

    class Text(imageText: ImageCV.Text)
    {
        val text = parseTextHTML(imageText.text)
        val color = parseColorOrTransparent(imageText.color)
        /**
         * Each subtext color falls back to the main text color when its own value is null or
         * empty.
         */
        val subTextTopColor = getColor(imageText.subtextTopColor, imageText.color)
        val subTextBottomColor = getColor(imageText.subtextBottomColor, imageText.color)
        /**
         * This is a getter, so it reads flexAlign after construction even though flexAlign is
         * declared below.
         */
        val hasFlexAlign: Boolean
            get() = flexAlign != null

        val size = parseTextSize(imageText.size)
        val align = parseTextAlign(imageText.align)
        /**
         * Non-null only for align values containing "flex". For example, "flex-left" gives START
         * or CENTER_VERTICAL.
         */
        val flexAlign = parseTextFlexAlign(imageText.align)
        val padding: Padding = Padding(imageText.padding)
        val backgroundColor: Int = parseColorOrTransparent(imageText.backgroundColor)
        val subTextTopBackgroundColor: Int = parseColorOrTransparent(imageText.subTextTopBackgroundColor)
        val subTextBottomBackgroundColor: Int = parseColorOrTransparent(imageText.subTextBottomBackgroundColor)

        val subtextTop: String = parseTextHTML(imageText.subtextTop)
        /**
         * After HTML parsing, a subtext of only "<br>" becomes empty, so this returns false.
         */
        val hasSubTextTop: Boolean
            get() = subtextTop != ""

        val subtextBottom: String = parseTextHTML(imageText.subtextBottom)
        val hasSubTextBottom: Boolean
            get() = subtextBottom != ""

        val subtextTopSize: Int = parseSubTextSize(imageText.subtextTopSize)
        val subtextBottomSize: Int = parseSubTextSize(imageText.subtextBottomSize)
        val cta: Cta? = if(imageText.cta != null) { Cta(imageText.cta) } else null
        /**
         * A CTA counts only when it exists and its text is not empty.
         */
        val hasCta: Boolean
            get() = cta != null && cta.text != ""

        class Cta(imageTextCta: ImageCV.Text.Cta)
        {
            val text = parseTextHTML(imageTextCta.text)
            val color = parseColorOrTransparent(imageTextCta.color)
            val backgroundColor = parseColorOrTransparent(imageTextCta.backgroundColor)
            /**
             * The CTA size is fixed at 11, whatever the input says.
             */
            val size: Int = 11
            val borderColor = parseColorOrTransparent(imageTextCta.borderColor)

        }


        class Padding()
        {
            var top: Int = 0
            var right: Int = 0
            var bottom: Int = 0
            var left: Int = 0

            /**
             * Parts map by position to top, right, bottom and left. "10% 5% 10% 5%" gives 10, 5,
             * 10, 5, missing parts stay 0, extra parts are ignored, and a double space shifts the
             * later values.
             */
            constructor(value: String?) : this() {
                // Format: "top% right% bottom% left%"
                value?.replace("%", "")?.split(" ")?.forEachIndexed { index, part ->
                    when(index)
                    {
                        0 -> top = saveDefault(0) { part.toInt() }
                        1 -> right = saveDefault(0) { part.toInt() }
                        2 -> bottom = saveDefault(0) { part.toInt() }
                        3 -> left = saveDefault(0) { part.toInt() }
                    }
                }
            }
        }

        companion object
        {
            // "big" and "extra-big" both give 22, and null or unknown values give 19.
            fun parseTextSize(value: String?) = when(value)
            {
                "small" -> 16
                "extra-big" -> 22
                "big" -> 22
                "medium" -> 20
                else -> // normal
                    19
            }

            fun parseSubTextSize(value: String?) = when(value)
            {
                "small" -> 14
                "medium" -> 16
                "big" -> 20
                else -> // normal
                    13
            }

            // substringAfter returns the whole string when there is no dash, so "left" and
            // "text-left" both give START.
            fun parseTextAlign(value: String?) = when(value?.substringAfter("-"))
            {
                "left" -> Gravity.START
                "right" -> Gravity.END
                else -> // center | "" | null
                    Gravity.CENTER
            }

            fun parseTextFlexAlign(value: String?) = if(value != null && value.contains("flex")) { (parseTextAlign(value) or Gravity.CENTER_VERTICAL) } else { null }

            fun parseTextHTML(value: String?): String {
                // Each br tag form becomes a newline, " \n " collapses to one newline, and the
                // ends are trimmed.
                return if(value == null) { "" } else { value.replace("<br>", "\n").replace("<br/>", "\n").replace("</br>", "\n").replace(" \n ", "\n").trim() }
            }

            fun getColor(primary: String?, secondly: String?): Int {
                return parseColorOrTransparent(if(primary == null || primary == "") { secondly } else { primary })
            }
        }
    }
}
