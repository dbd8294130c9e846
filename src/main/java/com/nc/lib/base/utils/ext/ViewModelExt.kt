package com.nc.lib.base.utils.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun ViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (e: Throwable) -> Unit = {},
    onComplete: () -> Unit = {}
) {
    // The launch call returns at once; failures inside block reach onError through the handler,
    // and onComplete runs once block has finished (after onError when it failed).
    viewModelScope
        .launch(CoroutineExceptionHandler { _, throwable ->
            onError(throwable)
        }) { block() }
        .invokeOnCompletion { onComplete() }
}
