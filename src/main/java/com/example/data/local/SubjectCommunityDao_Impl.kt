/*
 * Keeps per-subject notes and material star ratings in the subject_notes and material_ratings
 * tables. Each write runs an adapter built in init inside a transaction through performSuspending.
 * observeNotes streams the notes of one subject newest first and observeAllRatings streams every
 * rating, each Flow re-querying when Room reports a change to its own table. tagKey is the one
 * nullable column handled here: it is written with bindNull when absent and read back behind an
 * isNull check.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SubjectCommunityDao_Impl(
  __db: RoomDatabase,
) : SubjectCommunityDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSubjectNoteEntity: EntityInsertAdapter<SubjectNoteEntity>

  private val __insertAdapterOfMaterialRatingEntity: EntityInsertAdapter<MaterialRatingEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSubjectNoteEntity = object : EntityInsertAdapter<SubjectNoteEntity>() {
      // A note with id 0 gets a new id; a note with an existing id replaces that row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `subject_notes` (`id`,`subjectName`,`authorName`,`tagKey`,`text`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SubjectNoteEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.subjectName)
        statement.bindText(3, entity.authorName)
        val _tmpTagKey: String? = entity.tagKey
        // A null tag is stored as SQL NULL rather than as text, which the isNull check in
        // observeNotes relies on.
        if (_tmpTagKey == null) statement.bindNull(4) else statement.bindText(4, _tmpTagKey)
        statement.bindText(5, entity.text)
        statement.bindLong(6, entity.createdAt)
      }
    }
    this.__insertAdapterOfMaterialRatingEntity = object : EntityInsertAdapter<MaterialRatingEntity>() {
      // No nullif here: every value is bound as given, so a row is replaced only when the values
      // collide with an existing row's primary key or a unique column, and otherwise a new row is
      // added.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `material_ratings` (`favKey`,`stars`,`updatedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MaterialRatingEntity) {
        statement.bindText(1, entity.favKey)
        statement.bindLong(2, entity.stars.toLong())
        statement.bindLong(3, entity.updatedAt)
      }
    }
  }

  public override suspend fun insertNote(note: SubjectNoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSubjectNoteEntity.insert(_connection, note)
  }

  /**
   * Acts as an upsert only through the INSERT OR REPLACE statement above, so it overwrites a
   * rating just on a key collision.
   */
  public override suspend fun upsertRating(rating: MaterialRatingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMaterialRatingEntity.insert(_connection, rating)
  }

  public override fun observeNotes(subjectName: String): Flow<List<SubjectNoteEntity>> {
    // The subject name is bound as an argument rather than placed into the SQL text, so any
    // characters it holds are compared literally.
    val _sql: String = "SELECT * FROM subject_notes WHERE subjectName = ? ORDER BY createdAt DESC"
    // Any change to subject_notes re-runs this query, including notes added under other subjects.
    return createFlow(__db, false, arrayOf("subject_notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, subjectName)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfTagKey: Int = getColumnIndexOrThrow(_stmt, "tagKey")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<SubjectNoteEntity> = mutableListOf()
        while (_stmt.step()) {
          // getText is called only for non-null values, so a NULL tag becomes a Kotlin null.
          val _tmpTagKey: String? = if (_stmt.isNull(_columnIndexOfTagKey)) null else _stmt.getText(_columnIndexOfTagKey)
          _result.add(SubjectNoteEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfSubjectName),
              _stmt.getText(_columnIndexOfAuthorName), _tmpTagKey, _stmt.getText(_columnIndexOfText),
              _stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAllRatings(): Flow<List<MaterialRatingEntity>> {
    // There is no ORDER BY, so the row order is not defined; callers that need an order have to
    // sort.
    val _sql: String = "SELECT * FROM material_ratings"
    return createFlow(__db, false, arrayOf("material_ratings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfFavKey: Int = getColumnIndexOrThrow(_stmt, "favKey")
        val _columnIndexOfStars: Int = getColumnIndexOrThrow(_stmt, "stars")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<MaterialRatingEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(MaterialRatingEntity(_stmt.getText(_columnIndexOfFavKey), _stmt.getLong(_columnIndexOfStars).toInt(),
              _stmt.getLong(_columnIndexOfUpdatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removing an id that has no row does nothing and raises no error.
   */
  public override suspend fun deleteNote(id: Long) {
    val _sql: String = "DELETE FROM subject_notes WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty: no entity field here needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
