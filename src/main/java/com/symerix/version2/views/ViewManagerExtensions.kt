/*
 * Builds the home screen's views in code with Anko DSL extension functions on ViewManager. Each
 * function adds its view to the receiver and returns it, so callers can chain lparams onto the
 * result. home() is the entry point: it can place a search bar, then fills a scroll view by
 * switching on each mapped item's type and calling banner, gridProductsHome, carouselImages,
 * sliderProducts or paging. Those builders share titleCV for section headers and imageWithText for
 * clickable images, and send every tap back through the optional HomeViewDelegate. Widths come
 * from the system display metrics, which cover the whole screen rather than the parent's measured
 * width.
 */
package com.symerix.version2.views

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerix.R
import com.symerix.version2.borderTextView
import com.symerix.version2.home.adapters.PagingCVAdapter
import com.symerix.version2.home.adapters.ProductCVAdapter
import com.symerix.version2.home.viewsModel.BannerImagesVM
import com.symerix.version2.home.viewsModel.CarouselImagesVM
import com.symerix.version2.home.viewsModel.GridProductsVM
import com.symerix.version2.home.viewsModel.ImageCVItemVM
import com.symerix.version2.home.viewsModel.MapperHome
import com.symerix.version2.home.viewsModel.MapperItemHome
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.home.viewsModel.SliderImagesVM
import com.symerix.version2.home.viewsModel.SliderProductsVM
import com.symerix.version2.home.viewsModel.SwitchCVItemVM
import com.symerix.version2.percentageDpWidth
import com.squareup.picasso.Picasso
import me.relex.circleindicator.CircleIndicator
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomOf
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.lines
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.support.v4.viewPager

/**
 * Toolbar styled entirely from app resources, so its background colour and title, subtitle and
 * popup styles change in the resource files rather than here.
 */
fun ViewManager.appToolbar() = toolbar {
    backgroundResource = R.color.Grey7
    setTitleTextAppearance(context, R.style.ToolbarTitleTextStyle)
    setSubtitleTextAppearance(context, R.style.ToolbarSubTitleTextStyle)
    setPopupTheme(R.style.CustomToolbarTheme)
}

/**
 * Two-column product grid. heightMax is half the screen width in pixels minus two separators; for
 * example, 1080px and an 8px separator give 540 - 16 = 524, which is handed to the adapter. A tap
 * passes the section title, the tapped item and the whole list to the delegate.
 */
fun ViewManager.gridProducts(title: String, data: List<ProductCVItemVM>, delegate: HomeViewDelegate? = null) = recyclerView {
    val spaceSeparation = context.dimen(R.dimen.home_product_separator_recyclerview)
    val spaceBottom = context.dimen(R.dimen.home_product_bottom_recyclerview)
    val spaceTop = context.dimen(R.dimen.home_product_top_recyclerview)
    val widthPixels = Resources.getSystem().displayMetrics.widthPixels
    val heightMax = (widthPixels / 2) - spaceSeparation * 2

    layoutManager =  GridLayoutManager(context,2).apply {
        // Products take one column, the progress bar spans both
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // adapter is the RecyclerView's own property, assigned a few lines below; the
                // lookup only reads it when the grid lays out, and by then it is set.
                return  when (adapter?.getItemViewType(position)) {
                    ProductCVAdapter.Type.ITEM.value -> 1
                    ProductCVAdapter.Type.PROGRESSBAR.value -> 2
                    else -> -1
                }

            }
        }
    }

    adapter = ProductCVAdapter(data,heightMax) {
        delegate?.productToClick(title, it, data)
    }

    // spaceSeparation is passed twice, next to the separate top and bottom dimens, so the grid and
    // sliderProducts share one gap value.
    addItemDecoration(SpacesItemDecoration(spaceTop, spaceSeparation, spaceBottom, spaceSeparation))
}

/**
 * An empty title still returns an empty vertical layout, so callers always receive a view, but no
 * header row is drawn. A non-empty title is centred between two 15dp pink squares.
 */
