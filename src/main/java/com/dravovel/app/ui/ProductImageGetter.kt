package com.dravovel.app.ui

import android.graphics.drawable.Drawable
import android.text.Html
import com.dravovel.app.entity.Product

internal class ProductImageGetter(private val holder: ProductAdapter.ProductViewHolder,
                                  private val adapter: ProductAdapter,
                                  private val product: Product) : Html.ImageGetter {

    /**
     * source is the img src parsed as a resource id, so a non-numeric src throws NumberFormatException.
     * The drawable is a square 4px shorter than a title line: a 40px line height gives 36x36.
     */
    override fun getDrawable(source: String): Drawable {
        val drawable = adapter.getContext().resources.getDrawable(source.toInt())
        val tvH = holder.title.lineHeight - 4
        drawable.setBounds(0, 0, tvH, tvH)
        return drawable
    }
}
