/*
 * Tracks a current and a pending SampleInfo for one slot of an owning SynthEnvelopeSource, and
 * records changes in a ChangeSet history through ChangeSetApplier. commitChanges and
 * commitWithoutClear register that history with the owner under ownerSlot and set dirty.
 * revertChanges unregisters it and clears dirty. queueState stages a state as pending, and
 * applyPending later makes it current.
 */
package unnamed;

public class StateTracker implements Playable2 {
    public SynthEnvelopeSource owner;
    public int ownerSlot;
    public ChangeSet history = new ChangeSet();
    public SampleInfo currentState;
    public SampleInfo pendingState;
    public ChangeSet pendingDelta;
    public boolean dirty = false;

    public StateTracker(SynthEnvelopeSource owner, int ownerSlot) {
        this.owner = owner;
        this.ownerSlot = ownerSlot;
    }

    /**
     * Applies state to the history, then copies the snapshot back, so the history ends with the
     * contents it had before. If the tracker was committed, it is registered again, which also
     * drops any pending state.
     */
    @Override
    public void restoreFrom(MidiState state, SampleInfo newState) {
        ChangeSet localHistory = this.history;

        ChangeSet savedHistory = new ChangeSet();
        savedHistory.copyFrom(localHistory);

        ChangeSetApplier.apply(localHistory, state);

        localHistory.copyFrom(savedHistory);

        this.currentState = newState;

        if (this.dirty) {
            commitChanges();
        }
    }

    @Override
    public SampleInfo getCurrentState() {
        return this.currentState;
    }

    public void commitChanges() {
        this.owner.register(this.history, this.ownerSlot);
        this.pendingState = null;
        this.dirty = true;
    }

    /**
     * Same as commitChanges, but keeps pendingState, so a queued state can still be applied
     * afterwards.
     */
    public void commitWithoutClear() {
        this.owner.register(this.history, this.ownerSlot);
        this.dirty = true;
    }

    public void applyPending() {
        SampleInfo pending = this.pendingState;

        // With nothing queued there is no state change and no SampleValidator notification.
        if (pending == null) {
            return;
        }

        this.currentState = pending;
        this.pendingState = null;

        if (SampleValidator.isActive(pending.key)) {
            SampleValidator.onActivated();
        } else {
            SampleValidator.onDeactivated();
        }
    }

    /**
     * Shares the source's state objects rather than copying them; dirty, owner and pendingDelta
     * are left as they were.
     */
    public void copyFrom(StateTracker source) {
        this.currentState = source.currentState;
        this.pendingState = source.pendingState;
        this.history.replaceWith(source.history);
    }

    public void revertChanges() {
        SynthEnvelopeSource owner = this.owner;

        if (owner != null) {
            owner.unregister(this.history, this.ownerSlot);
        }

        // dirty is cleared even when there is no owner to unregister from.
        this.dirty = false;
    }

    public void setStateWithSource(SampleInfo newState, ProgressListener source) {
        ChangeSetApplier.apply(this.history, SampleValidator.createChange(this, newState, false, source));
        this.currentState = newState;
    }

    public void queueState(SampleInfo newState, ProgressListener progressListener) {
        ChangeSet localHistory = this.history;

        ChangeSet savedHistory = new ChangeSet();
        savedHistory.copyFrom(localHistory);

        ChangeSetApplier.apply(localHistory, SampleValidator.createQueuedChange(this, newState, true, true, progressListener));

        // pendingDelta keeps the history as it was before the queued change was applied;
        // currentState stays unchanged until applyPending runs.
        this.pendingState = newState;
        this.pendingDelta = savedHistory;
    }

    public void setStateSimple(SampleInfo newState) {
        ChangeSetApplier.apply(this.history, SampleValidator.createChange(this, newState, false, null));
        this.currentState = newState;
    }

    public void release() {
        SampleValidator.release(this);
        this.history.target = null;
    }
}
