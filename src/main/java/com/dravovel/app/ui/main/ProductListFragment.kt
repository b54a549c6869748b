/*
 * Lists products parsed from the bundled R.raw.products JSON in a RecyclerView built in code.
 * onCreateView shows the loading indicator and parses the file on the io scheduler. Back on the
 * main thread it hides the indicator, then either fills the adapter or shows a failure toast. The
 * three subclasses fix key, so each bottom tab reads only its own array.
 */
package com.dravovel.app.ui.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravovel.app.LoadingHelper
import com.dravovel.app.applySchedulers
import com.dravovel.app.entity.Product
import com.dravovel.app.ui.ProductAdapter
import com.dravovel.app.ui.webview.X5WebViewActivity
import com.dravovel.quantt.R
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import me.alzz.base.toast
import org.json.JSONObject

/** Lists the products of R.raw.products under [key], or all of them without a key. */
open class ProductListFragment(private val key: String? = null) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val adapter = ProductAdapter(context)
        adapter.setItemClickListener { _, product -> X5WebViewActivity.start(context, product.link) }
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Both the success callback and the error callback hide this again.
        LoadingHelper.show(activity)
        val resources = context.resources
        // Opening, reading and parsing all run inside fromCallable, so bad JSON or a missing key
        // reaches the error callback; use closes the reader.
        Observable.fromCallable { readProducts(JSONObject(resources.openRawResource(R.raw.products).reader().use { it.readText() })) }
                .applySchedulers()
                .bindToLifecycle(this)
                .subscribe({
                    LoadingHelper.hide(activity)
                    adapter.setProducts(it)
                }, {
                    LoadingHelper.hide(activity)
                    context.toast("加载失败")
                })
        return recyclerView
    }

    private fun readProducts(json: JSONObject): List<Product> {
        // With a key, only that array is read, and a key absent from the file throws. Without one,
        // every top-level array is read in key order, so three arrays of 2 give 6 products.
        val arrays = (key?.let { listOf(it) } ?: json.keys().asSequence().toList()).map { json.getJSONArray(it) }
        return arrays.flatMap { array -> (0 until array.length()).map { array.getJSONObject(it) } }.map {
            Product().apply {
                // Every field is required: a missing or mistyped value throws and fails the whole
                // list.
                coverImage = it.getString("coverImage")
                recommend = it.getString("recommend")
                shopType = it.getString("shopType")
                shortTitle = it.getString("shortTitle")
                price = it.getDouble("price")
                nowPrice = it.getDouble("nowPrice")
                couponMoney = it.getDouble("couponMoney")
                monthSales = it.getInt("monthSales")
                link = it.getString("link")
            }
        }
    }
}

class BrandFragment : ProductListFragment("brand")

class CheapFragment : ProductListFragment("cheap")

class HotFragment : ProductListFragment("hot")
