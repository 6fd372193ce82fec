package com.symerix.version2.home.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a missing JSON key leaves that field null. Unannotated fields such
 * as image and action are read from keys spelled exactly like the property names.
 */
data class ImageCV (
    val image:String?,
    val action:String?,
    val height:Int?,
    val width:Int?,
    val text: Text?,
){
    data class Text(
        val text:String?,
        val color:String?,
        @SerializedName("subtext_top_color") val subtextTopColor:String?,
        @SerializedName("subtext_bottom_color")val subtextBottomColor:String?,
        val size:String?,
        val align:String?,
        val padding:String?,
        @SerializedName("background_color")val backgroundColor:String?,
        @SerializedName("subtext_top_background")val subTextTopBackgroundColor:String?,
        @SerializedName("subtext_bottom_background")val subTextBottomBackgroundColor:String?,
        @SerializedName("subtext_top")val subtextTop:String?,
        @SerializedName("subtext_bottom")val subtextBottom:String?,
        @SerializedName("subtext_top_size")val subtextTopSize:String?,
        @SerializedName("subtext_bottom_size")val subtextBottomSize:String?,
        val cta:Cta?
    ){
        /**
         * background_color and border_color are mapped by annotation, while text and color are
         * read under their own names.
         */
        data class  Cta(
            val text:String?,
            val color:String?,
            @SerializedName("background_color") val backgroundColor:String?,
            @SerializedName("border_color")val borderColor:String?
        )
    }
}
