/*
 * Bundles the current tier, a nullable next tier, a progress fraction and the XP still needed.
 */
package com.example.data.model

data class RankProgress(
    val current: RankTier,
    val next: RankTier?,
    val progressFraction: Float,
    val xpToNext: Int
)
