package com.nc.lib.base.widget

import io.reactivex.functions.Consumer

/** An RxJava Consumer of the values of a stream. */
fun <T> notErrorConsumer(f: (T) -> Unit) = Consumer<T> { f(it) }

/** An RxJava Consumer of a stream's error. */
fun errorConsumer(f: (Throwable) -> Unit) = Consumer<Throwable> { f(it) }
