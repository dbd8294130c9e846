/*
 * Builds a scope over context, adding a new Job unless one exists.
 */
@file:JvmName("CoroutineScopes")

package unnamed

import kotlin.coroutines.CoroutineContext

fun create(context: CoroutineContext): CoroutineScope = ContextScope(if (context[Job] != null) context else context + Job())
