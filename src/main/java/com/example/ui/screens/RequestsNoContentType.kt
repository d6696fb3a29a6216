package com.example.ui.screens

/**
 * Stateless, so one shared instance serves every call; any input yields null.
 */
object RequestsNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
