/*
 * Builds a new map for each upstream list and emits it to the wrapped collector.
 */
package com.example.ui.viewmodel

import com.example.data.local.CurriculumOverrideEntity
import kotlinx.coroutines.flow.FlowCollector

// Turns each list of overrides into a subject key -> completed map.
internal class CurriculumOverridesMapCollector(
    private val downstream: FlowCollector<Map<String, Boolean>>
) : FlowCollector<List<CurriculumOverrideEntity>> {
    override suspend fun emit(value: List<CurriculumOverrideEntity>) {
        // Capacity never drops below 16, so an empty list still allocates room for 16 entries.
        val map = LinkedHashMap<String, Boolean>(value.size.coerceAtLeast(16))
        for (entity in value) {
            // A repeated subject key keeps its first position but takes the last entity's value.
            map[entity.subjectKey] = entity.completed
        }
        downstream.emit(map)
    }
}
