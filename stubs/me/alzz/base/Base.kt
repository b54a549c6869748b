// Stand-in for the maker's own library me.alzz.base, which is not served: the members this app calls.
package me.alzz.base

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import java.text.DecimalFormat

fun amountFormat(amount: Double): String = DecimalFormat("0.##").format(amount)

fun FragmentActivity.addSingleFragment(containerId: Int, fragmentClass: Class<out Fragment>, fragments: MutableSet<Fragment>) {
    val transaction = supportFragmentManager.beginTransaction()
    val fragment = fragments.firstOrNull { it.javaClass == fragmentClass }
            ?: fragmentClass.newInstance().also {
                fragments.add(it)
                transaction.add(containerId, it)
            }
    fragments.filter { it !== fragment }.forEach { transaction.hide(it) }
    transaction.show(fragment).commit()
}

fun Context.toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
