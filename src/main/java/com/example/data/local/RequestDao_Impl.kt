/*
 * Stores material requests and their replies in the material_requests and request_replies tables.
 * Inserts and the update go through adapters created in init, and the request insert and update
 * share bindRequest for their first nine arguments, so both statements must list their columns in
 * the same order. Writes run inside a transaction through performSuspending, and observeRequests
 * and observeReplies return Flows that Room re-queries when their own table changes. Deleting a
 * request issues no statement against request_replies.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RequestDao_Impl(
  __db: RoomDatabase,
) : RequestDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMaterialRequestEntity: EntityInsertAdapter<MaterialRequestEntity>

  private val __insertAdapterOfRequestReplyEntity: EntityInsertAdapter<RequestReplyEntity>

  private val __updateAdapterOfMaterialRequestEntity: EntityDeleteOrUpdateAdapter<MaterialRequestEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMaterialRequestEntity = object : EntityInsertAdapter<MaterialRequestEntity>() {
      // A request with id 0 gets a new id; one with an existing id replaces that row in full,
      // including its upvote fields.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `material_requests` (`id`,`text`,`course`,`subject`,`authorName`,`status`,`upvotes`,`isUpvotedByMe`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MaterialRequestEntity) {
        bindRequest(statement, entity)
      }
    }
    this.__insertAdapterOfRequestReplyEntity = object : EntityInsertAdapter<RequestReplyEntity>() {
      // A reply is linked to its request only by the requestId value bound at position 2.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `request_replies` (`id`,`requestId`,`authorName`,`text`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RequestReplyEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.requestId)
        statement.bindText(3, entity.authorName)
        statement.bindText(4, entity.text)
        statement.bindLong(5, entity.createdAt)
      }
    }
    this.__updateAdapterOfMaterialRequestEntity = object : EntityDeleteOrUpdateAdapter<MaterialRequestEntity>() {
      // After bindRequest fills positions 1 to 9, position 10 supplies the WHERE id; an id with no
      // row updates nothing, and a constraint violation aborts the statement with an error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `material_requests` SET `id` = ?,`text` = ?,`course` = ?,`subject` = ?,`authorName` = ?,`status` = ?,`upvotes` = ?,`isUpvotedByMe` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MaterialRequestEntity) {
        bindRequest(statement, entity)
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Positions 1 to 9 match the column order of both the insert and the update statement, which is
   * what lets both adapters call this.
   */
  private fun bindRequest(statement: SQLiteStatement, entity: MaterialRequestEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.text)
    statement.bindText(3, entity.course)
    statement.bindText(4, entity.subject)
    statement.bindText(5, entity.authorName)
    statement.bindText(6, entity.status)
    statement.bindLong(7, entity.upvotes.toLong())
    // SQLite has no boolean type, so the flag is stored as 1 or 0; observeRequests turns any
    // non-zero value back into true.
    statement.bindLong(8, if (entity.isUpvotedByMe) 1L else 0L)
    statement.bindLong(9, entity.createdAt)
  }

  /**
   * Returns the row's id: the new one when request.id was 0, otherwise the same id after the old
   * row is replaced.
   */
  public override suspend fun insertRequest(request: MaterialRequestEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMaterialRequestEntity.insertAndReturnId(_connection, request)
  }

  /**
   * The changed-row count is dropped, so the call returns the same way whether or not a row with
   * this id existed.
   */
  public override suspend fun updateRequest(request: MaterialRequestEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfMaterialRequestEntity.handle(_connection, request)
  }

  public override suspend fun insertReply(reply: RequestReplyEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRequestReplyEntity.insert(_connection, reply)
  }

  public override fun observeRequests(): Flow<List<MaterialRequestEntity>> {
    // Newest request first by createdAt.
    val _sql: String = "SELECT * FROM material_requests ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("material_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfUpvotes: Int = getColumnIndexOrThrow(_stmt, "upvotes")
        val _columnIndexOfIsUpvotedByMe: Int = getColumnIndexOrThrow(_stmt, "isUpvotedByMe")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<MaterialRequestEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(MaterialRequestEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfText),
              _stmt.getText(_columnIndexOfCourse), _stmt.getText(_columnIndexOfSubject),
              _stmt.getText(_columnIndexOfAuthorName), _stmt.getText(_columnIndexOfStatus),
              _stmt.getLong(_columnIndexOfUpvotes).toInt(), _stmt.getLong(_columnIndexOfIsUpvotedByMe) != 0L,
              _stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeReplies(requestId: Long): Flow<List<RequestReplyEntity>> {
    val _sql: String = "SELECT * FROM request_replies WHERE requestId = ? ORDER BY createdAt ASC"
    // The Flow watches the whole request_replies table, so a reply added to any request re-runs
    // this query; only rows with the bound requestId come back.
    return createFlow(__db, false, arrayOf("request_replies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The id is bound inside the Flow block, so every re-run uses the requestId captured when
        // observeReplies was called.
        _stmt.bindLong(1, requestId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, "requestId")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<RequestReplyEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(RequestReplyEntity(_stmt.getLong(_columnIndexOfId), _stmt.getLong(_columnIndexOfRequestId),
              _stmt.getText(_columnIndexOfAuthorName), _stmt.getText(_columnIndexOfText),
              _stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both deletes share deleteById, which binds the id to the single placeholder of the SQL passed
   * in.
   */
  public override suspend fun deleteRequest(id: Long): Unit = deleteById("DELETE FROM material_requests WHERE id = ?", id)

  public override suspend fun deleteReply(id: Long): Unit = deleteById("DELETE FROM request_replies WHERE id = ?", id)

  /**
   * A missing id deletes nothing and raises no error; the statement is closed in finally even if
   * step throws.
   */
  private suspend fun deleteById(_sql: String, id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty: no field here needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