fun ViewManager.titleCV(textTitle: String) = verticalLayout {
    if (textTitle != "") {
        relativeLayout {

            setPadding(context.dip(8), 0, context.dip(8), 0)
            val text = textView {
                text = textTitle
                setGravity(Gravity.CENTER)
                // The squares below anchor to this TextView through leftOf/rightOf, which are
                // id-based RelativeLayout rules; without an id they would not attach beside the
                // text.
                id = View.generateViewId()
                textColor = ContextCompat.getColor(context, R.color.Black6)
                textSize = 18f
                typeface = ResourcesCompat.getFont(context, R.font.assistant_download)
            }.lparams(wrapContent, wrapContent) {
                addRule(RelativeLayout.CENTER_HORIZONTAL)

            }
            view {
                backgroundColor = ContextCompat.getColor(context, R.color.Pink4)
            }.lparams(context.dip(15), context.dip(15)) {
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = 0
                rightMargin = context.dip(16)
                leftOf(text)
            }

            view {
                backgroundColor = ContextCompat.getColor(context, R.color.Pink4)
            }.lparams(context.dip(15), context.dip(15)) {
                addRule(RelativeLayout.CENTER_VERTICAL)
                rightMargin = 0
                leftMargin = context.dip(16)
                rightOf(text)
            }
        }.lparams(width = matchParent) {
            bottomMargin = context.dimen(R.dimen.home_padding_title_bottom)

        }
    }
}

/**
 * Image pager whose height in dp comes from the first image's proportional height; an empty
 * collection gives height 0. It can add a page indicator on top and a row of switches beneath.
 */
fun ViewManager.paging(slider: SliderImagesVM, delegate: HomeViewDelegate? = null) = relativeLayout {
    val adapter = PagingCVAdapter(context, slider.collection) { delegate?.imageToClick(it) }
    val heightProportional = slider.collection.getOrNull(0)?.getProportionalHeight() ?: 0F
    val viewPager = viewPager {
        // The id lets the switch row below use bottomOf(viewPager).
        id = View.generateViewId()
        this.adapter = adapter
    }.lparams(width = matchParent, height = context.dip(heightProportional)) {
        addRule(RelativeLayout.ALIGN_PARENT_TOP)
    }
    if (slider.pagination) {
        // The indicator is created outside the DSL, so it needs its own RelativeLayout params and
        // an explicit addView.
        val indicator = CircleIndicator(context)
        indicator.setViewPager(viewPager)
        val heightIndicator = context.dip(48)
        val layoutParamsIndicator = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            heightIndicator
        )

        layoutParamsIndicator.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The top margin pushes the 48dp indicator to the pager's bottom edge: for a 200dp pager
        // it starts 152dp down and ends at 200dp, overlapping the images.
        layoutParamsIndicator.setMargins(0, context.dip(heightProportional - 48), 0, 0)

        indicator.gravity = Gravity.CENTER
        addView(indicator, layoutParamsIndicator)

    }

    if (slider.switches.isNotEmpty()) {
        horizontalScrollView {
            val heightSwitches = context.dip(50)
            val displayMetrics = Resources.getSystem().displayMetrics
            // Each switch is displayMetrics.percentageDpWidth(2) minus 16dp wide. The row scrolls
            // sideways when the switches overflow.
            val widthSwitch = displayMetrics.percentageDpWidth(2) - 16f

            // One switchView per switch, side by side in a single 50dp-high row.
            linearLayout {
                slider.switches.forEach {
                    switchView(it)
                        .lparams(width = context.dip(widthSwitch), height = matchParent)
                }
            }.lparams(width= wrapContent,height = heightSwitches)
        }.lparams(width = matchParent, height = wrapContent) {
            topMargin = context.dip(8)
            bottomOf(viewPager)
        }
    }
}

/**
 * Stacks the title and then one row per inner list of banners.collection. Every image in a row
 * gets the same dp width, percentageDpWidth(row size), and the row's height comes from the row's
 * first image. Taps go to imageToClick.
 */
fun ViewManager.banner(banners: BannerImagesVM, delegate: HomeViewDelegate? = null) = verticalLayout {
    titleCV(banners.title)
    // Despite the name, this holds the DisplayMetrics object, not a pixel count.
    val widthPixels = Resources.getSystem().displayMetrics
    verticalLayout {
        var position = 0
        banners.collection.forEach{ imageCVItemVMS ->
            val percentageDpWidth = widthPixels.percentageDpWidth(imageCVItemVMS.size)
            val heightProportional = imageCVItemVMS.firstOrNull()?.getProportionalHeight(percentageDpWidth) ?: 0F
            // position is the running count of images placed so far, including this row.
            position += imageCVItemVMS.size
            linearLayout {
                imageCVItemVMS.forEach {
                    imageWithText(it, percentageDpWidth) {
                        delegate?.imageToClick(it)
                    }.lparams(context.dip(percentageDpWidth), matchParent)
                }
            }.lparams(
                width = matchParent,
                height = context.dip(heightProportional)
            ) {
                // Only the row whose running total is exactly 3 gets the extra bottom spacing, and
                // only for five-banner sets. Rows of 1, 2 and 2 give totals 1, 3 and 5, and rows
                // of 2, 1 and 2 give 2, 3 and 5; in both cases the second row is spaced.
                if (position == 3 && banners.isFiveBanner()) bottomMargin = context.dimen(R.dimen.home_padding_bottom)
            }
        }
    }
}

