package com.example.ui.screens

/**
 * Stateless, so one shared instance serves every call; any input yields null.
 */
object RequestsScreenKtRequestsScreenLambda28Lambda27Lambda26InlinedItemsDefault1 :
    Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
