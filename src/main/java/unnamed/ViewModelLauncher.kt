package unnamed

import androidx.lifecycle.ViewModel
import com.nc.lib.base.utils.ext.launch
import kotlinx.coroutines.CoroutineScope

/**
 * ViewModel.launch under other names: heat is the block, catch the error handler.
 */
object ViewModelLauncher {
    fun launch(scope: ViewModel, heat: suspend CoroutineScope.() -> Unit, catch: (Throwable) -> Unit) = scope.launch(heat, catch)
}
