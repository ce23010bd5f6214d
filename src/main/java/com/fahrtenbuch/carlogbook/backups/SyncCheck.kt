package com.fahrtenbuch.carlogbook.backups

/**
 * Receives the outcome of DatabaseBackupSync (onSynckDone) and DatabaseRestoreSync
 * (onSynckBackupRestoreDone): true when the copy succeeded.
 */
interface SyncCheck {
    fun onSynckDone(syncvalue: Boolean?)
    fun onSynckBackupRestoreDone(syncvalue: Boolean?)
}
