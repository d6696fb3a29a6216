/*
 * Robolectric tests of CatalogRepository against the bundled catalogue. They cover loading and
 * ordering materials, and building the subject, curriculum, compass and test-bank indexes. They
 * also cover deciding whether a subject belongs to a major, and folding Azerbaijani text for
 * search. The repository is built straight over the application context, with no UI.
 */
package com.example.data.repository

import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.CatalogRepository.Companion.canonSubjectName
import com.example.data.repository.CatalogRepository.Companion.normAz
import com.example.data.repository.CatalogRepository.Companion.normSubjectName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application class is used, so the app's own one is not created for these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogRepositoryTest {
    private val repo = CatalogRepository(ApplicationProvider.getApplicationContext())

    @Test
    fun bundledCatalogueLoadsAndIndexes() {
        // Indexes the bundled catalogue before the reads below.
        repo.prepareOfflineIndex()
        val all = repo.allMaterials
        // Newest first; a PDF without a date sinks to the end.
        assertEquals(listOf("maliyye test.pdf", "statistika.pdf"), all.take(2).map { it.file })
        // A name with a space is one encoded path segment, as in the question bank.
        assertEquals("https://catalog-cdn.example/pdf/maliyye%20test.pdf", all.first().url)
        assertEquals("maliyye-muhazire.pdf", all.last().file)
        // Exactly one item is of kind extra; it lives under a separate path and carries the
        // optional type.
        val extra = all.single { it.kind == "extra" }
        assertEquals("https://catalog-cdn.example/pdf-extra/teqvim.pdf" to "optional", extra.url to extra.pdfType)
        // The first identity names the item; every identity is an alias.
        val stat = all.single { it.file == "statistika.pdf" }
        // The id joins course, subject and file with |.
        assertEquals("2-ci kurs|Statistika|statistika.pdf", stat.id)
        assertEquals(listOf("Statistika", "Ekonometrika"), stat.aliases.map { it.subject })

        val subjects = repo.subjectCatalog
        assertEquals(setOf("Mikroiqtisadiyyat", "İnformasiya texnologiyaları", "Maliyyə", "Statistika"), subjects.keys)
        // Mikroiqtisadiyyat groups its two PDFs, the ones J7 finds by searching mikro.
        assertEquals(2, subjects.getValue("Mikroiqtisadiyyat").entries.size)
        assertEquals(listOf(3), subjects.getValue("Statistika").semesters)
        assertEquals(listOf(2), subjects.getValue("İnformasiya texnologiyaları").semesters)

        assertEquals(setOf("economics", "finance"), repo.curriculumMajors.keys)
        assertEquals("Finance", repo.majorLabel("finance", "en"))
        assertEquals(4, repo.pdfTypes.size)
        val articles = repo.compassArticles
        assertEquals(4, articles.size)
        assertTrue(articles.any { "applicant" in it.audience } && articles.any { "student" in it.audience })
        assertTrue(articles.all { it.title.az.isNotBlank() && it.title.en.isNotBlank() && it.sources.isNotEmpty() })
        assertTrue(articles.any { a -> a.sections.any { it.table?.rows?.isNotEmpty() == true } })

        val bank = repo.testBankSubjects
        assertEquals(setOf("İnformasiya texnologiyaları", "Maliyyə"), bank.keys)
        assertEquals("https://catalog-cdn.example/pdf/maliyye%20test.pdf", bank.getValue("Maliyyə").first().url)
        // A curriculum subject is matched to materials by name and codes; here that gives one
        // material.
        assertEquals(1, repo.findMaterialsForCurriculumSubject("Statistika", listOf("STA202")).size)
    }

    @Test
    fun majorFilteringFollowsCurriculumAndTudifak() {
        // Wraps subjectMatchesMajor with the fourth argument fixed at false; course and majors
        // default to none.
        fun matches(name: String, code: String, major: String, course: Int? = null, majors: List<String> = emptyList()) =
            repo.subjectMatchesMajor(name, code, majors, false, major, course)
        assertTrue(matches("Mikroiqtisadiyyat", "", "economics", majors = listOf("economics")))
        // Statistika with code STA202 counts for economics but not for finance.
        assertTrue(matches("Statistika", "STA202", "economics"))
        assertFalse(matches("Statistika", "STA202", "finance"))
        // Bank işi counts for finance only in course 2.
        assertTrue(matches("Bank işi", "SF301", "finance", course = 2))
        assertFalse(matches("Bank işi", "SF301", "finance", course = 1))
        assertTrue(matches("Azərbaycan tarixi", "", "economics")) // alias of "Azərbaycanın tarixi"
        assertTrue(matches("Anything", "", "all"))
        // A name that matches TUDIFAK_KEY does not match economics, and Statistika does not match
        // TUDIFAK_KEY.
        assertTrue(matches("Bilgi işlem teknolojileri", "", CatalogRepository.TUDIFAK_KEY))
        assertFalse(matches("Bilgi işlem teknolojileri", "", "economics"))
        assertFalse(matches("Statistika", "STA202", CatalogRepository.TUDIFAK_KEY))
    }

    @Test
    fun searchFoldsAzerbaijaniLetters() {
        // normAz trims, joins runs of spaces into one, lowercases and folds letters: here Ö to o,
        // ç to c, ü to u, Ə to e and İ to i.
        assertEquals("olcu esas informasiya", normAz("  Ölçü   ƏSAS İnformasiya "))
        // Every query word must occur as a substring of a material's normalised search text, in
        // any order.
        fun search(q: String) = repo.allMaterials.filter { m -> normAz(q).split(" ").all { m.searchNormalized.contains(it) } }.map { it.file }
        assertEquals(listOf("statistika.pdf"), search("OLCU qrafikler"))
        assertEquals(listOf("statistika.pdf"), search("ekonometrika sf501")) // through the alias
        assertEquals(listOf("teqvim.pdf"), search("tedris"))
        // The elective prefix and spaces go, and the bracketed name stays, folded into one word
        // with its spelling unified as the result shows.
        assertEquals("komputerqrafikasi", normSubjectName("Seçmə fənn - 1 (Kompyuter qrafikası)"))
        assertEquals("xaricidil4", normSubjectName("Xarici dildə işgüzar və akademik kommunikasiya - B1+"))
        // Both spellings reach the same canonical name.
        assertEquals(canonSubjectName("Azərbaycanın tarixi"), canonSubjectName("Azərbaycan tarixi"))
    }
}
