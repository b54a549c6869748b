// Stand-in for the views that Gradle's Kotlin Android Extensions plugin makes from activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.FrameLayout
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.dravovel.quantt.R

/**
 * Looks up on each access, unlike the plugin, which caches views.
 */
val Activity.bottomNav get() = findViewById<BottomNavigationBar>(R.id.bottomNav)!!

val Activity.tabLayout get() = findViewById<TabLayout>(R.id.tabLayout)!!

val Activity.viewPager get() = findViewById<ViewPager>(R.id.viewPager)!!

val Activity.fragmentContainer get() = findViewById<FrameLayout>(R.id.fragmentContainer)!!
