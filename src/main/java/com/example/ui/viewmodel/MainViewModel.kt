/*
 * Exposes app state to the UI by turning repository flows into StateFlows held in viewModelScope,
 * and forwards user actions to StudyRepository as launched coroutines. Preferences are collected
 * eagerly, so actions such as adding requests or toggling language can read their current value
 * synchronously. The other lists start only while observed and stop five seconds after the last
 * collector leaves. News loading and the updates-sheet flag are MutableStateFlows that only this
 * class writes. Construction starts the GPA bootstrap and the first news fetch without waiting for
 * either.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.ExamCountdownEntity
import com.example.data.local.GpaSnapshotEntity
import com.example.data.local.GpaSubjectEntity
import com.example.data.local.MaterialRequestEntity
import com.example.data.local.QuizResultEntity
import com.example.data.local.RequestReplyEntity
import com.example.data.local.SubjectNoteEntity
import com.example.data.local.UserPrefsState
import com.example.data.repository.CatalogRepository
import com.example.data.repository.NewsRepository
import com.example.data.repository.StudyRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * App-wide ViewModel. Aggregates bundled catalog + remote Telegram news +
 * user preferences/GPA/exam/quiz state from the study repository.
 */
class MainViewModel(
    val catalogRepo: CatalogRepository,
    val newsRepo: NewsRepository,
    val studyRepo: StudyRepository,
) : ViewModel() {

    // --------- Local user preferences state ---------
    val prefsState: StateFlow<UserPrefsState> = studyRepo.prefsFlow.stateIn(
        viewModelScope, SharingStarted.Eagerly, UserPrefsState()
    )

    // --------- GPA tracker state ---------
    val gpaSubjects: StateFlow<List<GpaSubjectEntity>> = studyRepo.gpaSubjectsFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )
    /**
     * Like the other WhileSubscribed flows, this holds an empty list until a collector appears and
     * the repository emits.
     */
    val gpaHistory: StateFlow<List<GpaSnapshotEntity>> = studyRepo.gpaHistoryFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // --------- Exam countdowns state ---------
    val exams: StateFlow<List<ExamCountdownEntity>> = studyRepo.examCountdownsFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // --------- Quiz results state ---------
    val recentQuizResults: StateFlow<List<QuizResultEntity>> = studyRepo.recentQuizResultsFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // --------- Material requests state ---------
    val materialRequests: StateFlow<List<MaterialRequestEntity>> = studyRepo.materialRequestsFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // Convert the list of material ratings into a quick access map: key -> stars
    /**
     * If two ratings share a favKey, associate keeps the last one in the list.
     */
    val ratingsMap: StateFlow<Map<String, Int>> = studyRepo.materialRatingsFlow
        .map { list -> list.associate { it.favKey to it.stars } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // --------- Remote News state ---------
    private val _newsState = MutableStateFlow(NewsUiState(isLoading = true))
    /**
     * Starts with isLoading true, so a screen sees a loading state even before the first fetch
     * started in init has run.
     */
    val newsState: StateFlow<NewsUiState> = _newsState.asStateFlow()

    // --------- Telegram updates bottom-sheet visibility ---------
    private val _showUpdatesSheet = MutableStateFlow(false)
    val showUpdatesSheet: StateFlow<Boolean> = _showUpdatesSheet.asStateFlow()

    init {
        // Bootstrap the initial GPA row and daily check-in, then load Telegram posts.
        viewModelScope.launch {
            // Both calls run in one coroutine, so ensureInitialGpaRow completes before
            // recordDailyCheckIn starts.
            studyRepo.ensureInitialGpaRow()
            studyRepo.recordDailyCheckIn()
        }
        // refreshTelegramNews launches its own coroutine, so the news fetch runs alongside the GPA
        // bootstrap rather than after it.
        refreshTelegramNews()
    }

    fun refreshTelegramNews() {
        viewModelScope.launch {
            // copy keeps any posts already shown, so a refresh does not blank the list while
            // loading, and it clears an earlier error.
            _newsState.value = _newsState.value.copy(isLoading = true, error = null)
            val res = newsRepo.fetchLatestTelegramPosts()
            // Success replaces the whole state, dropping the old posts and any error.
            res.onSuccess { posts ->
                _newsState.value = NewsUiState(
                    posts = posts,
                    isLoading = false,
                    error = null
                )
            }
            // Failure keeps the previous posts visible and stores the exception message, falling
            // back to "Error" when the message is null.
            res.onFailure { err ->
                _newsState.value = _newsState.value.copy(
                    isLoading = false,
                    error = err.message ?: "Error"
                )
            }
        }
    }

    fun openUpdatesSheet() {
        _showUpdatesSheet.value = true
        // Once opened, mark the newest loaded Telegram post id as seen.
        val maxId = _newsState.value.posts.maxOfOrNull { it.id } ?: 0L
        // Example: posts with ids 12, 40 and 37 give maxId 40. With no posts loaded, maxId is 0
        // and nothing is marked, though the sheet still opens.
        if (maxId > 0L) {
            viewModelScope.launch { studyRepo.markSeenTgId(maxId) }
        }
    }

    /**
     * Only hides the sheet; the seen id stored on open is left as it is.
     */
    fun closeUpdatesSheet() {
        _showUpdatesSheet.value = false
    }

    // --------- User actions ---------

    fun toggleQuickLightDark() {
        viewModelScope.launch {
            // The theme is read when the coroutine runs, from the eagerly collected prefs.
            val current = prefsState.value.themeKey
            // "arctic", "candy" and "slate" switch to "unec"; any other key, including "unec" or
            // an unknown one, switches to "arctic".
            val next = if (current == "arctic" || current == "candy" || current == "slate") "unec" else "arctic"
            studyRepo.setTheme(next)
        }
    }
    fun toggleLang() {
        viewModelScope.launch {
            val current = prefsState.value.lang
            // Only "en" goes to "az"; every other value, not just "az", becomes "en".
            val next = if (current == "en") "az" else "en"
            studyRepo.setLang(next)
        }
    }
    /**
     * launch returns a Job; the empty let discards it, so these one-line actions return Unit like
     * the block-bodied ones.
     */
    fun setLang(lang: String) = viewModelScope.launch { studyRepo.setLang(lang) }.let {}

    /**
     * These calls return before the repository write finishes, so a read right after may not yet
     * show the change.
     */
    fun setTheme(key: String) = viewModelScope.launch { studyRepo.setTheme(key) }.let {}
    fun toggleFavorite(favKey: String) = viewModelScope.launch { studyRepo.toggleFavorite(favKey) }.let {}
    fun toggleSavedCompass(articleId: String) = viewModelScope.launch { studyRepo.toggleSavedCompass(articleId) }.let {}
    fun setSelectedMajor(major: String) = viewModelScope.launch { studyRepo.setSelectedMajor(major) }.let {}
    fun setSelectedMaterialsYear(year: Int) = viewModelScope.launch { studyRepo.setSelectedMaterialsYear(year) }.let {}
    fun setSelectedCurriculumMajor(major: String) = viewModelScope.launch { studyRepo.setSelectedCurriculumMajor(major) }.let {}
    fun updateProfile(name: String, faculty: String, major: String, year: Int) =
        viewModelScope.launch { studyRepo.updateProfile(name, faculty, major, year) }.let {}
    fun recordPdfOpened() = viewModelScope.launch { studyRepo.onPdfOpened() }.let {}

    // GPA actions
    fun addGpaSubject() = viewModelScope.launch {
        // Reads the cached list, so with no prior collector it is empty and the new subject gets
        // order 1. Existing orders 1, 2 and 5 give maxOrder 5 and a new order of 6.
        val maxOrder = gpaSubjects.value.maxOfOrNull { it.sortOrder } ?: 0
        studyRepo.addGpaSubject(maxOrder + 1)
    }.let {}
    fun updateGpaSubject(subject: GpaSubjectEntity) = viewModelScope.launch { studyRepo.updateGpaSubject(subject) }.let {}
    fun deleteGpaSubject(id: Long) = viewModelScope.launch { studyRepo.deleteGpaSubject(id) }.let {}
    /**
     * The GPA figures are passed through exactly as the caller computed them; nothing is
     * recalculated here.
     */
    fun saveGpaSnapshot(gpa: Double, totalCredits: Int, earnedCredits: Int, count: Int) =
        viewModelScope.launch { studyRepo.saveGpaSnapshot(gpa, totalCredits, earnedCredits, count) }.let {}

    // Exam actions
    fun addExam(subjectName: String, examDateIso: String) {
        // Blank input returns before any coroutine starts; the date string is not otherwise
        // checked here.
        if (subjectName.isBlank() || examDateIso.isBlank()) return
        viewModelScope.launch { studyRepo.addExam(subjectName, examDateIso) }
    }
    fun deleteExam(id: Long) = viewModelScope.launch { studyRepo.deleteExam(id) }.let {}

    // Curriculum overrides
    fun observeCurriculumOverrides(majorKey: String): Flow<Map<String, Boolean>> =
        studyRepo.observeCurriculumOverrides(majorKey).map { rows ->
            rows.associate { it.subjectKey to it.completed }
        }
    /**
     * Only writes. The map flow from observeCurriculumOverrides, which each call builds anew and
     * does not share, is where the change surfaces, and a duplicate subjectKey there keeps the
     * last row.
     */
    fun setCurriculumOverride(majorKey: String, subjectKey: String, completed: Boolean) =
        viewModelScope.launch { studyRepo.setCurriculumOverride(majorKey, subjectKey, completed) }.let {}

    // Social material requests
    fun addRequest(text: String, course: String, subject: String) {
        // Blank text is dropped with no coroutine launched; course and subject are not checked.
        if (text.isBlank()) return
        // The author name is captured at call time, before launching. Until the repository first
        // emits, it comes from a default-constructed UserPrefsState.
        val author = prefsState.value.profileName
        viewModelScope.launch {
            studyRepo.addRequest(text, course, subject, author)
        }
    }
    /**
     * The whole entity is passed, so the repository works from the copy the UI currently holds
     * rather than a fresh read.
     */
    fun toggleUpvote(req: MaterialRequestEntity) =
        viewModelScope.launch { studyRepo.toggleUpvote(req) }.let {}
    fun toggleFulfilled(req: MaterialRequestEntity) =
        viewModelScope.launch { studyRepo.toggleFulfilled(req) }.let {}
    fun deleteRequest(id: Long) =
        viewModelScope.launch { studyRepo.deleteRequest(id) }.let {}

    // Request replies
    fun observeRequestReplies(requestId: Long): Flow<List<RequestReplyEntity>> =
        studyRepo.observeRequestReplies(requestId)
    fun addRequestReply(requestId: Long, text: String) {
        // Same blank guard and author capture as addRequest; note that the repository argument
        // order puts the author before the text.
        if (text.isBlank()) return
        val author = prefsState.value.profileName
        viewModelScope.launch { studyRepo.addRequestReply(requestId, author, text) }
    }
    fun deleteRequestReply(id: Long) =
        viewModelScope.launch { studyRepo.deleteRequestReply(id) }.let {}

    // Subject notes
    fun observeSubjectNotes(subjectName: String): Flow<List<SubjectNoteEntity>> =
        studyRepo.observeSubjectNotes(subjectName)
    fun addSubjectNote(subjectName: String, tagKey: String?, text: String) {
        if (text.isBlank()) return
        // tagKey may be null and is passed through unchanged, with the author captured as in
        // addRequest.
        val author = prefsState.value.profileName
        viewModelScope.launch { studyRepo.addSubjectNote(subjectName, author, tagKey, text) }
    }
    /**
     * As with the other deletes, the row stays in observed flows until the repository removes it
     * and the flow emits again.
     */
    fun deleteSubjectNote(id: Long) =
        viewModelScope.launch { studyRepo.deleteSubjectNote(id) }.let {}

    // Material ratings
    fun setMaterialRating(favKey: String, stars: Int) =
        viewModelScope.launch { studyRepo.setMaterialRating(favKey, stars) }.let {}
}
