/*
 * Names a rank tier and the minimum XP at which it applies.
 */
package com.example.data.model

data class RankTier(
    val name: String,
    val minXp: Int
)
