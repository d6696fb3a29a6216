package com.example.data.model

import kotlinx.serialization.Serializable

// ── Raw extra PDFs ──────────────────────────────────────────────
@Serializable
data class RawExtraPdf(
    val name     : String,
    val file     : String,
    val desc     : String = "",
    val pdfType  : String = "optional",
    val addedAt  : String? = null
)
