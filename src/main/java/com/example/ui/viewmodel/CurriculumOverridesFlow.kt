/*
 * Cold flow that turns each override list from the source into a subject-key to completed map;
 * every collect starts a new collection of the source.
 */
package com.example.ui.viewmodel

import com.example.data.local.CurriculumOverrideEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurriculumOverridesFlow(
    private val source: Flow<List<CurriculumOverrideEntity>>
) : Flow<Map<String, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Boolean>>) {
        source.collect(CurriculumOverridesMapCollector(collector))
    }
}
