/*
 * One graded subject with its credit weight and score; sortOrder sets list position, and id 0 is
 * left for Room to assign.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gpa_subjects")
public data class GpaSubjectEntity(
  @PrimaryKey(autoGenerate = true)
  public val id: Long = 0L,
  public val name: String,
  public val credit: Int,
  public val score: Double,
  public val sortOrder: Int = 0,
)