/**
 * Horizontally scrolling carousel. Every slide has width background, in dp, and the height that
 * the first item's proportional height gives for that width. In three-slide mode the strip turns
 * grey, its height is fixed to the slide width, and each card gets 2dp elevation plus 6dp side and
 * 12dp vertical margins.
 */
fun ViewManager.carouselImages(carousel: CarouselImagesVM, delegate: HomeViewDelegate? = null) = verticalLayout {
    titleCV(carousel.title)
    horizontalScrollView {
        val widthPixels = Resources.getSystem().displayMetrics
        // background is a width in dp, not a colour; one-slide carousels trim 30dp off it.
        val background = when (carousel.isOneSlide) {
            true -> widthPixels.percentageDpWidth(carousel.slidesShown) - 30F
            false -> widthPixels.percentageDpWidth(carousel.slidesShown)
        }
        backgroundColor = ContextCompat.getColor(context, R.color.White)
        var heightWidthContent = ViewGroup.LayoutParams.WRAP_CONTENT
        if (carousel.isThreeSlide) {
            backgroundColor = ContextCompat.getColor(context, R.color.Grey9)
            // The inner row's height is set to the slide width, so three-slide cards sit in a box
            // as tall as one slide is wide.
            heightWidthContent = context.dip(background)
        }
        linearLayout {
            val heightProportional = carousel.collection.firstOrNull()?.getProportionalHeight(background) ?: 0F
            carousel.collection.forEach {
                cardView {
                    val marginCV = if (carousel.isThreeSlide) {
                        2
                    } else 0
                    elevation = context.dip(marginCV).toFloat()
                    imageWithText(it,background) {
                        delegate?.imageToClick(it)
                    }.lparams(width = context.dip(background),height =  context.dip(heightProportional)) {
                        // The 8dp on each side of the image adds to the slide width, so the
                        // visible strip is wider than slidesShown times background.
                        leftMargin= context.dip(8)
                        rightMargin= context.dip(8)
                        gravity = Gravity.CENTER_VERTICAL

                    }

                }.lparams(width = wrapContent,height = matchParent) {
                    if (carousel.isThreeSlide) {
                        marginEnd = context.dip(6)
                        marginStart = context.dip(6)
                        topMargin = context.dip(12)
                        bottomMargin = context.dip(12)
                    }
                }
            }
        }.lparams(width = wrapContent, height = heightWidthContent)
    }
}

/**
 * Section header plus product grid; the grid gets the same title, which is passed back with
 * product taps.
 */
fun ViewManager.gridProductsHome(grid: GridProductsVM, homeViewDelegate: HomeViewDelegate? = null) = verticalLayout {
    titleCV(grid.title)
    gridProducts(grid.title,grid.collection,homeViewDelegate)
}

/**
 * Root of the home screen. Without rules, the search bar and the refresh layout both sit at the
 * top of the RelativeLayout and overlap.
 */
