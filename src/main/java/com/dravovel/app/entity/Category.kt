/*
 * Category with a nullable name, which the pager shows as a page title.
 */
package com.dravovel.app.entity

class Category {
    var name: String? = null
}
