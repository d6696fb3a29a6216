package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Material requests posted from the Community tab.  Students ask peers to
 * upload course material.
 */
@Entity(tableName = "material_requests")
data class MaterialRequestEntity(
    @PrimaryKey(autoGenerate = true) val id: Long    = 0L,
    val text:          String,
    val course:        String = "",
    val subject:       String = "",
    val authorName:    String = "UNEC Student",
    val status:        String = "open",
    val upvotes:       Int    = 1,
    val isUpvotedByMe: Boolean = true,   // mine always upvoted by default
    val createdAt:     Long   = System.currentTimeMillis()
)
