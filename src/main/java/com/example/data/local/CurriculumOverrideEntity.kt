/*
 * Stores one completed flag per major and subject pair, which forms the composite key.
 */
package com.example.data.local

import androidx.room.Entity

@Entity(tableName = "curriculum_overrides", primaryKeys = ["majorKey", "subjectKey"])
public data class CurriculumOverrideEntity(
  public val majorKey: String,
  public val subjectKey: String,
  public val completed: Boolean,
)
