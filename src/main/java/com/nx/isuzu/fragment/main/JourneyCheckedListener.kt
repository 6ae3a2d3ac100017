/*
 * Turns a switch toggle into a journey-switch update for the default car's VIN, sending 1 for
 * checked and 0 for unchecked, then re-fetches the switch state once configuration calls back.
 */
package com.nx.isuzu.fragment.main

import android.widget.CompoundButton
import com.nx.isuzu.utils.DataManager

class JourneyCheckedListener(private val fragment:FirstFragment):CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        fragment.showDialog("")
        fragment.carsManageViewModel.configCarJourneySwitch(DataManager.defaultCarInfoBean?.vin, if (isChecked) 1 else 0) {
            fragment.carsManageViewModel.getCarJourneySwitch(
                DataManager.carRealTimeBean?.energyType,
                DataManager.defaultCarInfoBean?.vin
            )
        }

    }
}
