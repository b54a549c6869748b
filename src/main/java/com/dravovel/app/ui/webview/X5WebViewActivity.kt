/*
 * Full-screen platform WebView that loads the address passed through start's intent extra.
 */
package com.dravovel.app.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.dravovel.app.ui.BaseActivity

class X5WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // The extra is required: a launch without it throws NullPointerException here.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, X5WebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }
}
