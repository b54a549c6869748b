/*
 * Mutable product record filled from JSON; fields that are never set stay empty or zero.
 */
package com.dravovel.app.entity

class Product {
    var coverImage = ""
    var recommend = ""
    var shopType = ""
    var shortTitle = ""
    var price = 0.0
    var nowPrice = 0.0
    var couponMoney = 0.0
    var monthSales = 0
    var link = ""
}
