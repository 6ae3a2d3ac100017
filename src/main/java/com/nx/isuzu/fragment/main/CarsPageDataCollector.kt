/*
 * Appends each emitted car entry to the list held by a shared ObjectRef; the cast throws unless
 * that element is a MutableList.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.muserinfo.model.CarModelPageData
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class CarsPageDataCollector(private val carsPageDatas:Ref.ObjectRef<Any?>): Consumer<CarModelPageData>{

    override fun accept(t: CarModelPageData) {
        (carsPageDatas.element as MutableList<CarModelPageData>).add(t)
    }

}
