/*
 * Builds MyCompressViewModel instances for ViewModelProvider by passing along the seven gateways
 * it holds and a settings value. The settings come from initialSettingsSeed, which is called once
 * per create call. Each new view model therefore gets the seed's result at creation time, not a
 * value fixed when the factory was built.
 */
package com.cylenex.mycompress.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cylenex.mycompress.ui.contract.AppUpdateGateway
import com.cylenex.mycompress.ui.contract.AutoCompressGateway
import com.cylenex.mycompress.ui.contract.BatchCompressionGateway
import com.cylenex.mycompress.ui.contract.BenchmarkGateway
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.SettingsGateway
import com.cylenex.mycompress.ui.contract.StorageStatsGateway
import com.cylenex.mycompress.ui.contract.TrashGateway

class MyCompressViewModelFactory(
    val batchGateway: BatchCompressionGateway,
    val storageGateway: StorageStatsGateway,
    val settingsGateway: SettingsGateway,
    val trashGateway: TrashGateway,
    val autoCompressGateway: AutoCompressGateway,
    val benchmarkGateway: BenchmarkGateway,
    val appUpdateGateway: AppUpdateGateway,
    private val initialSettingsSeed: () -> CompressSettings,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Requires the requested class to be MyCompressViewModel or one of its supertypes;
        // otherwise require throws IllegalArgumentException. This check is what lets the unchecked
        // cast to T succeed.
        require(modelClass.isAssignableFrom(MyCompressViewModel::class.java))
        return MyCompressViewModel(
            batchGateway     = this.batchGateway,
            storageGateway   = this.storageGateway,
            settingsGateway  = this.settingsGateway,
            trashGateway     = this.trashGateway,
            autoCompressGateway = this.autoCompressGateway,
            benchmarkGateway = this.benchmarkGateway,
            appUpdateGateway = this.appUpdateGateway,
            initialSettings  = initialSettingsSeed(),
        ) as T
    }
}
