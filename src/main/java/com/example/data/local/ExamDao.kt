/*
 * Reads, adds and removes exam countdowns; observeExams sorts by the examDateIso text, and
 * insertExam returns the row id, replacing any row with that id.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
public interface ExamDao {
  @Query(value = "SELECT * FROM exam_countdowns ORDER BY examDateIso ASC")
  public fun observeExams(): Flow<List<ExamCountdownEntity>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public suspend fun insertExam(exam: ExamCountdownEntity): Long

  @Query(value = "DELETE FROM exam_countdowns WHERE id = :id")
  public suspend fun deleteExam(id: Long)
}
