/*
 * Passes cars typed OWNER or AUTHORIZED, or APPEAL with status SUCCEED; every other type or status
 * fails.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.muserinfo.model.CarModelPageData
import io.reactivex.functions.Predicate

object CarOwnershipPredicate : Predicate<CarModelPageData> {
    override fun test(it: CarModelPageData): Boolean {
        return it.type == "OWNER" || it.type == "AUTHORIZED" ||
                (it.type == "APPEAL" && it.status == "SUCCEED")
    }
}
