/*
 * Holds one reply in a material request thread, tied to its parent request by an indexed
 * requestId.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Replies under a request thread on the Community tab.
 */
@Entity(
    tableName = "request_replies",
    foreignKeys = [
        ForeignKey(
            entity = MaterialRequestEntity::class,
            parentColumns = ["id"],
            childColumns  = ["requestId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("requestId")]
)
/**
 * requestId must match an existing material_requests id, and deleting that request removes its
 * replies through the cascade.
 */
data class RequestReplyEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val requestId:  Long,
    val authorName: String,
    val text:       String,
    val createdAt:  Long = System.currentTimeMillis()
)
