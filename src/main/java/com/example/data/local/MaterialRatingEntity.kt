/*
 * Keeps one star rating per favKey; updatedAt defaults to construction-time millis.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "material_ratings")
public data class MaterialRatingEntity(
  @PrimaryKey
  public val favKey: String,
  public val stars: Int,
  public val updatedAt: Long = System.currentTimeMillis(),
)
