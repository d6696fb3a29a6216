/*
 * Converts each ratings list into a new insertion-ordered map and forwards it downstream.
 */
package com.example.ui.viewmodel

import com.example.data.local.MaterialRatingEntity
import kotlinx.coroutines.flow.FlowCollector

// Turns each list of ratings into a favourite key -> stars map.
internal class MaterialRatingsMapCollector(
    private val downstream: FlowCollector<Map<String, Int>>
) : FlowCollector<List<MaterialRatingEntity>> {
    override suspend fun emit(value: List<MaterialRatingEntity>) {
        // Capacity never drops below 16, even for an empty list.
        val map = LinkedHashMap<String, Int>(value.size.coerceAtLeast(16))
        for (entity in value) {
            // A duplicate favKey keeps the last entity's stars.
            map[entity.favKey] = entity.stars
        }
        downstream.emit(map)
    }
}
