/*
 * Pager adapter with one page per category, titled by that category's name; setCategories swaps
 * the list and refreshes the pager. Each page is a keyless ProductListFragment, so every page
 * lists all products.
 */
package com.dravovel.app.ui.main.page

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.dravovel.app.entity.Category
import com.dravovel.app.ui.main.ProductListFragment

class CategoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var categories: List<Category> = emptyList()

    fun setCategories(categories: List<Category>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = ProductListFragment()

    override fun getCount() = categories.size

    override fun getPageTitle(position: Int) = categories[position].name
}
