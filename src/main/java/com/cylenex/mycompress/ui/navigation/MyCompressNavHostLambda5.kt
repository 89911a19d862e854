/*
 * Holds the view model, the UI state, the callbacks and the navigation controller, and renders
 * `MyCompressNavHost` with them when invoked. Because `invoke` is an operator, an instance can be
 * called like a function, but only from composable code. The instance holds a single
 * `MyCompressUiState` value, so any other state needs a new instance to be shown.
 */
package com.cylenex.mycompress.ui.navigation

import android.content.IntentSender
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

class MyCompressNavHostLambda5(
    val capturedValue0: MyCompressViewModel,
    val capturedValue1: MyCompressUiState,
    val capturedValue2: () -> Unit,
    val capturedValue3: () -> Unit,
    val capturedValue4: () -> Unit,
    val capturedValue5: () -> Unit,
    val capturedValue6: () -> Unit,
    val capturedValue7: (String?, String?, String?) -> Unit,
    val capturedValue8: () -> Unit,
    val capturedValue9: () -> Unit,
    val capturedValue10: (String, String) -> Unit,
    val capturedValue11: (String, String) -> Unit,
    val capturedValue12: (List<Pair<String, String>>) -> Unit,
    val capturedValue13: (String) -> Unit,
    val capturedValue14: () -> Unit,
    val capturedValue15: () -> Unit,
    val capturedValue16: (IntentSender) -> Unit,
    val capturedValue17: (String) -> Unit,
    val capturedValue18: NavHostController,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position in field order, so reordering the fields or the
        // parameters changes which value fills which slot. The compiler catches this only where
        // the types differ, and many of the callbacks share the type `() -> Unit`.
        MyCompressNavHost(
            capturedValue0,
            capturedValue1,
            capturedValue2,
            capturedValue3,
            capturedValue4,
            capturedValue5,
            capturedValue6,
            capturedValue7,
            capturedValue8,
            capturedValue9,
            capturedValue10,
            capturedValue11,
            capturedValue12,
            capturedValue13,
            capturedValue14,
            capturedValue15,
            capturedValue16,
            capturedValue17,
            capturedValue18,
        )
    }
}
