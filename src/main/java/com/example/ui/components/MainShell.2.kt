package com.example.ui.components

import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.example.ui.navigation.CompassArticleRoute
import com.example.ui.navigation.CompassRoute
import com.example.ui.navigation.CurriculumRoute
import com.example.ui.navigation.DashboardRoute
import com.example.ui.navigation.FunctionsRoute
import com.example.ui.navigation.GamesRoute
import com.example.ui.navigation.GpaRoute
import com.example.ui.navigation.HomeRoute
import com.example.ui.navigation.MaterialDetailRoute
import com.example.ui.navigation.MaterialsRoute
import com.example.ui.navigation.MoreRoute
import com.example.ui.navigation.RequestThreadRoute
import com.example.ui.navigation.RequestsRoute
import com.example.ui.navigation.SubjectDetailRoute
import com.example.ui.navigation.SupportRoute
import com.example.ui.navigation.TestsRoute
import com.example.ui.navigation.TimerRoute
import com.example.ui.navigation.UnepolyRoute
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.TimerViewModel

// Registers each route's destination of the main shell with its screen content.
internal fun NavGraphBuilder.mainShellLambda179Lambda178Lambda177Lambda176Lambda175Lambda174(
    model: MainViewModel,
    controller: NavHostController,
    state: State<List<JournalEntry>>,
    state1: State<List<Subject>>,
    state2: State<UserSettings>,
    state3: State<GpaCourseDraft?>,
    state4: State<GpaSemesterDraft?>,
    state5: State<List<StudyRequest>>,
    model1: TimerViewModel,
    state6: State<StartedStudySession?>,
    state7: State<TimerSnapshot?>,
) {
    // Each destination reads .value inside its own lambda, so only the visible screen recomposes
    // when that State changes. The add-subject action opens Materials with no preselected subject.
    // Viewing the whole journal switches to the Home tab instead of pushing a new entry.
    composable<HomeRoute> {
        HomeScreen(
            journal = state.value,
            onAddEntry = model::addJournalEntry,
            onToggle = model::toggleJournalComplete,
            onOpenMaterial = { id, page ->
                controller.navigateToMaterialDetail(id, page)
            },
            onGenerateTest = controller::openTests,
            onAddMaterial = controller::openMaterials,
            onAddSubject = { controller.openMaterials(null) },
            onViewAllJournal = { controller.topLevel(TabDestinations.Home) },
            onOpenCurriculum = controller::openCurriculum,
            onOpenUnepoly = controller::openUnepoly,
            onOpenCompass = controller::openCompass,
            onOpenGpa = controller::openGpa,
            onOpenGames = controller::openGames,
            onOpenMidterms = controller::openFunctions,
            onSignOut = model::signOut,
        )
    }

    // The initial subject comes from the route and may be null when Materials is opened without a
    // subject.
    composable<MaterialsRoute> { backStackEntry ->
        val route: MaterialsRoute = backStackEntry.toRoute()

        MaterialsScreen(
            subjects = state1.value,
            initialSubjectId = route.initialSubjectId,
            onCreateTest = controller::openTests,
            onAddSubject = model::addSubject,
            onTogglePin = model::toggleMaterialPin,
            onRenameMaterial = model::renameMaterial,
            onDeleteMaterial = model::deleteMaterial,
            onSaveSubjectPage = model::saveSubjectPage,
            onSaveSubjectName = model::saveSubjectName,
            onDeleteSubject = model::deleteSubject,
            onAttachMaterialsToTest = controller::attachMaterialsToTest,
            onPreviewMaterial = controller::previewMaterial,
            onOpenMaterialDetail = { materialId, page -> controller.openMaterialDetail(materialId, page, MaterialReaderMode.Study) },
            onOpenMaterialNotes = { materialId, page -> controller.openMaterialDetail(materialId, page, MaterialReaderMode.Notes) },
        )
    }

    // The subject is looked up again on each recomposition, so if it leaves the list the screen
    // gets null rather than a stale copy.
    composable<SubjectDetailRoute> { backStackEntry ->
        val route: SubjectDetailRoute = backStackEntry.toRoute()
        // Null when no subject has the route's id. The topic-test callback below then sends an
        // empty material list.
        val subject = state1.value.firstOrNull { it.id == route.subjectId }

        // A topic test preselects the two most recently added materials. For example, addedAt
        // values 1, 5 and 3 give the ids of the materials added at 5 and 3. A subject with fewer
        // than two materials sends all of them.
        SubjectDetailScreen(
            subject = subject,
            onBack = controller::popBack,
            onOpenMaterial = controller::openMaterialDetail,
            onCreateTest = controller::openTests,
            onDeleteMaterial = model::deleteMaterial,
            onSaveTags = model::saveMaterialTags,
            onCreateAutoRouteForSubject = {
                controller.openMaterials(route.subjectId)
            },
            onCreateTopicTest = {
                controller.openTests(
                    preselectedSubjectId = route.subjectId,
                    preselectedMaterialIds = subject?.materials
                        ?.sortedByDescending { it.addedAt }
                        ?.take(2)
                        ?.map { it.id }
                        .orEmpty(),
                    entryPoint = TestEntryPoint.Subject,
                )
            },
            onGenerateTestFromSelectedMaterial = controller::openTests,
            onCreateAutoRouteForSelectedMaterial = {
                controller.openMaterials(route.subjectId)
            },
        )
    }

    composable<MaterialDetailRoute> { backStackEntry ->
        val route: MaterialDetailRoute = backStackEntry.toRoute()
        // Looks the material up across every subject and keeps the owning subject with it. The
        // first match wins, and an id found nowhere gives null for both subject and material.
        // Pinning, annotations and page saves still use the subject id from the route, not the
        // subject found here.
        val materialEntry = state1.value.firstNotNullOfOrNull { subject ->
            subject.materials.firstOrNull { it.id == route.materialId }?.let { material -> subject to material }
        }

        // Summary and insight caches are read by the route's material id, so a material with no
        // cached entry gets null. Reading state2.value here recomposes this destination whenever
        // settings change.
        MaterialDetailScreen(
            subject = materialEntry?.first,
            material = materialEntry?.second,
            summaryCache = state2.value.materialSummaries[route.materialId],
            insightCache = state2.value.materialInsights[route.materialId],
            onCacheMaterialSummary = model::cacheMaterialSummary,
            onCacheMaterialInsight = model::cacheMaterialInsight,
            onBack = controller::popBack,
            onCreateTest = controller::openTests,
            onTogglePin = { materialId ->
                model.toggleMaterialPin(route.subjectId, materialId)
            },
            onSaveAnnotations = { materialId, annotations ->
                model.saveMaterialAnnotations(route.subjectId, materialId, annotations)
            },
            onToggleLinkedJournalEntry = model::toggleJournalComplete,
            useAi = state2.value.hasOpenAiKey,
            apiKey = state2.value.openAiApiKey,
            initialPage = route.page,
            onPageChange = { materialId, page ->
                model.saveMaterialPage(route.subjectId, materialId, page)
            },
        )
    }

    // Every initial value comes from the route arguments, so returning to this entry restores the
    // same preselection. The entry point comes from the route's own stableEntryPoint() rather than
    // being read directly.
    composable<TestsRoute> { backStackEntry ->
        val route: TestsRoute = backStackEntry.toRoute()

        TestCenterScreen(
            initialSubjectId = route.preselectedSubjectId,
            initialMaterialIds = route.preselectedMaterialIds,
            initialSourcePage = route.undoPage,
            initialSourceMaterialTitle = route.undoMaterialTitle,
            entryPoint = route.stableEntryPoint(),
        )
    }

    composable<GpaRoute> {
        GpaScreen(
            seededDraft = state3.value,
            seededSemesterDraft = state4.value,
            onSaveSeededDraft = model::saveGpaSeededDraft,
            onSaveSeededSemesterDraft = model::saveGpaSeededSemesterDraft,
            onSaveSessionRoute = model::saveSessionRoute,
        )
    }

    composable<CurriculumRoute> {
        CurriculumScreen(
            subjects = state1.value,
            onOpenMaterials = controller::openMaterials,
            onOpenMaterial = controller::openMaterialDetail,
            onCreateTest = controller::openTests,
        )
    }

    composable<CompassRoute> {
        CompassScreen(
            subjects = state1.value,
            onOpenArticle = { articleId ->
                controller.openCompassArticle(articleId)
            },
        )
    }

    composable<CompassArticleRoute> { backStackEntry ->
        val route: CompassArticleRoute = backStackEntry.toRoute()

        CompassArticleScreen(
            slug = route.articleId,
            subjects = state1.value,
            onBack = controller::popBack,
        )
    }

    composable<RequestsRoute> {
        RequestsScreen(
            requests = state5.value,
            onSubmitNewRequest = model::submitRequest,
            onReply = { requestId, message, attachmentType, attachmentTitle ->
                model.replyToRequest(requestId, message, attachmentType, attachmentTitle)
            },
            onOpenRequest = { requestId ->
                controller.openRequestThread(requestId)
            },
            onCreatePost = model::postRequest,
            onEditPost = model::editRequest,
            onDeletePost = model::deleteRequest,
        )
    }

    // The thread screen receives the whole request list together with the route's request id.
    composable<RequestThreadRoute> { backStackEntry ->
        val route: RequestThreadRoute = backStackEntry.toRoute()

        RequestThreadScreen(
            requests = state5.value,
            requestId = route.requestId,
            onReply = { requestId, message, attachmentType, attachmentTitle ->
                model.replyToRequest(requestId, message, attachmentType, attachmentTitle)
            },
        )
    }

    // The portal state is rebuilt from the started session on each recomposition, so it always
    // reflects the latest value of state6.
    composable<TimerRoute> {
        SmartTimerScreen(
            viewModel = model1,
            mainViewModel = model,
            subjects = state1.value,
            testPortalState = TimerTestPortalState(
                started = state6.value,
            ),
        )
    }

    composable<DashboardRoute> {
        DashboardScreen(
            subjects = state1.value,
            timerSnapshot = state7.value,
            onToggle = model::toggleJournalComplete,
        )
    }

    composable<SupportRoute> {
        SupportScreen(
            credits = ProjectCredits,
            smartWarning = SmartPhoneWarning,
            supportPlans = SupportPlans,
        )
    }

    // The mode string is mapped to a display name. Only "final" gives "Final Exam", and any other
    // value, including an empty or unknown one, falls back to "Short Quiz". The source material is
    // passed both as the only preselected material and as the preselected source id.
    composable<FunctionsRoute> {
        ProductFunctionsScreen(
            onOpenMaterial = controller::openMaterialDetail,
            onGenerateTest = { subjectId, sourceMaterialId, title, mode, variantCount ->
                controller.openTests(
                    preselectedSubjectId = subjectId,
                    preselectedMaterialIds = listOf(sourceMaterialId),
                    entryPoint = TestEntryPoint.SmartMaterial,
                    preselectedModeName = if (mode == "final") {
                        "Final Exam"
                    } else {
                        "Short Quiz"
                    },
                    preselectedTopic = title,
                    preselectedSourceMaterialId = sourceMaterialId,
                )
            },
            onOpenScheduleImport = { controller.topLevel(TabDestinations.More) },
            onOpenGpaTools = controller::openGpa,
        )
    }

    composable<GamesRoute> {
        GamesScreen(
            onBack = controller::popBack,
        )
    }

    composable<UnepolyRoute> {
        UnepolyScreen(
            onOpenMaterial = controller::openMaterialDetail,
            onAskTutor = controller::openWorkspace,
            onOpenExamSimulator = controller::openFunctions,
        )
    }

    // The counts come from the current subject list. Two subjects holding 3 and 4 materials give a
    // materialCount of 7 and a subjectCount of 2, and an empty list gives 0 and 0. About opens the
    // same Support destination as Support, and Midterms opens the same Functions destination as
    // Functions.
    composable<MoreRoute> {
        MoreScreen(
            materialCount = state1.value.sumOf { it.materials.size },
            subjectCount = state1.value.size,
            onThemeChange = model::saveThemeMode,
            onThemePresetChange = model::saveThemePreset,
            onCustomThemePaletteChange = model::saveCustomThemePalette,
            onSaveProfile = model::saveProfile,
            onApiKeyChange = model::saveOpenAiApiKey,
            onSaveSelfRating = model::saveSelfRating,
            onCheckAuthSession = model::refreshAuthSession,
            onCheckDriveStatus = model::refreshDriveAccessStatus,
            onPasswordSubmit = model::setAccessPassword,
            onOpenGamesHub = controller::openGames,
            onOpenSupport = controller::openSupport,
            onOpenAbout = { controller.openSupport() },
            onOpenPassword = controller::openPassword,
            onOpenWorkspace = controller::openWorkspace,
            onOpenFunctions = controller::openFunctions,
            onOpenDashboard = controller::openDashboard,
            onOpenMidterms = controller::openFunctions,
            onOpenProfileAlarm = controller::openTimer,
            onOpenRequests = controller::openRequests,
            onOpenSelfRatingLog = controller::openSelfRatingLog,
            onOpenMidtermLog = controller::openMidtermLog,
            onOpenHonorsLog = controller::openHonorsLog,
            onOpenSelfRatedClubLog = controller::openSelfRatedClubLog,
            onOpenJournalLog = controller::openJournalLog,
            onOpenAttendanceLog = controller::openAttendanceLog,
            onOpenSmartTestsLog = controller::openSmartTestsLog,
        )
    }
}
