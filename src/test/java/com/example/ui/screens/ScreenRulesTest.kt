/*
 * Runs three screen rules on Robolectric by calling the action objects and `isSubjectCompleted`
 * directly, with no UI. Each test records the callbacks it passes in into plain lists and then
 * asserts on those lists. It checks that the last GPA subject cannot be deleted, that a per-key
 * override decides whether a curriculum subject is completed before the two numbers do, and that a
 * curriculum row either opens a matching material or searches.
 */
package com.example.ui.screens

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.GpaSubjectEntity
import com.example.data.model.CurriculumSubjectJson
import com.example.data.model.MaterialItem
import com.example.ui.strings.stringsFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenRulesTest {

    @Test
    fun lastGpaSubjectCannotBeDeleted() {
        val deleted = mutableListOf<Long>()
        val context = ApplicationProvider.getApplicationContext<Application>()
        val first = GpaSubjectEntity(id = 1, name = "A", credit = 3, score = 80.0)
        val second = GpaSubjectEntity(id = 2, name = "B", credit = 3, score = 80.0)
        // The list holds only `first`, so the delete callback must not fire and an English toast
        // is expected instead.
        GpaSubjectDeleteAction(listOf(first), { deleted += it }, first, context, stringsFor("en"))()
        assertEquals(emptyList<Long>(), deleted)
        assertEquals("At least one subject must remain", ShadowToast.getTextOfLatestToast())
        // Once two subjects exist, deleting `second` passes its id (2) to the callback.
        GpaSubjectDeleteAction(listOf(first, second), { deleted += it }, second, context, stringsFor("en"))()
        assertEquals(listOf(2L), deleted)
    }

    @Test
    fun curriculumSubjectIsCompletedByOverrideElseByYear() {
        val subject = CurriculumSubjectJson(name = "Math")
        // With no overrides, only the two numbers decide: 3 and 4 give true, 3 and 5 give false, 0
        // and 1 give false.
        assertEquals(true, isSubjectCompleted(3, emptyMap(), 4, subject))
        assertEquals(false, isSubjectCompleted(3, emptyMap(), 5, subject))
        assertEquals(false, isSubjectCompleted(0, emptyMap(), 1, subject))
        // The override key is the third argument and the subject name joined by "::". A match wins
        // over the numbers in both directions, because 1 with "7::Math" true gives true and 4 with
        // "1::Math" false gives false.
        assertEquals(true, isSubjectCompleted(1, mapOf("7::Math" to true), 7, subject))
        assertEquals(false, isSubjectCompleted(4, mapOf("1::Math" to false), 1, subject))
    }

    @Test
    fun curriculumRowOpensTheMatchedSubjectOrSearches() {
        val opened = mutableListOf<String>()
        val searched = mutableListOf<String>()
        fun material(subject: String?) = MaterialItem(
            "1", "pdf", "1", subject, "n", "f.pdf", null, "u", "pdf/f.pdf", "test", 1, "", "",
        )
        val row = CurriculumSubjectJson(name = "Riyaziyyat")
        // "Ali riyaziyyat" is expected to match the row "Riyaziyyat", and the opened value is the
        // material's subject rather than the row name.
        OpenOrSearchSubjectAction(listOf(material("Ali riyaziyyat")), { opened += it }, { searched += it }, row)()
        OpenOrSearchSubjectAction(listOf(material(null)), { opened += it }, { searched += it }, row)()
        OpenOrSearchSubjectAction(emptyList(), { opened += it }, { searched += it }, row)()
        // Across the three calls, exactly one open and one search are recorded, and the search
        // uses the row name.
        assertEquals(listOf("Ali riyaziyyat"), opened)
        assertEquals(listOf("Riyaziyyat"), searched)
    }
}
