package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A note pinned to a subject, with an optional role tag of the author
 * in [tagKey].
 */
@Entity(tableName = "subject_notes")
data class SubjectNoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    /** Subject the note is pinned to. */
    val subjectName:   String,
    /** Display name of the author. */
    val authorName:    String,
    /** Optional role tag. */
    val tagKey:        String? = null,
    val text:          String,
    val createdAt:     Long    = System.currentTimeMillis()
)
