/*
 * Holds one exam countdown; id 0 lets Room assign the key, and createdAt defaults to
 * construction-time millis.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "exam_countdowns")
public data class ExamCountdownEntity(
  @PrimaryKey(autoGenerate = true)
  public val id: Long = 0L,
  public val subjectName: String,
  public val examDateIso: String,
  public val createdAt: Long = System.currentTimeMillis(),
)
