/*
 * Holds the state of one suspended emit call: the value it was resumed with, a label field, and
 * the collector on which emit is called again.
 */
package com.cylenex.mycompress.data.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

/** Continuation that resumes a suspended emit of the mapped flow's collector. */
public final class SavedTotalsEmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    private final FlowCollector<Object> collector;

    public SavedTotalsEmitContinuation(FlowCollector<Object> collector, Continuation<Object> completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed for the collector's state machine
        label |= Integer.MIN_VALUE;
        // The sign bit OR-ed into label leaves its lower bits unchanged; emit is called with a
        // null value and this object, and its return value goes back to the resumer.
        return collector.emit(null, this);
    }
}
