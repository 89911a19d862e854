/*
 * Lists the lifecycle states of a batch run, from idle and ready through running or paused to
 * completed or cancelled.
 */
package com.cylenex.mycompress.ui.contract;

public enum BatchRunState {
    IDLE,
    READY,
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED
}
