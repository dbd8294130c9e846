/*
 * Wraps a single string id that can be reassigned after construction.
 */
package com.nc.lib.base.bean

data class LockBean(
    var id: String
)
