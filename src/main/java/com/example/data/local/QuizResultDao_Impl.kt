/*
 * Saves quiz outcomes to the quiz_results table and streams them back newest first. The insert
 * adapter set up in init maps the ten entity fields to statement arguments, and insertResult runs
 * it inside a transaction through performSuspending. observeRecentResults returns a Flow whose
 * query Room re-runs each time quiz_results changes, so a saved result appears in the next emitted
 * list.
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
public class QuizResultDao_Impl(
  __db: RoomDatabase,
) : QuizResultDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfQuizResultEntity: EntityInsertAdapter<QuizResultEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfQuizResultEntity = object : EntityInsertAdapter<QuizResultEntity>() {
      // With INSERT OR REPLACE, a result carrying an existing non-zero id overwrites that row
      // instead of adding a new one.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `quiz_results` (`id`,`subjectName`,`score`,`total`,`percentage`,`correctCount`,`wrongCount`,`skippedCount`,`durationSec`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: QuizResultEntity) {
        // Positions 1 to 10 follow the column list in createQuery; reordering one without the
        // other puts values in the wrong columns.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.subjectName)
        statement.bindLong(3, entity.score.toLong())
        statement.bindLong(4, entity.total.toLong())
        statement.bindLong(5, entity.percentage.toLong())
        statement.bindLong(6, entity.correctCount.toLong())
        statement.bindLong(7, entity.wrongCount.toLong())
        statement.bindLong(8, entity.skippedCount.toLong())
        statement.bindLong(9, entity.durationSec.toLong())
        statement.bindLong(10, entity.timestamp)
      }
    }
  }

  /**
   * The id given to the new row is not returned to the caller.
   */
  public override suspend fun insertResult(result: QuizResultEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQuizResultEntity.insert(_connection, result)
  }

  public override fun observeRecentResults(): Flow<List<QuizResultEntity>> {
    // There is no LIMIT, so every stored result is read on each emission; equal timestamps have no
    // defined order.
    val _sql: String = "SELECT * FROM quiz_results ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("quiz_results")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Resolving indexes by name keeps the mapping correct whatever column order SELECT *
        // produces; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectName: Int = getColumnIndexOrThrow(_stmt, "subjectName")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
        val _columnIndexOfCorrectCount: Int = getColumnIndexOrThrow(_stmt, "correctCount")
        val _columnIndexOfWrongCount: Int = getColumnIndexOrThrow(_stmt, "wrongCount")
        val _columnIndexOfSkippedCount: Int = getColumnIndexOrThrow(_stmt, "skippedCount")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "durationSec")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<QuizResultEntity> = mutableListOf()
        // Each emission builds a new list, so an empty table gives an empty list rather than null.
        while (_stmt.step()) {
          _result.add(QuizResultEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfSubjectName),
              _stmt.getLong(_columnIndexOfScore).toInt(), _stmt.getLong(_columnIndexOfTotal).toInt(),
              _stmt.getLong(_columnIndexOfPercentage).toInt(), _stmt.getLong(_columnIndexOfCorrectCount).toInt(),
              _stmt.getLong(_columnIndexOfWrongCount).toInt(), _stmt.getLong(_columnIndexOfSkippedCount).toInt(),
              _stmt.getLong(_columnIndexOfDurationSec).toInt(), _stmt.getLong(_columnIndexOfTimestamp)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty: no field here needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
