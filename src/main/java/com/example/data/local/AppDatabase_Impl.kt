/*
 * Implements the Room database behind the app's local data: it defines nine SQLite tables, checks
 * each existing table against the expected columns, keys and indexes, and hands out one DAO per
 * feature area. Control on open runs through the delegate built in createOpenDelegate, which
 * creates the tables on a fresh file, validates them on later opens, and turns on foreign keys
 * before the invalidation tracker is set up. The tracker, clearAllTables and the validation all
 * name the same nine tables, so a new table must be added to each of them. Every DAO is built
 * lazily on its first request and then reused by all later callers. This class supplies no
 * auto-migrations and no auto-migration specs.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Silences warnings about the underscore-prefixed names and unchecked casts that appear throughout
 * this class.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier", "PrivatePropertyName", "RemoveRedundantQualifierName"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so concurrent first calls to gpaDao() still build a
   * single GpaDao_Impl. Each impl is handed this database instance, and the other five fields
   * follow the same pattern.
   */
  private val _gpaDao: Lazy<GpaDao> = lazy {
    GpaDao_Impl(this)
  }

  private val _examDao: Lazy<ExamDao> = lazy {
    ExamDao_Impl(this)
  }

  private val _quizResultDao: Lazy<QuizResultDao> = lazy {
    QuizResultDao_Impl(this)
  }

  private val _curriculumOverrideDao: Lazy<CurriculumOverrideDao> = lazy {
    CurriculumOverrideDao_Impl(this)
  }

  private val _requestDao: Lazy<RequestDao> = lazy {
    RequestDao_Impl(this)
  }

  private val _subjectCommunityDao: Lazy<SubjectCommunityDao> = lazy {
    SubjectCommunityDao_Impl(this)
  }

  /**
   * Version 5, as @Database gives, and the first hash go together. createAllTables writes that
   * same hash into room_master_table, so a schema change means updating the tables, the validation
   * below and this hash together.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The second hash is Room's legacy identity hash. On open, the hash stored in
    // room_master_table must equal one of the two, or Room refuses the file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "794bedaaadc80d2e5971f89349846883", "cc9903ec6016c716249062b4028cf260") {
      // Room calls this only while creating a new database file. IF NOT EXISTS makes a repeated
      // statement a no-op rather than an error. material_requests is created before
      // request_replies, whose foreign key names it.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `gpa_subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `credit` INTEGER NOT NULL, `score` REAL NOT NULL, `sortOrder` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `gpa_snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gpa` REAL NOT NULL, `totalCredits` INTEGER NOT NULL, `earnedCredits` INTEGER NOT NULL, `subjectCount` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `exam_countdowns` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectName` TEXT NOT NULL, `examDateIso` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `quiz_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectName` TEXT NOT NULL, `score` INTEGER NOT NULL, `total` INTEGER NOT NULL, `percentage` INTEGER NOT NULL, `correctCount` INTEGER NOT NULL, `wrongCount` INTEGER NOT NULL, `skippedCount` INTEGER NOT NULL, `durationSec` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)")
        // The composite key allows one row per (majorKey, subjectKey) pair. Saving ("cs", "math1",
        // 1) and then ("cs", "math1", 0) through the REPLACE insert in CurriculumOverrideDao
        // leaves a single row with completed = 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `curriculum_overrides` (`majorKey` TEXT NOT NULL, `subjectKey` TEXT NOT NULL, `completed` INTEGER NOT NULL, PRIMARY KEY(`majorKey`, `subjectKey`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `material_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `course` TEXT NOT NULL, `subject` TEXT NOT NULL, `authorName` TEXT NOT NULL, `status` TEXT NOT NULL, `upvotes` INTEGER NOT NULL, `isUpvotedByMe` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        // Deleting a material_requests row also deletes every reply whose requestId matches it. An
        // update of a request's id is not propagated to its replies.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `request_replies` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `requestId` INTEGER NOT NULL, `authorName` TEXT NOT NULL, `text` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, FOREIGN KEY(`requestId`) REFERENCES `material_requests`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // This non-unique index on requestId lets reply lookups by request, and the cascade
        // delete, avoid a full scan of request_replies.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_request_replies_requestId` ON `request_replies` (`requestId`)")
        // tagKey is the only nullable column in the schema, which is why its validation entry
        // further down passes false for notNull.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `subject_notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectName` TEXT NOT NULL, `authorName` TEXT NOT NULL, `tagKey` TEXT, `text` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // favKey is a text primary key with no AUTOINCREMENT, so each key holds at most one rating
        // row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `material_ratings` (`favKey` TEXT NOT NULL, `stars` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`favKey`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42, together with INSERT OR REPLACE, keeps room_master_table at exactly one
        // row, and the open path reads that row back to check the identity hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '794bedaaadc80d2e5971f89349846883')")
      }

      // Room calls this before createAllTables when it rebuilds the schema destructively. It drops
      // the nine entity tables but leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `gpa_subjects`")
        connection.execSQL("DROP TABLE IF EXISTS `gpa_snapshots`")
        connection.execSQL("DROP TABLE IF EXISTS `exam_countdowns`")
        connection.execSQL("DROP TABLE IF EXISTS `quiz_results`")
        connection.execSQL("DROP TABLE IF EXISTS `curriculum_overrides`")
        connection.execSQL("DROP TABLE IF EXISTS `material_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `request_replies`")
        connection.execSQL("DROP TABLE IF EXISTS `subject_notes`")
        connection.execSQL("DROP TABLE IF EXISTS `material_ratings`")
      }

      // Nothing is seeded after the tables are created, so a fresh database starts with all nine
      // tables empty.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite enforces foreign keys, and so the reply cascade, only when this is on.
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // This clears the sync triggers that Room installs for FTS tables before any migration
        // runs. No table here is declared as FTS, which matches the empty shadow-table map in
        // createInvalidationTracker.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // For each table in creation order, this builds the expected TableInfo and compares it with
      // the table as found on disk. It returns at the first mismatch, so only that table is
      // reported. Room treats a false result as a failed open and does not use the database.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsGpaSubjects: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, notNull, primary-key position, default
        // value and origin. Position 1 marks the first key column, and 0 marks a column outside
        // the key, so ("id", "INTEGER", true, 1) reads as INTEGER NOT NULL and first in the
        // primary key.
        _columnsGpaSubjects.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSubjects.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSubjects.put("credit", TableInfo.Column("credit", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSubjects.put("score", TableInfo.Column("score", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSubjects.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGpaSubjects: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGpaSubjects: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGpaSubjects: TableInfo = TableInfo("gpa_subjects", _columnsGpaSubjects,
            _foreignKeysGpaSubjects, _indicesGpaSubjects)
        val _existingGpaSubjects: TableInfo = read(connection, "gpa_subjects")
        // The comparison covers the table name, its columns, its foreign keys and its indexes. A
        // change to a column's type, nullability or key position on either side therefore fails
        // validation.
        if (!_infoGpaSubjects.equals(_existingGpaSubjects)) {
          // The message names the table and its entity class, then prints both the expected and
          // the found TableInfo. trimMargin strips the leading whitespace and the bar from each
          // line.
          return RoomOpenDelegate.ValidationResult(false, """
              |gpa_subjects(com.example.data.local.GpaSubjectEntity).
              | Expected:
              |${_infoGpaSubjects}
              | Found:
              |${_existingGpaSubjects}
              """.trimMargin())
        }
        val _columnsGpaSnapshots: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGpaSnapshots.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSnapshots.put("gpa", TableInfo.Column("gpa", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSnapshots.put("totalCredits", TableInfo.Column("totalCredits", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSnapshots.put("earnedCredits", TableInfo.Column("earnedCredits", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSnapshots.put("subjectCount", TableInfo.Column("subjectCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGpaSnapshots.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGpaSnapshots: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGpaSnapshots: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGpaSnapshots: TableInfo = TableInfo("gpa_snapshots", _columnsGpaSnapshots,
            _foreignKeysGpaSnapshots, _indicesGpaSnapshots)
        val _existingGpaSnapshots: TableInfo = read(connection, "gpa_snapshots")
        if (!_infoGpaSnapshots.equals(_existingGpaSnapshots)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |gpa_snapshots(com.example.data.local.GpaSnapshotEntity).
              | Expected:
              |${_infoGpaSnapshots}
              | Found:
              |${_existingGpaSnapshots}
              """.trimMargin())
        }
        val _columnsExamCountdowns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExamCountdowns.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExamCountdowns.put("subjectName", TableInfo.Column("subjectName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamCountdowns.put("examDateIso", TableInfo.Column("examDateIso", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamCountdowns.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExamCountdowns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExamCountdowns: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoExamCountdowns: TableInfo = TableInfo("exam_countdowns", _columnsExamCountdowns,
            _foreignKeysExamCountdowns, _indicesExamCountdowns)
        val _existingExamCountdowns: TableInfo = read(connection, "exam_countdowns")
        if (!_infoExamCountdowns.equals(_existingExamCountdowns)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |exam_countdowns(com.example.data.local.ExamCountdownEntity).
              | Expected:
              |${_infoExamCountdowns}
              | Found:
              |${_existingExamCountdowns}
              """.trimMargin())
        }
        val _columnsQuizResults: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsQuizResults.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("subjectName", TableInfo.Column("subjectName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("score", TableInfo.Column("score", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("total", TableInfo.Column("total", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("percentage", TableInfo.Column("percentage", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("correctCount", TableInfo.Column("correctCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("wrongCount", TableInfo.Column("wrongCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("skippedCount", TableInfo.Column("skippedCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("durationSec", TableInfo.Column("durationSec", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuizResults.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQuizResults: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQuizResults: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQuizResults: TableInfo = TableInfo("quiz_results", _columnsQuizResults,
            _foreignKeysQuizResults, _indicesQuizResults)
        val _existingQuizResults: TableInfo = read(connection, "quiz_results")
        if (!_infoQuizResults.equals(_existingQuizResults)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |quiz_results(com.example.data.local.QuizResultEntity).
              | Expected:
              |${_infoQuizResults}
              | Found:
              |${_existingQuizResults}
              """.trimMargin())
        }
        // An empty foreign-key set still has to equal what read finds, so adding a foreign key to
        // any table in createAllTables without listing it here fails validation.
        val _columnsCurriculumOverrides: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Positions 1 and 2 must follow the column order in PRIMARY KEY(`majorKey`, `subjectKey`).
        // Swapping the two positions would make this table fail validation.
        _columnsCurriculumOverrides.put("majorKey", TableInfo.Column("majorKey", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCurriculumOverrides.put("subjectKey", TableInfo.Column("subjectKey", "TEXT", true,
            2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCurriculumOverrides.put("completed", TableInfo.Column("completed", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCurriculumOverrides: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCurriculumOverrides: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCurriculumOverrides: TableInfo = TableInfo("curriculum_overrides",
            _columnsCurriculumOverrides, _foreignKeysCurriculumOverrides,
            _indicesCurriculumOverrides)
        val _existingCurriculumOverrides: TableInfo = read(connection, "curriculum_overrides")
        if (!_infoCurriculumOverrides.equals(_existingCurriculumOverrides)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |curriculum_overrides(com.example.data.local.CurriculumOverrideEntity).
              | Expected:
              |${_infoCurriculumOverrides}
              | Found:
              |${_existingCurriculumOverrides}
              """.trimMargin())
        }
        val _columnsMaterialRequests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMaterialRequests.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("course", TableInfo.Column("course", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("authorName", TableInfo.Column("authorName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("upvotes", TableInfo.Column("upvotes", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("isUpvotedByMe", TableInfo.Column("isUpvotedByMe", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRequests.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMaterialRequests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMaterialRequests: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMaterialRequests: TableInfo = TableInfo("material_requests",
            _columnsMaterialRequests, _foreignKeysMaterialRequests, _indicesMaterialRequests)
        val _existingMaterialRequests: TableInfo = read(connection, "material_requests")
        if (!_infoMaterialRequests.equals(_existingMaterialRequests)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |material_requests(com.example.data.local.MaterialRequestEntity).
              | Expected:
              |${_infoMaterialRequests}
              | Found:
              |${_existingMaterialRequests}
              """.trimMargin())
        }
        val _columnsRequestReplies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRequestReplies.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRequestReplies.put("requestId", TableInfo.Column("requestId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRequestReplies.put("authorName", TableInfo.Column("authorName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRequestReplies.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRequestReplies.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRequestReplies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // child columns and the parent columns. All of them must match the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysRequestReplies.add(TableInfo.ForeignKey("material_requests", "CASCADE", "NO ACTION",
            listOf("requestId"), listOf("id")))
        val _indicesRequestReplies: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index name, the non-unique flag, the column list and the ASC order must match the
        // CREATE INDEX statement in createAllTables exactly.
        _indicesRequestReplies.add(TableInfo.Index("index_request_replies_requestId", false,
            listOf("requestId"), listOf("ASC")))
        val _infoRequestReplies: TableInfo = TableInfo("request_replies", _columnsRequestReplies,
            _foreignKeysRequestReplies, _indicesRequestReplies)
        val _existingRequestReplies: TableInfo = read(connection, "request_replies")
        if (!_infoRequestReplies.equals(_existingRequestReplies)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |request_replies(com.example.data.local.RequestReplyEntity).
              | Expected:
              |${_infoRequestReplies}
              | Found:
              |${_existingRequestReplies}
              """.trimMargin())
        }
        val _columnsSubjectNotes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSubjectNotes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjectNotes.put("subjectName", TableInfo.Column("subjectName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjectNotes.put("authorName", TableInfo.Column("authorName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // false here matches the missing NOT NULL on tagKey in createAllTables. If only one of the
        // two is changed, subject_notes stops validating.
        _columnsSubjectNotes.put("tagKey", TableInfo.Column("tagKey", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjectNotes.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjectNotes.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSubjectNotes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSubjectNotes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSubjectNotes: TableInfo = TableInfo("subject_notes", _columnsSubjectNotes,
            _foreignKeysSubjectNotes, _indicesSubjectNotes)
        val _existingSubjectNotes: TableInfo = read(connection, "subject_notes")
        if (!_infoSubjectNotes.equals(_existingSubjectNotes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |subject_notes(com.example.data.local.SubjectNoteEntity).
              | Expected:
              |${_infoSubjectNotes}
              | Found:
              |${_existingSubjectNotes}
              """.trimMargin())
        }
        val _columnsMaterialRatings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // favKey is at position 1 as the sole primary-key column. It carries no AUTOINCREMENT,
        // unlike the integer ids of the other tables.
        _columnsMaterialRatings.put("favKey", TableInfo.Column("favKey", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRatings.put("stars", TableInfo.Column("stars", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialRatings.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMaterialRatings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMaterialRatings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMaterialRatings: TableInfo = TableInfo("material_ratings",
            _columnsMaterialRatings, _foreignKeysMaterialRatings, _indicesMaterialRatings)
        val _existingMaterialRatings: TableInfo = read(connection, "material_ratings")
        if (!_infoMaterialRatings.equals(_existingMaterialRatings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |material_ratings(com.example.data.local.MaterialRatingEntity).
              | Expected:
              |${_infoMaterialRatings}
              | Found:
              |${_existingMaterialRatings}
              """.trimMargin())
        }
        // Reached only when all nine tables match, so the message is null.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty because there are no FTS shadow tables and no views. Only the nine names
   * passed here can trigger invalidation, so observable queries over a table missing from this
   * list would not hear of writes to it.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "gpa_subjects", "gpa_snapshots",
        "exam_countdowns", "quiz_results", "curriculum_overrides", "material_requests",
        "request_replies", "subject_notes", "material_ratings")
  }

  /**
   * This deletes the rows of all nine tables while keeping the tables themselves and
   * room_master_table.
   */
  public override fun clearAllTables() {
    super.performClear(false, "gpa_subjects", "gpa_snapshots", "exam_countdowns", "quiz_results",
        "curriculum_overrides", "material_requests", "request_replies", "subject_notes",
        "material_ratings")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, which lets Room
   * check that the builder supplied them.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GpaDao::class, GpaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExamDao::class, ExamDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(QuizResultDao::class, QuizResultDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CurriculumOverrideDao::class,
        CurriculumOverrideDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RequestDao::class, RequestDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SubjectCommunityDao::class,
        SubjectCommunityDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is returned empty, so no auto-migration spec has to be provided when the database is
   * built.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The list is returned empty, so Room gets no automatic schema migrations from this class.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call builds the DAO through the lazy field, and every later call returns that same
   * instance.
   */
  public override fun gpaDao(): GpaDao = _gpaDao.value

  public override fun examDao(): ExamDao = _examDao.value

  public override fun quizResultDao(): QuizResultDao = _quizResultDao.value

  public override fun curriculumOverrideDao(): CurriculumOverrideDao = _curriculumOverrideDao.value

  public override fun requestDao(): RequestDao = _requestDao.value

  public override fun subjectCommunityDao(): SubjectCommunityDao = _subjectCommunityDao.value
}
