/*
 * Keeps a list of GPA subjects and a history of GPA snapshots in the gpa_subjects and
 * gpa_snapshots tables. Three adapters built in init bind entity fields to the insert and update
 * statements, and the suspend write methods run them inside a transaction through
 * performSuspending. observeSubjects and observeHistory return Flows that Room re-queries whenever
 * their own table changes. Because each Flow watches one table, saving a snapshot does not re-emit
 * the subject list, and editing a subject does not re-emit the history.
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
public class GpaDao_Impl(
  __db: RoomDatabase,
) : GpaDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfGpaSubjectEntity: EntityInsertAdapter<GpaSubjectEntity>

  private val __insertAdapterOfGpaSnapshotEntity: EntityInsertAdapter<GpaSnapshotEntity>

  private val __updateAdapterOfGpaSubjectEntity: EntityDeleteOrUpdateAdapter<GpaSubjectEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGpaSubjectEntity = object : EntityInsertAdapter<GpaSubjectEntity>() {
      // A subject with id 0 gets a new id; a subject with an existing id replaces that whole row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `gpa_subjects` (`id`,`name`,`credit`,`score`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GpaSubjectEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        // Int fields are widened to Long for SQLite, and the reads below narrow them back with
        // toInt.
        statement.bindLong(3, entity.credit.toLong())
        statement.bindDouble(4, entity.score)
        statement.bindLong(5, entity.sortOrder.toLong())
      }
    }
    this.__insertAdapterOfGpaSnapshotEntity = object : EntityInsertAdapter<GpaSnapshotEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `gpa_snapshots` (`id`,`gpa`,`totalCredits`,`earnedCredits`,`subjectCount`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GpaSnapshotEntity) {
        statement.bindLong(1, entity.id)
        statement.bindDouble(2, entity.gpa)
        statement.bindLong(3, entity.totalCredits.toLong())
        statement.bindLong(4, entity.earnedCredits.toLong())
        statement.bindLong(5, entity.subjectCount.toLong())
        statement.bindLong(6, entity.timestamp)
      }
    }
    this.__updateAdapterOfGpaSubjectEntity = object : EntityDeleteOrUpdateAdapter<GpaSubjectEntity>() {
      // OR ABORT undoes just this statement and throws on a constraint violation; an id with no
      // matching row updates nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `gpa_subjects` SET `id` = ?,`name` = ?,`credit` = ?,`score` = ?,`sortOrder` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GpaSubjectEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.credit.toLong())
        statement.bindDouble(4, entity.score)
        statement.bindLong(5, entity.sortOrder.toLong())
        // The id is bound twice: once as the new value of the id column, which leaves it
        // unchanged, and once for the WHERE clause.
        statement.bindLong(6, entity.id)
      }
    }
  }

  /**
   * Returns the rowid of the written row, which is the newly assigned id when subject.id was 0.
   */
  public override suspend fun insertSubject(subject: GpaSubjectEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGpaSubjectEntity.insertAndReturnId(_connection, subject)
  }

  /**
   * The row count from handle is dropped, so callers cannot tell whether a row with this id
   * existed.
   */
  public override suspend fun updateSubject(subject: GpaSubjectEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGpaSubjectEntity.handle(_connection, subject)
  }

  /**
   * Uses insert rather than insertAndReturnId, so the id given to the new snapshot is not
   * returned.
   */
  public override suspend fun insertSnapshot(snapshot: GpaSnapshotEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGpaSnapshotEntity.insert(_connection, snapshot)
  }

  public override fun observeSubjects(): Flow<List<GpaSubjectEntity>> {
    // Rows with equal sortOrder fall back to id order: with sortOrder 0 on ids 7 and 3, id 3 comes
    // first.
    val _sql: String = "SELECT * FROM gpa_subjects ORDER BY sortOrder ASC, id ASC"
    return createFlow(__db, false, arrayOf("gpa_subjects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCredit: Int = getColumnIndexOrThrow(_stmt, "credit")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<GpaSubjectEntity> = mutableListOf()
        while (_stmt.step()) {
          // Stored integers are narrowed with toInt, which keeps only the low 32 bits of a value
          // outside the Int range.
          _result.add(GpaSubjectEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfName),
              _stmt.getLong(_columnIndexOfCredit).toInt(), _stmt.getDouble(_columnIndexOfScore),
              _stmt.getLong(_columnIndexOfSortOrder).toInt()))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeHistory(): Flow<List<GpaSnapshotEntity>> {
    // Newest snapshot first by timestamp; rows with equal timestamps come back in no defined
    // order.
    val _sql: String = "SELECT * FROM gpa_snapshots ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("gpa_snapshots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGpa: Int = getColumnIndexOrThrow(_stmt, "gpa")
        val _columnIndexOfTotalCredits: Int = getColumnIndexOrThrow(_stmt, "totalCredits")
        val _columnIndexOfEarnedCredits: Int = getColumnIndexOrThrow(_stmt, "earnedCredits")
        val _columnIndexOfSubjectCount: Int = getColumnIndexOrThrow(_stmt, "subjectCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<GpaSnapshotEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(GpaSnapshotEntity(_stmt.getLong(_columnIndexOfId), _stmt.getDouble(_columnIndexOfGpa),
              _stmt.getLong(_columnIndexOfTotalCredits).toInt(), _stmt.getLong(_columnIndexOfEarnedCredits).toInt(),
              _stmt.getLong(_columnIndexOfSubjectCount).toInt(), _stmt.getLong(_columnIndexOfTimestamp)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A missing id deletes nothing and raises no error.
   */
  public override suspend fun deleteSubject(id: Long) {
    val _sql: String = "DELETE FROM gpa_subjects WHERE id = ?"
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

  public override suspend fun subjectCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM gpa_subjects"
    // Runs read-only and outside a transaction, unlike the write methods, because it only counts
    // rows.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) yields one row even for an empty table, giving 0; the else branch covers a
        // statement that yields no row at all.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty: no field bound here needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
