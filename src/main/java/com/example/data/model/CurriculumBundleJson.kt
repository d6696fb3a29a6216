/*
 * Holds a decoded curriculum bundle as two string-keyed maps, read from uppercase JSON field
 * names.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Either JSON field may be absent, because each map defaults to empty.
 */
@Serializable
data class CurriculumBundleJson(
    @SerialName("CURRICULUM_DATA")
    val curriculumData: Map<String, CurriculumMajorJson> = emptyMap(),
    @SerialName("CURRICULUM_CODES")
    val curriculumCodes: Map<String, CurriculumCodesJson> = emptyMap()
)
