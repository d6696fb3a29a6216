/*
 * Streams GPA subjects and saved snapshots as Flows and offers suspending calls to add, edit and
 * delete subjects, record snapshots and count subjects.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
public interface GpaDao {
  /**
   * Ties on sortOrder fall back to id, so subjects left at the default 0 keep their auto-assigned
   * id order.
   */
  @Query(value = "SELECT * FROM gpa_subjects ORDER BY sortOrder ASC, id ASC")
  public fun observeSubjects(): Flow<List<GpaSubjectEntity>>

  /**
   * Newest snapshot comes first.
   */
  @Query(value = "SELECT * FROM gpa_snapshots ORDER BY timestamp DESC")
  public fun observeHistory(): Flow<List<GpaSnapshotEntity>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public suspend fun insertSubject(subject: GpaSubjectEntity): Long

  @Update
  public suspend fun updateSubject(subject: GpaSubjectEntity)

  @Query(value = "DELETE FROM gpa_subjects WHERE id = :id")
  public suspend fun deleteSubject(id: Long)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public suspend fun insertSnapshot(snapshot: GpaSnapshotEntity)

  @Query(value = "SELECT COUNT(*) FROM gpa_subjects")
  public suspend fun subjectCount(): Int
}
