package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileCatalogJson(
    val version: Int,
    val materials: MaterialsCatalogJson,
    val curriculum: CurriculumBundleJson,
    val compass: List<CompassArticleJson>,
) {
    /**
     * Structural sanity checks on a parsed catalog: expected version and base URLs, at least
     * one subject with PDFs, and non-empty curriculum and compass data.
     */
    fun isUsable(): Boolean {
        if (version != 1) return false
        val m = materials
        if (m.base != "https://catalog-cdn.example/") return false
        // The extras URL must be exactly base plus the pdf-extra/ suffix; any other path is
        // rejected.
        if (m.extrasBase != m.base + "pdf-extra/") return false
        // One PDF in any subject of any group is enough; other subjects may be empty.
        if (m.data.values.none { g -> g.subjects.values.any { it.pdfs.isNotEmpty() } }) return false
        if (curriculum.curriculumData.isEmpty()) return false
        if (compass.isEmpty()) return false
        return true
    }
}
