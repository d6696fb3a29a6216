package com.example.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.data.local.GpaSnapshotEntity
import com.example.data.local.GpaSubjectEntity
import com.example.data.local.UserPrefsState
import com.example.ui.navigation.CompassArticleRoute
import com.example.ui.navigation.MaterialsRoute
import com.example.ui.navigation.SubjectDetailRoute
import com.example.ui.screens.CompassScreen
import com.example.ui.screens.CurriculumScreen
import com.example.ui.screens.GpaScreen
import com.example.ui.viewmodel.MainViewModel

// Destination content for the GPA route; the states are read inside so changes recompose only this screen.
internal fun gpaContent(
    model: MainViewModel,
    subjectsState: State<List<GpaSubjectEntity>>,
    snapshotsState: State<List<GpaSnapshotEntity>>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val subjects = subjectsState.value
    val snapshots = snapshotsState.value
    GpaScreen(
        subjects = subjects,
        history = snapshots,
        onAddSubject = remember(model) { { model.addGpaSubject() } },
        onUpdateSubject = remember(model) { { updated: GpaSubjectEntity -> model.updateGpaSubject(updated) } },
        onDeleteSubject = remember(model) { { id: Long -> model.deleteGpaSubject(id) } },
        onSaveSnapshot = remember(model) { { gpa: Double, totalSubjects: Int, totalPassed: Int, totalFailed: Int -> model.saveGpaSnapshot(gpa, totalSubjects, totalPassed, totalFailed) } }
    )
}

// Destination content for the curriculum route.
internal fun curriculumContent(
    model: MainViewModel,
    controller: NavHostController,
    prefsState: State<UserPrefsState>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CurriculumScreen(
        catalogRepo = model.catalogRepo,
        selectedMajor = prefsState.value.selectedCurriculumMajor,
        currentYear = prefsState.value.profileYear,
        observeOverrides = remember(model) { { majorKey: String -> model.observeCurriculumOverrides(majorKey) } },
        onSelectMajor = remember(model) { { major: String -> model.setSelectedCurriculumMajor(major) } },
        onToggleOverride = remember(model) { { majorKey: String, subjectKey: String, isMandatory: Boolean -> model.setCurriculumOverride(majorKey, subjectKey, isMandatory) } },
        onOpenSubject = remember(controller) { { subjectKey: String -> controller.navigate(SubjectDetailRoute(subjectKey)) } },
        onSearchMaterials = remember(controller) { { query: String -> controller.navigate(MaterialsRoute(initialSubjectSearch = query)) } }
    )
}

// Destination content for the compass route.
internal fun compassContent(
    model: MainViewModel,
    controller: NavHostController,
    prefsState: State<UserPrefsState>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CompassScreen(
        articles = model.catalogRepo.compassArticles,
        savedIds = prefsState.value.savedCompassIds,
        onToggleSave = remember(model) { { articleId: String -> model.toggleSavedCompass(articleId) } },
        onOpenArticle = remember(controller) { { articleId: String -> controller.navigate(CompassArticleRoute(articleId)) } }
    )
}
