/*
 * Declares the app's only Room database with nine entity tables and six DAO accessors. getInstance
 * gives one shared instance per process through double-checked locking and builds it from the
 * application context. When the schema version changes, destructive migration drops every table,
 * so all locally stored data is lost instead of migrated.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** Single on-device Room database for catalogue overrides, subject communities, GPA, exams, quiz results and requests. */
@Database(
    entities = [GpaSubjectEntity::class, GpaSnapshotEntity::class, ExamCountdownEntity::class, QuizResultEntity::class,
                CurriculumOverrideEntity::class, MaterialRequestEntity::class, RequestReplyEntity::class,
                SubjectNoteEntity::class, MaterialRatingEntity::class],
    version = 5,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun subjectCommunityDao(): SubjectCommunityDao
    abstract fun gpaDao(): GpaDao
    abstract fun examDao(): ExamDao
    abstract fun curriculumOverrideDao(): CurriculumOverrideDao
    abstract fun requestDao(): RequestDao
    abstract fun quizResultDao(): QuizResultDao

    companion object {
        /**
         * Volatile makes a write from inside the lock visible to the unlocked first read on other
         * threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // This second check inside the lock stops two racing threads from each building a
                // database.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "unec_hub.db"
                ).fallbackToDestructiveMigration(dropAllTables = true).build().also { INSTANCE = it }
            }
    }
}
