/*
 * Lists products in a RecyclerView, with every row inflated from the horizontal item layout. The
 * adapter is itself the single click listener for all rows. During binding each row's tag is set
 * to its position, and onClick reads it back to pass the matching product to the item-click
 * lambda. setProducts replaces the list with a full refresh, while appendProducts adds to the end
 * with a range-insert notification. Tmall-type products get an inline icon in the title through an
 * HTML img tag whose src is a drawable resource id, which ProductImageGetter turns into a
 * drawable.
 */
package com.dravovel.app.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dravovel.app.ImageLoader
import com.dravovel.app.entity.Product
import com.dravovel.quantt.R
import me.alzz.base.amountFormat

class ProductAdapter(private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * The adapter owns this list. Callers' lists are copied into it and never kept.
     */
    private val products: MutableList<Product> = ArrayList()

    /**
     * Stays null until setItemClickListener is called, and row clicks do nothing until then.
     */
    private var itemClickListener: ((View, Product) -> Unit)? = null

    /**
     * ProductImageGetter calls this to load the title icon.
     */
    fun getContext(): Context {
        return context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateItem(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder returns a ProductViewHolder for every
        // viewType.
        bindProduct(holder as ProductViewHolder, position)
    }

    fun setProducts(newProducts: List<Product>?) {
        products.clear()
        // A null list just empties the adapter.
        newProducts?.also {
            products.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun appendProducts(moreProducts: List<Product>?) {
        moreProducts?.also {
            products.addAll(it)
            // The start index is the size before adding, for example 10 existing plus 5 new gives
            // a size of 15, so the range starts at 10 with a count of 5. A null list adds nothing
            // and sends no notification.
            notifyItemRangeInserted(products.size - moreProducts.size, moreProducts.size)
        }
    }

    fun setItemClickListener(listener: (View, Product) -> Unit) {
        this.itemClickListener = listener
    }

    fun inflateItem(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_horizontal, parent, false)
        // One listener is shared by every row, and the row tag is what tells them apart.
        view.setOnClickListener(this)
        return ProductViewHolder(view)
    }

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val coverImage = itemView.findViewById<ImageView>(R.id.coverIv)!!

        val title = itemView.findViewById<TextView>(R.id.titleTv)!!

        val recommend = itemView.findViewById<TextView>(R.id.recommendTv)!!

        val originPrice = itemView.findViewById<TextView>(R.id.originPriceTv)!!

        val amountOfBuyer = itemView.findViewById<TextView>(R.id.amountOfBuyerTv)!!

        val price = itemView.findViewById<TextView>(R.id.priceTv)!!

        val coupon = itemView.findViewById<TextView>(R.id.couponTv)!!

    }

    override fun getItemCount(): Int {
        return products.size
    }

    fun bindProduct(holder: ProductViewHolder, position: Int) {
        // Rebinding a recycled view overwrites the tag, so it always holds the latest bound
        // position.
        holder.itemView.tag = position
        val product = products[position]
        ImageLoader.with(context).load(product.coverImage).centerCrop().into(holder.coverImage)
        holder.recommend.text = product.recommend
        if ("tmall" == product.shopType) {
            // The src is the resource id written as text. The title is escaped so any markup
            // inside it is shown as plain text.
            holder.title.text = Html.fromHtml("<img src='${R.drawable.ic_tmall}'/> "
                    + Html.escapeHtml(product.shortTitle), ProductImageGetter(holder, this, product), null)
            holder.originPrice.text = "天猫价 " + amountFormat(product.price) + "元"
        } else {
            holder.title.text = product.shortTitle
            holder.originPrice.text = "淘宝价 " + amountFormat(product.price) + "元"
        }
        holder.amountOfBuyer.text = "月销量" + product.monthSales + "件"
        holder.price.text = amountFormat(product.nowPrice)
        holder.coupon.text = amountFormat(product.couponMoney) + "元券"
    }

    override fun onClick(v: View) {
        itemClickListener?.let {
            // This is the position stored by bindProduct.
            val pos = v.tag as Int
            it(v, products[pos])
        }
    }
}