fun ViewManager.home(data: MapperHome, homeViewDelegate: HomeViewDelegate, showSearchView: Boolean = true) = relativeLayout {
    var margin: Int = 0
    if (showSearchView) {
        searchHomeView(homeViewDelegate)
            .lparams(matchParent, context.dip(45)) {
                setMargins(context.dip(8),context.dip(8),context.dip(8),context.dip(8))
            }
        // 61dp equals the 45dp bar plus its 8dp top and bottom margins; the spacer below uses it
        // so content starts under the bar.
        margin = 61
    }
    swipeRefreshLayout {
        setColorSchemeColors(ContextCompat.getColor(context, R.color.Pink4))
        // Disabled, so the pull gesture never starts a refresh; only its colour is set.
        isEnabled = false
        scrollView {
            verticalLayout {
                // Spacer that leaves room for the search bar above the content
                view {
                    layoutParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context.dip(margin))
                }
                data.collection.forEach { itemMapped ->
                    val homeCV: View? = when (itemMapped.type) {
                        MapperItemHome.Type.BANNERS -> banner(itemMapped as BannerImagesVM, homeViewDelegate)
                        MapperItemHome.Type.GRID -> gridProductsHome(itemMapped as GridProductsVM, homeViewDelegate)
                        MapperItemHome.Type.CAROUSEL -> carouselImages(
                            itemMapped as CarouselImagesVM,
                            homeViewDelegate
                        )
                        MapperItemHome.Type.PRODUCT -> sliderProducts(itemMapped as SliderProductsVM, homeViewDelegate)
                        MapperItemHome.Type.SLIDER -> paging(itemMapped as SliderImagesVM, homeViewDelegate)
                        else -> null
                    }
                    homeCV?.backgroundColor = Color.WHITE
                    // Full width, with home_padding_bottom separating consecutive sections.
                    homeCV?.lparams(width = matchParent) {
                        bottomMargin = context.dimen(R.dimen.home_padding_bottom)
                    }
                }
            }
        }
    }
}

/**
 * Semi-transparent search bar. A tap anywhere calls searchToClick, except on the barcode icon,
 * whose own click listener calls goToBarcodeScanner. The zero widths with weights of 10, 80 and 10
 * split the bar's width between icon, hint and icon.
 */
fun ViewManager.searchHomeView(delegate: HomeViewDelegate? = null) = linearLayout {
    alpha = 0.9F
    backgroundColor = Color.WHITE
    elevation = context.dip(6).toFloat()
    gravity = Gravity.CENTER_VERTICAL
    onClick {
        delegate?.searchToClick()
    }
    imageView {
        setImageResource(android.R.drawable.ic_search_category_default)
    }.lparams(width = context.dip(0),height = context.dip(22.5F), weight = 10F) {
        leftMargin = context.dip(8)
    }
    textView {
        hint = context.getString(R.string.search_view_text)
    }.lparams(width = context.dip(0),height = wrapContent, weight = 80F) {
        leftMargin = context.dip(8)
    }

    imageView {
        setImageResource(R.drawable.ic_barcode_scan_grey600_36dp)
        onClick {
            delegate?.goToBarcodeScanner()
        }
    }.lparams(width = context.dip(0),height = context.dip(22.5F), weight = 10F) {
        rightMargin = context.dip(8)
    }

}

/**
 * Clickable image filling its parent, with an optional text overlay. padding is the item's width
 * in dp, and the overlay margins are percentages of it: a 180dp item with padding.left 10 gets an
 * 18dp left margin. No bottom margin is applied.
 */
fun ViewManager.imageWithText(imageCVItemVM: ImageCVItemVM, padding: Float, action: () -> Unit) = relativeLayout {
    onClick {
        action.invoke()
    }
    isClickable = true
    val image = imageView{

    }.lparams(matchParent, matchParent)
    // An empty URL skips loading and leaves the ImageView blank.
    if (imageCVItemVM.image != "") {
        Picasso.get().load(imageCVItemVM.image)
            .fit()
            .into(image)
    }
    val textItem = imageCVItemVM.text
    textItem?.let {

        verticalLayout {

            verticalLayout {

                // The !! depends on hasFlexAlign being true only when flexAlign is non-null. In
                // flex mode the container's own gravity places the texts and it stretches to full
                // height; otherwise each text is placed through its layout gravity and the
                // container wraps its content.
                if (it.hasFlexAlign) gravity = it.flexAlign!!
                if (it.hasSubTextTop) {
                    textView {
                        text = it.subtextTop
                        textColor = it.subTextTopColor
                        textSize = it.subtextTopSize.toFloat()
                        setTypeface(null, Typeface.BOLD)
                        gravity = it.align
                        backgroundColor = it.subTextTopBackgroundColor
                    }.lparams(wrapContent, wrapContent){
                        if (!it.hasFlexAlign) gravity = it.align
                    }

                }
                textView {
                    text = it.text
                    textColor = it.color
                    textSize = it.size.toFloat()
                    setTypeface(null, Typeface.BOLD)
                    gravity = it.align
                    backgroundColor = it.backgroundColor
                }.lparams(matchParent, wrapContent){
                    if (!it.hasFlexAlign) gravity = it.align
                }
                if (it.hasSubTextBottom) {
                    textView {
                        text = it.subtextBottom
                        textColor = it.subTextBottomColor
                        textSize = it.subtextBottomSize.toFloat()
                        setTypeface(null, Typeface.BOLD)
                        gravity = it.align
                        backgroundColor = it.subTextBottomBackgroundColor
                    }.lparams(wrapContent, wrapContent){
                        if (!it.hasFlexAlign) gravity = it.align
                    }

                }

                // This only ends the init block, so the lparams after it still apply; items
                // without a CTA just get no button.
                if (!it.hasCta) return@verticalLayout
                // The !! depends on hasCta being true only when cta is non-null.
                val cta = it.cta!!
                textView {
                    text = cta.text
                    textColor = cta.color
                    textSize = cta.size.toFloat()
                    backgroundColor = cta.backgroundColor
                    setTypeface(null, Typeface.BOLD)
                    val margin = context.dip(4)
                    setPadding(margin, margin, margin, margin)
                    // The border drawable replaces the background colour set a few lines above,
                    // which it also receives.
                    background = borderTextView(cta.borderColor
                        , cta.backgroundColor)
                    lines = 1
                    gravity = it.align
                }.lparams(wrapContent, wrapContent){
                    if (!it.hasFlexAlign) gravity = it.align
                }

            }.lparams(width = matchParent, height = if(it.hasFlexAlign) matchParent else wrapContent)

        }.lparams(matchParent, matchParent){
            leftMargin = context.dip((padding / 100)*it.padding.left)
            rightMargin = context.dip((padding / 100)*it.padding.right)
            topMargin = context.dip((padding / 100)*it.padding.top)
        }

    }
}

