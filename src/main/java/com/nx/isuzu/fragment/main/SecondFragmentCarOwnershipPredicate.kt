/*
 * RxJava filter that accepts car model page data only when its type is OWNER or AUTHORIZED.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.muserinfo.model.CarModelPageData
import io.reactivex.functions.Predicate

internal object SecondFragmentCarOwnershipPredicate : Predicate<CarModelPageData> {
    override fun test(it: CarModelPageData): Boolean {
        return it.type == "OWNER" || it.type == "AUTHORIZED"
    }

}
