/*
 * Holds two observable fields, for a dealer list and dealer range info, with no methods that load
 * or change them.
 */
package com.nx.isuzu.viewModel

import android.arch.lifecycle.MutableLiveData
import com.nx.isuzu.model.DealerListModel
import com.nx.isuzu.model.DealerRangeInfoModel
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

class RepairViewModel: BaseViewModel() {
    var dealerListModel = MutableLiveData<DealerListModel>()
    var dealerRangeInfoModel = MutableLiveData<DealerRangeInfoModel>()
}
