/*
 * Reads and writes completion overrides for curriculum subjects, keyed by majorKey and subjectKey.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CurriculumOverrideDao {
    @Query("SELECT * FROM curriculum_overrides WHERE majorKey = :majorKey")
    fun observeForMajor(majorKey: String): Flow<List<CurriculumOverrideEntity>>

    /**
     * REPLACE on the composite key makes saving an existing pair overwrite its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CurriculumOverrideEntity)
}
