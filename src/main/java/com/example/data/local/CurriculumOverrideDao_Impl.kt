/*
 * Implements CurriculumOverrideDao on a RoomDatabase. upsert writes one override row through an
 * insert adapter built in init. observeForMajor streams every override of one major as a Flow that
 * re-runs its query whenever curriculum_overrides changes. The completed flag is stored as an
 * integer: it is written as 1 or 0, and any non-zero value reads back as true.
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
public class CurriculumOverrideDao_Impl(
  __db: RoomDatabase,
) : CurriculumOverrideDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCurriculumOverrideEntity: EntityInsertAdapter<CurriculumOverrideEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCurriculumOverrideEntity = object : EntityInsertAdapter<CurriculumOverrideEntity>() {
      // INSERT OR REPLACE on the composite key (majorKey, subjectKey) means a second upsert for
      // the same pair overwrites its completed flag instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `curriculum_overrides` (`majorKey`,`subjectKey`,`completed`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CurriculumOverrideEntity) {
        statement.bindText(1, entity.majorKey)
        statement.bindText(2, entity.subjectKey)
        val _tmp: Int = if (entity.completed) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
  }

  /**
   * Runs as a suspending write (readOnly false) inside a transaction.
   */
  public override suspend fun upsert(entity: CurriculumOverrideEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCurriculumOverrideEntity.insert(_connection, entity)
  }

  public override fun observeForMajor(majorKey: String): Flow<List<CurriculumOverrideEntity>> {
    val _sql: String = "SELECT * FROM curriculum_overrides WHERE majorKey = ?"
    // Listing the table makes each upsert re-emit a fresh list; a major with no overrides emits an
    // empty list.
    return createFlow(__db, false, arrayOf("curriculum_overrides")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, majorKey)
        // Indexes are looked up once before stepping, and a missing column throws instead of
        // reading the wrong field.
        val _columnIndexOfMajorKey: Int = getColumnIndexOrThrow(_stmt, "majorKey")
        val _columnIndexOfSubjectKey: Int = getColumnIndexOrThrow(_stmt, "subjectKey")
        val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
        val _result: MutableList<CurriculumOverrideEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CurriculumOverrideEntity
          val _tmpMajorKey: String
          _tmpMajorKey = _stmt.getText(_columnIndexOfMajorKey)
          val _tmpSubjectKey: String
          _tmpSubjectKey = _stmt.getText(_columnIndexOfSubjectKey)
          val _tmpCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompleted).toInt()
          _tmpCompleted = _tmp != 0
          _item = CurriculumOverrideEntity(_tmpMajorKey,_tmpSubjectKey,_tmpCompleted)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
