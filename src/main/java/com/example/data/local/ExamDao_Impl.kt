/*
 * Stores and reads exam countdowns in the exam_countdowns table of a Room database. The insert
 * adapter built in init maps an entity to statement arguments, and insertExam and deleteExam run
 * their statements inside a transaction through performSuspending. observeExams returns a Flow
 * that re-runs its query each time Room reports a change to exam_countdowns, so a row written or
 * deleted here shows up in the next emitted list.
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
public class ExamDao_Impl(
  __db: RoomDatabase,
) : ExamDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfExamCountdownEntity: EntityInsertAdapter<ExamCountdownEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfExamCountdownEntity = object : EntityInsertAdapter<ExamCountdownEntity>() {
      // nullif turns the default id 0 into NULL, so SQLite assigns the next id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `exam_countdowns` (`id`,`subjectName`,`examDateIso`,`createdAt`) VALUES (nullif(?, 0),?,?,?)"

      // Argument positions 1 to 4 follow the column list in createQuery; changing the order in one
      // without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ExamCountdownEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.subjectName)
        statement.bindText(3, entity.examDateIso)
        statement.bindLong(4, entity.createdAt)
      }
    }
  }

  /**
   * Returns the rowid SQLite reports for the written row: a freshly assigned id when exam.id is 0,
   * otherwise the row with that id is replaced and its id comes back.
   */
  public override suspend fun insertExam(exam: ExamCountdownEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExamCountdownEntity.insertAndReturnId(_connection, exam)
  }

  public override fun observeExams(): Flow<List<ExamCountdownEntity>> {
    // Ordering compares text, so it is chronological only when every stored value uses the same
    // fixed-width date format.
    val _sql: String = "SELECT * FROM exam_countdowns ORDER BY examDateIso ASC"
    return createFlow(__db, false, arrayOf("exam_countdowns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the column order that SELECT * yields does not matter;
        // a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfExamDateIso: Int = getColumnIndexOrThrow(_stmt, "examDateIso")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ExamCountdownEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(ExamCountdownEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfSubjectName),
              _stmt.getText(_columnIndexOfExamDateIso), _stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that has no row changes nothing and raises no error.
   */
  public override suspend fun deleteExam(id: Long) {
    val _sql: String = "DELETE FROM exam_countdowns WHERE id = ?"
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
