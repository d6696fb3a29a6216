package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SubjectCommunityDao {
    /**
     * Live stream of notes for a single subject.  Re-emits on any insert /
     * delete through Room's invalidation tracker.
     */
    @Query("SELECT * FROM subject_notes WHERE subjectName = :subjectName ORDER BY createdAt DESC")
    fun observeNotes(subjectName: String): Flow<List<SubjectNoteEntity>>

    /**
     * An id of 0 autogenerates a new note row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNote(note: SubjectNoteEntity)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM subject_notes WHERE id = :id")
    suspend fun deleteNote(id: Long)

    /** Live stream of the full ratings table. */
    @Query("SELECT * FROM material_ratings")
    fun observeAllRatings(): Flow<List<MaterialRatingEntity>>

    /**
     * A rating with an existing primary key replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRating(rating: MaterialRatingEntity)
}
