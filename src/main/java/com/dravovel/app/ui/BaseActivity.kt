/*
 * Open base activity that extends AppCompatActivity without adding behaviour.
 */
package com.dravovel.app.ui

import android.support.v7.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
