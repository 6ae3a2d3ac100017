package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.DataManager

/**
 * Runs only when realName passes. The loading dialog shown here is closed by
 * SecondFragmentCheckExistObserver.
 */
internal class SecondFragmentCheckCodeAction(private val outer: SecondFragmentSplashLightClick) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            outer.fragment.showDialog()
            outer.fragment.saveCodeViewModel.checkExistCode(DataManager.loginInfoBean?.data?.hash)
        }
    }

}
