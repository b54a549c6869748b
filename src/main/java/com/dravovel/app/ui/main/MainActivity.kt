/*
 * Hosts the main screen with a five-tab bottom bar. Tab 0 shows a category ViewPager with its
 * TabLayout, and tabs 1, 3 and 4 show a fragment in a shared container. Tab 2 does not change the
 * content but opens a web view activity. onTabUnselected records the tab that was left, so
 * onResume can move the bar back off tab 2 after the user returns. Categories come from an
 * Observable bound to the activity lifecycle, which currently emits an empty list. showCategory
 * puts an "all" category in front and hands the list to CategoryPagerAdapter.
 */
package com.dravovel.app.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.dravovel.app.applySchedulers
import com.dravovel.app.entity.Category
import com.dravovel.app.ui.BaseActivity
import com.dravovel.app.ui.main.page.CategoryPagerAdapter
import com.dravovel.app.ui.webview.X5WebViewActivity
import com.dravovel.quantt.R
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_main.*
import me.alzz.base.addSingleFragment
import me.alzz.base.toast

class MainActivity : BaseActivity() {

    private val categoryLoader = CategoryLoader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupBottomNav()
        setupBottomNavListener()

        categoryLoader.load()
    }

    private fun setupBottomNav() {
        bottomNav
                .addItem(BottomNavigationItem(R.drawable.ic_nav_home, R.string.nav_main))
                .addItem(BottomNavigationItem(R.drawable.ic_nav_brand, R.string.nav_brand))
                .addItem(BottomNavigationItem(R.drawable.ic_nav_search, R.string.nav_search))
                .addItem(BottomNavigationItem(R.drawable.ic_nav_cheap, R.string.nav_cheap))
                .addItem(BottomNavigationItem(R.drawable.ic_nav_hot, R.string.nav_hot))
                .initialise()

        // The listener is not registered yet, so this first selection does not run onTabSelected,
        // and unselectTabPos stays at -1.
        bottomNav.selectTab(0)
    }

    /**
     * The same set is passed to every addSingleFragment call for tabs 1, 3 and 4.
     */
    private val fragments = mutableSetOf<Fragment>()

    private fun setupBottomNavListener() {
        bottomNav.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabSelected(pos: Int) {
                when (pos) {
                    0 -> switchContent(true)
                    1 -> {
                        // Tab 1 adds its fragment before switching visibility, while tabs 3 and 4
                        // switch first. Every branch ends with the container visible.
                        addSingleFragment(R.id.fragmentContainer, BrandFragment::class.java, fragments); switchContent(false)
                    }
                    2 -> {
                        // The content is left as it was, and the bar stays on tab 2 until onResume
                        // restores the earlier tab.
                        X5WebViewActivity.start(this@MainActivity, "http://www.shop.example/link/search")
                    }
                    3 -> {
                        switchContent(false); addSingleFragment(R.id.fragmentContainer, CheapFragment::class.java, fragments)
                    }
                    4 -> {
                        switchContent(false); addSingleFragment(R.id.fragmentContainer, HotFragment::class.java, fragments)
                    }
                    else -> toast("未处理 Menu")
                }
            }

            override fun onTabUnselected(pos: Int) {
                // Holds the tab most recently left. It stays at -1 until a tab is first
                // unselected.
                unselectTabPos = pos
            }

            override fun onTabReselected(pos: Int) {
                if (pos == 0) {
                    // Tapping home again jumps back to the first page, the "all" category.
                    viewPager.currentItem = 0
                }
            }
        })
    }

    private var unselectTabPos = -1

    override fun onResume() {
        super.onResume()
        // -1 means no tab has ever been left, so there is nothing to restore.
        if (unselectTabPos >= 0) {
            // The earlier tab is restored only while the bar still sits on tab 2, which is the
            // case after returning from the web view.
            if (bottomNav.currentSelectedPosition == 2) {
                bottomNav.selectTab(unselectTabPos)
            }
        }
    }

    /**
     * GONE removes the hidden views from layout, so only one of the category pager and the
     * fragment container takes space.
     */
    private fun switchContent(isCategory: Boolean) {
        if (isCategory) {
            fragmentContainer.visibility = View.GONE
            tabLayout.visibility = View.VISIBLE
            viewPager.visibility = View.VISIBLE
        } else {
            fragmentContainer.visibility = View.VISIBLE
            tabLayout.visibility = View.GONE
            viewPager.visibility = View.GONE
        }
    }

    private inner class CategoryLoader {
        fun load() {
            // The source emits one empty list and then completes. showCategory therefore gets an
            // empty list, and only the "all" tab appears.
            Observable.create<List<Category>> {
                it.onNext(emptyList())
                it.onComplete()
            }
                    .applySchedulers()
                    .bindToLifecycle(this@MainActivity)
                    .subscribe({
                        showCategory(it)
                    }, {
                        Toast.makeText(this@MainActivity, "加载失败", Toast.LENGTH_SHORT).show()
                    })
        }
    }

    fun showCategory(categoryList: List<Category>) {
        // This copies the list so the caller's list is not changed. Inserting at index 0 turns [A,
        // B] into [all, A, B], so every real category moves one tab to the right.
        val categoryListWithAll = categoryList.toMutableList()
        val all = Category()
        all.name = "全部"
        categoryListWithAll.add(0, all)
        val adapter: CategoryPagerAdapter
        // The adapter is created on the first call and reused on later calls.
        if (viewPager.adapter == null) {
            adapter = CategoryPagerAdapter(supportFragmentManager)
            viewPager.adapter = adapter
        } else {
            adapter = viewPager.adapter as CategoryPagerAdapter
        }
        adapter.setCategories(categoryListWithAll)
        // The tabs are rebuilt from the adapter's current pages after every update.
        tabLayout.setupWithViewPager(viewPager)
    }

    companion object {
        /**
         * Any Context can launch the activity this way.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
