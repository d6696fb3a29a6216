/*
 * Reads and writes community material requests and their replies: reads are Room flows that
 * re-emit when their table changes, and writes are suspend calls.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Material requests and their replies. */
@Dao
interface RequestDao {
    @Query("SELECT * FROM material_requests ORDER BY createdAt DESC")
    fun observeRequests(): Flow<List<MaterialRequestEntity>>

    /**
     * Returns the new row id, so a caller that inserts with id 0 learns the generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: MaterialRequestEntity): Long

    @androidx.room.Update
    suspend fun updateRequest(request: MaterialRequestEntity)

    /**
     * The request's replies are deleted too, through the cascading foreign key declared on
     * RequestReplyEntity.
     */
    @Query("DELETE FROM material_requests WHERE id = :id")
    suspend fun deleteRequest(id: Long)

    @Query("SELECT * FROM request_replies WHERE requestId = :requestId ORDER BY createdAt ASC")
    fun observeReplies(requestId: Long): Flow<List<RequestReplyEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReply(reply: RequestReplyEntity)

    @Query("DELETE FROM request_replies WHERE id = :id")
    suspend fun deleteReply(id: Long)
}