/**
 * Horizontal product strip under a title. heightMax is 43% of the screen width in pixels,
 * truncated: 1080 gives 464. No top or bottom spacing is added, only side separators.
 */
fun ViewManager.sliderProducts(slider: SliderProductsVM, delegate: HomeViewDelegate? = null) = verticalLayout {
    titleCV(slider.title)
    val spaceSeparation = context.dimen(R.dimen.home_product_separator_recyclerview)
    val heightMax = (Resources.getSystem().displayMetrics.widthPixels * 0.43).toInt()
    recyclerView {
        layoutManager =  LinearLayoutManager(
            context, RecyclerView.HORIZONTAL, false
        )
        adapter = ProductCVAdapter(slider.collection,heightMax) {
            delegate?.productToClick(slider.title, it, slider.collection)
        }

        addItemDecoration(SpacesItemDecoration(0, spaceSeparation, 0, spaceSeparation))
    }.lparams(width = matchParent, height = wrapContent)
}

/**
 * 50dp switch cell: a 30dp icon, loaded only when its URL is non-empty, then bold text over a 10sp
 * subtext.
 */
fun ViewManager.switchView(switchCVItemVM: SwitchCVItemVM) = linearLayout {
        gravity = Gravity.CENTER_VERTICAL
        backgroundColor = ContextCompat.getColor(context, R.color.Grey7)
        val icon = imageView {
        }.lparams(context.dip(30),context.dip(30)) {
            marginStart = context.dip(8)
        }
        if (switchCVItemVM.icon != "") {
            Picasso.get().load(switchCVItemVM.icon)
                .fit()
                .into(icon)
        }

        verticalLayout {
            textView {
                textSize = 10F
                text = switchCVItemVM.text
                textColor = ContextCompat.getColor(context, R.color.Black6)
                setTypeface(null, Typeface.BOLD)
            }.lparams(width = matchParent, height = wrapContent)

            textView {
                textSize = 10F
                text = switchCVItemVM.subtext
                textColor = ContextCompat.getColor(context, R.color.Black6)

            }.lparams(width = matchParent, height = wrapContent)

        }.lparams(width = matchParent, height = wrapContent) {
            marginStart = context.dip(8)
            marginEnd = context.dip(8)
        }

    }

/**
 * Full-size overlay filled with the given colour int (a colour value, not a resource id), with a
 * progress bar centred in it.
 */
fun ViewManager.totalProgressBar(background: Int) = relativeLayout {
    relativeLayout {
        backgroundColor = background
        progressBar {

        }.lparams(wrapContent, wrapContent) {
            gravity = Gravity.CENTER
            this.addRule(RelativeLayout.CENTER_VERTICAL)
            this.addRule(RelativeLayout.CENTER_IN_PARENT)
            this.addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
    }.lparams(width = matchParent, height = matchParent)
}
