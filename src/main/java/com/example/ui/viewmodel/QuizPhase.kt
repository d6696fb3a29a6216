/*
 * Three quiz phases, declared in the order setup, active, results.
 */
package com.example.ui.viewmodel

enum class QuizPhase { SETUP, ACTIVE, RESULTS }
