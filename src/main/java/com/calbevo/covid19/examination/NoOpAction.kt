/*
 * Holds an empty action: invoking it does nothing and returns Unit.
 */
package com.calbevo.covid19.examination

private val NoOpAction: () -> Unit = {}
