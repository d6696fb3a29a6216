package com.example.ui.screens

import com.example.data.local.MaterialRequestEntity

class RequestsScreenKtRequestsScreenLambda28Lambda27Lambda26InlinedItemsDefault3(
    private val `$contentType`: Function1<MaterialRequestEntity, Any?>,
    private val `$items`: List<MaterialRequestEntity>
) :
    Function1<Int, Any?> {
    /**
     * Maps a list index to that item's content type; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any? = `$contentType`.invoke(`$items`[p1])
}
