/*
 * Records one computed GPA with its credit totals and subject count, stamped with
 * construction-time millis; id 0 lets Room assign the key.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gpa_snapshots")
public data class GpaSnapshotEntity(
  @PrimaryKey(autoGenerate = true)
  public val id: Long = 0L,
  public val gpa: Double,
  public val totalCredits: Int,
  public val earnedCredits: Int,
  public val subjectCount: Int,
  public val timestamp: Long = System.currentTimeMillis(),
)
