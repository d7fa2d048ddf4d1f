/*
 * Examination phases, from readiness through quality checks, running and synchronization to
 * questionnaire and completion.
 */
package com.calbevo.covid19.examination

enum class ExaminationState {
    CannotStart,
    CanStart,

    CheckingQuality,
    BadQuality,
    BadQualityDeviceDisconnected,

    Started,
    StartedButDeviceDisconnected,
    StartedButLowQuality,

    WaitingForSynchronization,


    AskingForQuestionnaire,
    Done;
}
