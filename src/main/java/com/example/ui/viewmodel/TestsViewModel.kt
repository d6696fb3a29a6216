/*
 * Builds a question bank from PDFs, either downloaded from a saved subject's sources or read from
 * a local content URI, then runs a timed quiz over a shuffled sample and records the score. All
 * screen state sits in one TestsUiState inside a MutableStateFlow, and each change replaces it
 * with a copy that the UI observes through the read-only state. The load methods fill
 * bankQuestions and stats. startQuiz needs a non-empty bank, switches to ACTIVE and starts the
 * countdown. finishQuiz scores the answers, switches to RESULTS and saves through the study
 * repository.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.ParseStats
import com.example.data.model.TestQuestion
import com.example.data.model.TestSourceFile
import com.example.data.repository.CatalogRepository
import com.example.data.repository.NewsRepository
import com.example.data.repository.StudyRepository
import com.example.domain.DeadlineClock
import com.example.domain.PdfTextExtractor
import com.example.domain.TestBankParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tests — picking a saved question-bank folder,
 * downloading its PDFs and splitting them into questions, and taking a test from the bank.
 * Every question comes from its source document.
 */
class TestsViewModel(
    application: Application,
    private val catalogRepo: CatalogRepository,
    private val newsRepo: NewsRepository,
    private val studyRepo: StudyRepository
) : AndroidViewModel(application) {

    /**
     * Every write below replaces the whole value with a copy, so collectors of state see each
     * change as a new emission.
     */
    private val _uiState = MutableStateFlow(TestsUiState())
    val state: StateFlow<TestsUiState> = _uiState.asStateFlow()

    /**
     * Holds the running countdown coroutine; it is cancelled before a new one starts, so at most
     * one loop writes remainingSeconds.
     */
    private var timerJob: Job? = null

    init {
        // The first subject is selected by default.
        val firstSubject = catalogRepo.testBankSubjects.keys.firstOrNull().orEmpty()
        // With no configured subjects orEmpty yields an empty name, and selectedSubject keeps its
        // default.
        if (firstSubject.isNotEmpty()) {
            _uiState.value = _uiState.value.copy(selectedSubject = firstSubject)
        }
    }

    fun selectSubject(subject: String) {
        // Re-selecting the current subject keeps its loaded bank; any other choice clears bank,
        // source name, stats and error so the next load starts fresh.
        if (_uiState.value.selectedSubject == subject && _uiState.value.bankQuestions.isNotEmpty()) return
        _uiState.value = _uiState.value.copy(
            selectedSubject = subject,
            bankQuestions = emptyList(),
            sourceName = "",
            stats = null,
            errorKey = null
        )
    }

    /**
     * Not clamped here; startQuiz coerces the count into 1..bank size.
     */
    fun setQuestionCount(count: Int) {
        _uiState.value = _uiState.value.copy(selectedCount = count)
    }

    /** Downloads the PDFs (at most 3) of the selected saved folder and splits them into questions. */
    fun loadSubjectBank() {
        val subject = _uiState.value.selectedSubject
        val sources = catalogRepo.testBankSubjects[subject].orEmpty()
        // An unknown subject or one with no sources reports testNoQuestions without launching any
        // work.
        if (sources.isEmpty()) {
            _uiState.value = _uiState.value.copy(errorKey = "testNoQuestions")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, errorKey = null, bankQuestions = emptyList())
            // These counters are mutated inside the IO block, but the forEach runs sequentially,
            // so there are no concurrent writes.
            var fetchedAny = false
            var detected = 0
            var rejected = 0
            var unmarked = 0
            var ambiguous = 0
            var malformed = 0
            val parsedSources = mutableListOf<Pair<TestSourceFile, List<TestQuestion>>>()

            withContext(Dispatchers.IO) {
                // Only the first three sources are tried, in order; failed downloads are skipped
                // through getOrNull, and blank extracted text still counts as fetched.
                sources.take(3).forEach { source ->
                    newsRepo.downloadBytes(source.url).getOrNull()?.let { bytes ->
                        fetchedAny = true
                        val text = PdfTextExtractor.extractText(bytes)
                        if (text.isNotBlank()) {
                            val parsed = TestBankParser.parse(text)
                            // Stats are summed over every parsed file, including files that gave
                            // no usable questions, e.g. detected 12 and 8 report detected = 20.
                            detected += parsed.stats.detected
                            rejected += parsed.stats.rejected
                            unmarked += parsed.stats.unmarked
                            ambiguous += parsed.stats.ambiguous
                            malformed += parsed.stats.malformed
                            if (parsed.questions.isNotEmpty()) {
                                parsedSources += source to parsed.questions
                            }
                        }
                    }
                }
            }

            // testLoadError means every download failed; if any succeeded but nothing parsed, the
            // no-questions branch below reports testNoQuestions with stats.
            if (!fetchedAny) {
                _uiState.value = _uiState.value.copy(loading = false, errorKey = "testLoadError")
                return@launch
            }

            val merged = TestBankParser.merge(parsedSources)
            val mergedStats = ParseStats(
                detected = detected,
                rejected = rejected,
                unmarked = unmarked,
                ambiguous = ambiguous,
                malformed = malformed
            )

            if (merged.questions.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    errorKey = "testNoQuestions",
                    stats = mergedStats
                )
            } else {
                // sourceName is the first configured source's name even if that download failed;
                // selectedCount defaults to 20, or the bank size if smaller, e.g. 13 questions
                // give 13.
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    bankQuestions = merged.questions,
                    sourceName = sources.first().name,
                    stats = mergedStats,
                    errorKey = null,
                    selectedCount = minOf(20, merged.questions.size)
                )
            }
        }
    }

    /** Reads a local PDF file and splits it into questions. */
    fun loadLocalPdf(uri: Uri, displayName: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, errorKey = null, bankQuestions = emptyList())
            // A null stream from the resolver or any exception while reading or parsing becomes
            // null and is reported as testLoadError.
            val result = withContext(Dispatchers.IO) {
                try {
                    val stream = getApplication<Application>().contentResolver.openInputStream(uri)
                        ?: return@withContext null
                    val bytes = stream.use { it.readBytes() }
                    // Unlike loadSubjectBank, blank extracted text is still passed to the parser.
                    TestBankParser.parse(PdfTextExtractor.extractText(bytes))
                } catch (e: Exception) {
                    null
                }
            }
            if (result == null) {
                _uiState.value = _uiState.value.copy(loading = false, errorKey = "testLoadError")
                return@launch
            }
            if (result.questions.isEmpty()) {
                _uiState.value = _uiState.value.copy(loading = false, stats = result.stats, errorKey = "testNoQuestions")
            } else {
                // The label also replaces selectedSubject, so it becomes the subject name saved
                // with the quiz result; a blank display name falls back to "PDF".
                val label = displayName.ifBlank { "PDF" }
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    bankQuestions = result.questions,
                    selectedSubject = label,
                    sourceName = label,
                    stats = result.stats,
                    errorKey = null,
                    selectedCount = minOf(20, result.questions.size)
                )
            }
        }
    }

    fun startQuiz() {
        val bank = _uiState.value.bankQuestions
        if (bank.isEmpty()) return
        // E.g. selectedCount 50 with 30 questions gives 30, and 0 gives 1.
        val count = _uiState.value.selectedCount.coerceIn(1, bank.size)
        // Each attempt gets questions and options in a new order; the correct-answer index moves with them.
        val quiz = bank.shuffled().take(count).map { question ->
            val shuffledOptions = question.options.mapIndexed { index, text -> index to text }.shuffled()
            // Pairs carry each option's original index; e.g. answerIndex 2 with shuffled pairs
            // (3,D),(2,C),(0,A),(1,B) gives new answerIndex 1.
            val newAnswerIndex = shuffledOptions.indexOfFirst { it.first == question.answerIndex }
            question.copy(
                options = shuffledOptions.map { it.second },
                answerIndex = newAnswerIndex
            )
        }
        // One minute per question: 20 questions give 1200 seconds.
        val durationSeconds = quiz.size * 60
        _uiState.value = _uiState.value.copy(
            phase = QuizPhase.ACTIVE,
            quizQuestions = quiz,
            currentIndex = 0,
            answers = emptyMap(),
            remainingSeconds = durationSeconds,
            totalDurationSeconds = durationSeconds,
            reviewFilter = "all"
        )
        // Started after the state is set, so the loop sees ACTIVE and the full remainingSeconds.
        startCountdown()
    }

    private fun startCountdown() {
        timerJob?.cancel()
        // The deadline is fixed once on the monotonic elapsedRealtime clock, and each tick
        // recomputes remaining time from it instead of decrementing, so late ticks do not drift;
        // 1200 seconds put it 1,200,000 ms ahead.
        val startedAtMillis = SystemClock.elapsedRealtime()
        val deadlineMillis = startedAtMillis + _uiState.value.remainingSeconds * 1_000L
        timerJob = viewModelScope.launch {
            // The loop also ends when another call moves the phase away from ACTIVE.
            while (_uiState.value.phase == QuizPhase.ACTIVE && _uiState.value.remainingSeconds > 0) {
                // Polling every 250 ms keeps the shown seconds within a quarter second of the
                // deadline.
                delay(250L)
                val nextRemainingSeconds = DeadlineClock.remainingSeconds(
                    deadlineMillis = deadlineMillis,
                    nowMillis = SystemClock.elapsedRealtime()
                )
                _uiState.value = _uiState.value.copy(remainingSeconds = nextRemainingSeconds)
                // finishQuiz cancels timerJob, which is this same coroutine, so break leaves the
                // loop straight away.
                if (nextRemainingSeconds <= 0) {
                    finishQuiz()
                    break
                }
            }
        }
    }

    /**
     * Answers are keyed by quiz position; choosing again for the same question overwrites the
     * earlier choice.
     */
    fun selectAnswer(optionIndex: Int) {
        val state = _uiState.value
        if (state.phase != QuizPhase.ACTIVE) return
        val updated = state.answers.toMutableMap()
        updated[state.currentIndex] = optionIndex
        _uiState.value = state.copy(answers = updated)
    }

    /**
     * Out-of-range indices are ignored, leaving currentIndex unchanged.
     */
    fun goToQuestion(index: Int) {
        val state = _uiState.value
        if (index in state.quizQuestions.indices) {
            _uiState.value = state.copy(currentIndex = index)
        }
    }

    fun finishQuiz() {
        timerJob?.cancel()
        val state = _uiState.value
        // The timer is cancelled first, but the phase check makes a second call, from the timer or
        // the user, score and save nothing.
        if (state.phase != QuizPhase.ACTIVE) return
        var correct = 0
        var wrong = 0
        var skipped = 0
        // A question with no map entry counts as skipped.
        state.quizQuestions.forEachIndexed { index, question ->
            val answer = state.answers[index]
            when {
                answer == null -> skipped++
                answer == question.answerIndex -> correct++
                else -> wrong++
            }
        }
        // E.g. 1200 total with 1185 remaining gives 15 seconds; finishing instantly still records
        // 1.
        val timeSpentSeconds = (state.totalDurationSeconds - state.remainingSeconds).coerceAtLeast(1)
        // The phase changes before the save is launched, so a repeat call returns at the guard
        // above.
        _uiState.value = state.copy(phase = QuizPhase.RESULTS)
        viewModelScope.launch {
            studyRepo.saveQuizResult(
                subjectName = state.selectedSubject.ifBlank { "Test" },
                correct = correct,
                wrong = wrong,
                skipped = skipped,
                total = state.quizQuestions.size,
                durationSec = timeSpentSeconds
            )
        }
    }

    /**
     * Stored as given; startQuiz resets it to "all".
     */
    fun setReviewFilter(filter: String) {
        _uiState.value = _uiState.value.copy(reviewFilter = filter)
    }

    /**
     * Only the phase changes, so the bank and the last quiz stay in state.
     */
    fun backToSetup() {
        timerJob?.cancel()
        _uiState.value = _uiState.value.copy(phase = QuizPhase.SETUP)
    }

    /**
     * Stops the countdown before the view model's scope is torn down.
     */
    override fun onCleared() {
        timerJob?.cancel()
        super.onCleared()
    }
}
