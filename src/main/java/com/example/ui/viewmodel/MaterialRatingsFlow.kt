/*
 * Cold flow that re-collects the rating source on each collect and emits one favourite-key to
 * stars map per list.
 */
package com.example.ui.viewmodel

import com.example.data.local.MaterialRatingEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MaterialRatingsFlow(
    private val source: Flow<List<MaterialRatingEntity>>
) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        source.collect(MaterialRatingsMapCollector(collector))
    }
}
