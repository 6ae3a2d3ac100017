/*
 * Receives the safe-code existence result, always hides the loading dialog, then confirms the PIN,
 * sends the splash light, or shows the safe-code dialog after realName.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import android.content.Intent
import com.nx.isuzu.activity.ConfirmSafeCodeDialogActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.kv.muserinfo.model.CheckExistCode

internal class SecondFragmentCheckExistObserver(val fragment: SecondFragment) : Observer<CheckExistCode> {
    override fun onChanged(checkExistCode: CheckExistCode?) {
        fragment.hideDialog()
        // A null response, or any value other than "true", falls through to the realName branch.
        if (checkExistCode?.data?.result == "true") {
            if (firstUsePin) {
                val intent = Intent(fragment.activity, ConfirmSafeCodeDialogActivity::class.java)
                intent.putExtra("tip", "SecondFragmentDialog")
                fragment.startActivityForResult(intent, 11)
            } else {
                fragment.sendSplashLight()
            }

        } else {

            fragment.realName(SecondFragmentAskSafeCodeAction(this))
        }

    }

}
