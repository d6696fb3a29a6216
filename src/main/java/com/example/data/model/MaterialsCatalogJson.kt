/*
 * Holds a materials catalog decoded from JSON with kotlinx.serialization, keyed by course or type
 * name.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without BASE and EXTRAS_BASE; other absent keys become empty maps, and data and
 * extrasData use their property names as JSON keys.
 */
@Serializable
data class MaterialsCatalogJson(
    @SerialName("BASE") val base: String,
    @SerialName("EXTRAS_BASE") val extrasBase: String,
    @SerialName("PDF_TYPES") val pdfTypes: Map<String, PdfTypeMeta> = emptyMap(),
    val data: Map<String, CourseDataJson> = emptyMap(),
    val extrasData: Map<String, List<RawExtraPdf>> = emptyMap(),
    @SerialName("MATERIAL_IDENTITIES") val materialIdentities: Map<String, List<LegacyIdentity>> = emptyMap(),
)
