/*
 * Shows one material request as a clickable, bordered card inside a lazy list. The list calls this
 * class as its item content with the scope, index, composer and change flags. invoke forwards
 * these to itemContent, which picks the request by index and wraps RequestsScreenItem in a
 * Surface.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.local.MaterialRequestEntity
import com.example.ui.theme.UnecPalette

/**
 * Every index the list asks for must lie within items, or items[index] throws.
 */
class RequestsItemContent(
    private val items: List<MaterialRequestEntity>,
    private val pal: UnecPalette,
    private val onOpenThread: Function1<MaterialRequestEntity, Unit>,
    private val onToggleUpvote: Function1<MaterialRequestEntity, Unit>,
    private val onToggleFulfilled: Function1<MaterialRequestEntity, Unit>,
    private val onDeleteRequest: Function1<Long, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // A composable item lambda compiles to (scope, index, composer, changed), so it is run with the given composer
        // (through ComposableLambda: a cast to Function4 checks the arity and refuses it).
        (itemContent as ComposableLambda).invoke(scope, index, composer, changed)
    }

    /**
     * A request counts as found only when its status is exactly "fulfilled", so "Fulfilled" gives
     * false. remember, keyed on the callback and the request, keeps one click lambda across
     * recompositions until either changes.
     */
    private val itemContent: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val request: MaterialRequestEntity = items[index]
        val isFulfilled: Boolean = request.status == "fulfilled"
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = pal.surface,
            border = BorderStroke(
                width = 1.dp,
                color = pal.border
            ),
            onClick = remember(onOpenThread, request)
            { { onOpenThread(request) } }) {
            // The other three callbacks pass straight through, and delete takes a Long rather than
            // the entity.
            RequestsScreenItem(
                req = request,
                pal = pal,
                found = isFulfilled,
                onToggleUpvote = onToggleUpvote,
                onToggleFulfilled = onToggleFulfilled,
                onDeleteRequest = onDeleteRequest
            )
        }
    }
}
