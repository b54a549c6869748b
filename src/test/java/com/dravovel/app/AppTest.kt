/*
 * Robolectric tests that drive MainActivity through its bottom tabs, category pager, product
 * lists, loading indicator and web page. Before each activity starts, AppTest swaps the io
 * scheduler for a TestScheduler, so background loads run only when a test calls load(). The
 * helpers click tabs, find the visible fragment, and read the address the web activity loaded.
 */
package com.dravovel.app

import android.graphics.Rect
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.bumptech.glide.request.Request
import com.dravovel.app.entity.Category
import com.dravovel.app.entity.Product
import com.dravovel.app.ui.ProductAdapter
import com.dravovel.app.ui.ProductImageGetter
import com.dravovel.app.ui.main.BrandFragment
import com.dravovel.app.ui.main.CheapFragment
import com.dravovel.app.ui.main.HotFragment
import com.dravovel.app.ui.main.MainActivity
import com.dravovel.app.ui.main.ProductListFragment
import com.dravovel.app.ui.webview.X5WebViewActivity
import com.dravovel.quantt.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts MainActivity; io work waits for [load]. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val io = TestScheduler()
    val controller = Robolectric.buildActivity(MainActivity::class.java)!!
    lateinit var activity: MainActivity

    @Before
    fun start() {
        // This is installed before setup so that every later Schedulers.io() call, which consults
        // this handler, gets the test scheduler.
        RxJavaPlugins.setIoSchedulerHandler { io }
        activity = controller.setup().get()
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    /**
     * Runs tasks queued on the main looper, such as committed fragment transactions and results
     * posted by observeOn.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The first idle lets fragments be created and queue io work, triggerActions runs that work,
     * and the second idle delivers the results.
     */
    fun load() {
        idle()
        io.triggerActions()
        idle()
    }

    fun clickTab(position: Int) {
        // Tabs are indexed left to right as children of the bar's item container; the idle lets
        // any fragment transaction the click commits run.
        activity.bottomNav.findViewById<ViewGroup>(R.id.bottom_navigation_bar_item_container)!!.getChildAt(position).performClick()
        idle()
    }

    /**
     * single() fails unless exactly one unhidden fragment is in the container; pager pages carry
     * the pager's id and are not counted.
     */
    fun shownFragment() = activity.supportFragmentManager.fragments.single { it.id == R.id.fragmentContainer && !it.isHidden }

    fun openedAddress(): String? {
        // Takes the next started intent the shadow recorded and builds the web activity from it.
        val page = Robolectric.buildActivity(X5WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The WebView is the first child because the web activity sets it as its whole content.
        return shadowOf(page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView).lastLoadedUrl
    }
}

class MainActivityTest : AppTest() {

    private fun tabTitles() = (0 until activity.tabLayout.tabCount).map { activity.tabLayout.getTabAt(it)!!.text.toString() }

    private fun assertCategoryShown(shown: Boolean) {
        // The tab row and the pager must share one visibility, and the fragment container must
        // have the opposite; isShown also requires visible ancestors.
        assertEquals(listOf(shown, shown, !shown), listOf(activity.tabLayout, activity.viewPager, activity.fragmentContainer).map { it.isShown })
    }

    @Test
    fun startShowsTheBottomBarAndTheAllTab() {
        load()
        for (title in listOf("首页", "品牌", "搜索", "超值", "热销")) {
            val found = ArrayList<View>()
            activity.bottomNav.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
            assertEquals(title, 1, found.size)
        }
        assertEquals(listOf("全部"), tabTitles())
        assertCategoryShown(true)

        MainActivity.start(activity)
        assertEquals(activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!.component,
                shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun tabsShowTheirOwnFragmentAndTabZeroThePager() {
        clickTab(1)
        val brand = shownFragment()
        assertTrue(brand is BrandFragment)
        assertCategoryShown(false)
        clickTab(3)
        assertTrue(shownFragment() is CheapFragment)
        clickTab(4)
        assertTrue(shownFragment() is HotFragment)
        clickTab(1)
        // Returning to tab 1 must show the same fragment instance, not a new one.
        assertSame(brand, shownFragment())

        clickTab(0)
        assertCategoryShown(true)
        activity.showCategory(listOf(Category(), Category()))
        // Two categories plus the leading all tab give three pages, so item 2 is the last page;
        // reselecting tab 0 must return to page 0.
        activity.viewPager.currentItem = 2
        clickTab(0)
        assertEquals(0, activity.viewPager.currentItem)
    }

    @Test
    fun searchTabOpensTheSearchPageAndThePreviousTabReturns() {
        clickTab(1)
        clickTab(2)
        assertEquals("http://www.shop.example/link/search", openedAddress())
        // Leaving the search page and returning must restore tab 1 and its brand fragment.
        controller.pause().stop().restart().resume()
        idle()
        assertEquals(1, activity.bottomNav.currentSelectedPosition)
        assertTrue(shownFragment() is BrandFragment)
    }

    @Test
    fun showCategoryPutsAllFirstAndReusesTheAdapter() {
        load()
        val adapter = activity.viewPager.adapter
        val categories = listOf("女装", "数码").map { Category().apply { name = it } }
        activity.showCategory(categories)
        assertEquals(listOf("全部", "女装", "数码"), tabTitles())
        // Adding the all tab must not change the caller's list.
        assertEquals(2, categories.size)
        assertSame(adapter, activity.viewPager.adapter)
    }
}

class ProductListTest : AppTest() {

    private fun shownList() = shownFragment().view as RecyclerView

    /**
     * Fails if that row has not been laid out, since the lookup then gives null.
     */
    private fun row(position: Int) = shownList().findViewHolderForAdapterPosition(position) as ProductAdapter.ProductViewHolder

    @Test
    fun thePagerAndTheBrandCheapAndHotTabsListTheirProducts() {
        load()
        load()
        // The pager's first page is keyless and so counts every array in the file: 6, while each
        // tab below holds 2.
        assertEquals(6, (activity.viewPager.getChildAt(0) as RecyclerView).adapter!!.itemCount)
        for ((tab, title) in listOf(1 to "短袖T恤", 3 to "抽纸10包", 4 to "坚果礼盒")) {
            clickTab(tab)
            load()
            assertEquals(2, shownList().adapter!!.itemCount)
            // endsWith is used because the title opens with an icon image span.
            assertTrue(row(0).title.text.endsWith(title))
        }
        val tmall = row(0)
        assertTrue(tmall.coverImage.tag is Request)
        assertEquals(listOf("每日坚果", "天猫价 128元", "月销量12006件", "88", "40元券"),
                listOf(tmall.recommend, tmall.originPrice, tmall.amountOfBuyer, tmall.price, tmall.coupon).map { it.text.toString() })
        val icon = (tmall.title.text as Spanned).getSpans(0, 1, ImageSpan::class.java).single().drawable
        // The icon is a square with sides of line height minus 4 pixels, placed at the origin.
        val side = tmall.title.lineHeight - 4
        assertEquals(Rect(0, 0, side, side), icon.bounds)
        assertEquals(R.drawable.ic_tmall, shadowOf(icon).createdFromResId)
        // Prices print without trailing zeros: 88 for the first row and 149.5 here.
        assertEquals(listOf("蓝牙耳机", "淘宝价 199元", "149.5"), listOf(row(1).title, row(1).originPrice, row(1).price).map { it.text.toString() })
    }

    @Test
    fun oneIndicatorShowsWhileAListLoadsAndAFailedLoadSaysSo() {
        LoadingHelper.hide(activity)
        assertNull(activity.findViewById(R.id.loading))
        load()
        val loading = activity.findViewById<View>(R.id.loading)!!
        // After one round the indicator is still up; the list completes in the next round.
        assertTrue(loading.isShown)
        load()
        assertEquals(View.GONE, loading.visibility)
        clickTab(1)
        // The tab's list reuses the same indicator view rather than adding another.
        assertSame(loading, activity.findViewById(R.id.loading))
        assertTrue(loading.isShown)
        load()
        assertEquals(View.GONE, loading.visibility)

        // A key the file lacks makes getJSONArray throw, so this load must show the failure toast
        // and still hide the indicator.
        activity.supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, ProductListFragment("none")).commit()
        load()
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun clickingAProductOpensItsLink() {
        clickTab(3)
        load()
        row(1).itemView.performClick()
        assertEquals("http://www.shop.example/item/22", openedAddress())
    }

    @Test
    fun adapterSetsAppendsIgnoresClicksUntilAListenerIsSetAndNeedsNumericImageSources() {
        val adapter = ProductAdapter(activity)
        val events = ArrayList<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { events.add("changed") }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events.add("inserted $positionStart+$itemCount") }
        })
        // Expected events: a set reports a full change, and appending 5 after 10 inserts at 10. A
        // null append reports nothing, and a null set empties the list.
        adapter.setProducts(List(10) { Product() })
        adapter.appendProducts(List(5) { Product() })
        adapter.appendProducts(null)
        assertEquals(15, adapter.itemCount)
        adapter.setProducts(null)
        assertEquals(listOf("changed", "inserted 10+5", "changed"), events)
        assertEquals(0, adapter.itemCount)

        val products = listOf(Product(), Product())
        adapter.setProducts(products)
        val holder = adapter.inflateItem(FrameLayout(activity), 0)
        adapter.bindProduct(holder, 1)
        var clicked: Product? = null
        // A click with no listener must do nothing; a listener set later must apply to this
        // existing holder.
        holder.itemView.performClick()
        adapter.setItemClickListener { _, product -> clicked = product }
        assertNull(clicked)
        holder.itemView.performClick()
        assertSame(products[1], clicked)
        // The image getter parses its source as a number, so a non-numeric source throws.
        assertThrows(NumberFormatException::class.java) { ProductImageGetter(holder, adapter, Product()).getDrawable("tmall") }
    }
}
