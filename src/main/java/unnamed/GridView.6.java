/*
 * Turns one input event, given as a message code plus an (x, y) address and a metaState value,
 * into calls that change parts, tracks, buses, groups and global settings. The event goes through
 * two gates first, and may instead be forwarded to a Handler. It then passes three stages in a
 * fixed order: every matching part, then every matching track, then one global address check. Each
 * stage turns the message code into an action through its own table in Keys, and a switch turns
 * that action into an apply, toggle or reset call. commitChanges() ends every pass that gets past
 * the gates. The class also holds public mutable state and several callback objects that reach
 * back into the same view.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

/**
 * Every field here is public, so other code can read or change it at any time. Each callback
 * object declared as a field is created with the view and refers back to it through GridView.this.
 * It therefore sees field values as they are when it runs, not as they were when it was built.
 */
public class GridView extends BaseView implements StepListener, LevelListener, MessageHandler {
    /**
     * Only deferredNoteRunnable reads this, and only when it runs. The note handed to
     * applyStepNote is whatever is stored here at that moment, so changing this field before the
     * runnable executes changes the note it applies.
     */
    public byte currentNote;
    public boolean hasListener;
    public int[] colOffsets;
    public SeekStepSet[] cellArrays;
    public StatusView adapter;
    public TrackState trackState;
    public PatternState patternState;
    public boolean dragging = false;
    public int currentSlot = 0;
    public boolean flinging = false;
    /**
     * selectedIndex, lastSelection and focusedIndex start at -1, while the counters and cursors
     * start at 0. -1 is not a legal array index, so code that uses these as positions has to check
     * for it first.
     */
    public int selectedIndex = -1;
    public int lastLevel = 4;
    public boolean enabled = true;
    public boolean testStatus = false;
    public int easeMode = 3;
    public int animRestCount = 0;
    public boolean dirty = false;
    public boolean pressed = false;
    /**
     * A ChangeListener whose only effect is updateSelection(false). Because it is a field, the
     * same listener instance is reused wherever this field is handed out.
     */
    public ChangeListener deselectTask = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.updateSelection(false);
        }
    };
    /**
     * Both callback and pendingCallback start out null. Nothing in this class assigns them, so
     * every caller that goes through them must check for null first.
     */
    public DragListener callback = null;
    public int countValue = 0;
    public Marker observer = null;
    public int lastSelection = -1;
    /**
     * downX and downY start at -1, which is outside the range of non-negative coordinates. That
     * lets a value that was never set be told apart from a real position such as 0.
     */
    public int downX = -1;
    public int downY = -1;
    /**
     * A byte initialised to -1. Being a signed byte, it holds values from -128 to 127, so it can
     * never match a larger int code.
     */
    public byte lastType = -1;
    public View anchorView = null;
    /**
     * When run, it takes the current value of currentNote and passes it to applyStepNote. It goes
     * through a local copy of the outer view, but that copy is still the same object.
     */
    public Runnable deferredNoteRunnable = new Runnable() {
        @Override
        public void run() {
            GridView view = GridView.this;
            view.applyStepNote(view.currentNote);
        }
    };
    public int editCursor = 0;
    public int toPos = 0;
    /**
     * Stored as the float literal 0.667F, which is close to two thirds but not exactly two thirds.
     * Comparisons against it should not assume the exact fraction.
     */
    public float ratio = 0.667F;
    /**
     * Calls refreshState and then refreshDisplay, in that fixed order, every time it runs.
     * Swapping the two would change which state refreshDisplay sees.
     */
    public Runnable updateTask2 = new Runnable() {
        @Override
        public void run() {
            GridView.this.refreshState();
            GridView.this.refreshDisplay();
        }
    };
    public boolean hasTouch = false;
    /**
     * watchdogTask reads this flag on every tick. When it is false, the watchdog still counts
     * missed ticks and can still call recover(), but it skips its redraw(false).
     */
    public boolean autoRefresh = true;
    /**
     * A ChangeListener that does two independent things on each onChange: it tracks how many ticks
     * in a row the view was not running, and it redraws when autoRefresh allows. The redraw
     * happens whether the view is running or not.
     */
    public ChangeListener watchdogTask = new ChangeListener() {
        // The count lives inside this anonymous listener, so each GridView has its own. It goes
        // back to 0 only when running is seen as true.
        public int missCount = 0;

        @Override
        public void onChange() {
            GridView view = GridView.this;
            if (!view.running) {
                // recover once more than five ticks passed without running
                if (++missCount > 5) {
                    // missCount is not reset here, so recover() is called again on every later
                    // tick while running stays false. Ticks 1 to 5 only raise the count, tick 6
                    // makes it 6 and calls recover(), and tick 7 makes it 7 and calls it again.
                    view.recover();
                }
            } else {
                // One tick with running true starts the count over. After that, five more
                // non-running ticks pass without recovery before the sixth triggers it.
                missCount = 0;
            }
            // current is the same object as view. This part runs on every tick, including the
            // ticks that just called recover().
            GridView current = GridView.this;
            if (current.autoRefresh) {
                current.redraw(false);
            }
        }
    };
    /**
     * Performs the same redraw(false) as the end of watchdogTask, but with no autoRefresh check
     * and no tick counting.
     */
    public ChangeListener redrawTask = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.redraw(false);
        }
    };
    public DragListener pendingCallback = null;
    /**
     * Forwards each onChange straight to onTick(). Anything that holds this listener drives the
     * view's tick through it.
     */
    public ChangeListener tickTask = new ChangeListener() {
        @Override
        public void onChange() {
            GridView.this.onTick();
        }
    };
    /**
     * Starts out null. When set, onInput forwards raw events to this Handler instead of mapping
     * them to changes itself.
     */
    public Handler uiHandler = null;
    public int focusedIndex = -1;
    /**
     * frozen and locked both start out false, and nothing in this class changes them.
     */
    public boolean frozen = false;
    public boolean locked = false;

    /**
     * Processes one event in order: a pause gate, Handler forwarding, an input-mode bit check,
     * then the part, track and global stages, and finally commitChanges(). The x and y arguments
     * choose which parts, tracks or global address match. what chooses the action, and metaState
     * supplies the value.
     */
    @Override
    public void onInput(EffectSlot slot, int x, int y, int what, int metaState) {
        // The rest of the method runs only when isPlaybackPaused() returns true. Otherwise the
        // event is dropped and commitChanges() is not called.
        if (!isPlaybackPaused()) {
            return;
        }
        // The field is read once into a local variable, so the null check and the send both use
        // the same Handler reference.
        Handler handler = uiHandler;
        if (handler != null) {
            // clearHandlers() runs before the new message is sent. The message uses what as its
            // code and x and y as arg1 and arg2, as in Android's obtainMessage(int, int, int).
            // metaState is not carried in the message.
            clearHandlers();
            handler.sendMessage(handler.obtainMessage(what, x, y));
            // On this path none of the table lookups run and commitChanges() is not called.
            return;
        }
        // Goes on only if bit 0 of AppFlags.inputMode is set. For example, inputMode 3 passes
        // because 3 & 1 is 1, while inputMode 2 returns here because 2 & 1 is 0.
        if ((AppFlags.inputMode & 1) != 1) {
            return;
        }

        // The part count and partOffset are copied into locals before the loop, so the loop bound
        // and the base used for matching stay fixed for the whole pass.
        int partCount = AppFlags.partCount;
        int partBase = partOffset;
        // -2 marks that the action has not been looked up yet. If no part matches, actionOf is
        // never called for the part table and this stays -2.
        int partAction = -2;
        // Every part index is tested, not just the first hit. If several parts match the same x
        // and y, each gets the same action, and Keys.partValue is evaluated again for each one.
        for (int i = 0; i < partCount; i++) {
            if (!AppFlags.matchesPart(i, partBase, x, y)) {
                continue;
            }
            // the action is looked up once, on the first matching part
            if (partAction == -2) {
                partAction = Keys.partActions.actionOf(what);
            }
            // Action 202 is handled before the switch. assignPartControl gets the raw metaState
            // rather than a partValue result, and continue skips the switch for that part.
            if (partAction == 202) {
                assignPartControl(i, metaState);
                continue;
            }
            // Each part action code maps to a fixed method and parameter index. applyPartChange
            // and applyPartStep number their parameters separately: action 5 calls applyPartChange
            // with 25, while action 11 calls applyPartStep with 25.
            switch (partAction) {
                // Parameter indices do not follow the order of the action codes, so the table has
                // to be read case by case. For example, action 0 gives applyPartChange 60, action
                // 3 gives applyPartStep 35, and action 4 gives applyPartStep 44.
                case 0: applyPartChange(i, 60, Keys.partValue(partAction, metaState)); break;
                case 1: applyPartChange(i, 32, Keys.partValue(partAction, metaState)); break;
                case 2: applyPartChange(i, 33, Keys.partValue(partAction, metaState)); break;
                case 3: applyPartStep(i, 35, Keys.partValue(partAction, metaState)); break;
                case 4: applyPartStep(i, 44, Keys.partValue(partAction, metaState)); break;
                case 5: applyPartChange(i, 25, Keys.partValue(partAction, metaState)); break;
                case 6: applyPartChange(i, 21, Keys.partValue(partAction, metaState)); break;
                case 7: applyPartChange(i, 22, Keys.partValue(partAction, metaState)); break;
                case 8: applyPartChange(i, 23, Keys.partValue(partAction, metaState)); break;
                case 9: applyPartChange(i, 24, Keys.partValue(partAction, metaState)); break;
                case 10: applyPartStep(i, 45, Keys.partValue(partAction, metaState)); break;
                case 11: applyPartStep(i, 25, Keys.partValue(partAction, metaState)); break;
                case 12: applyPartChange(i, 20, Keys.partValue(partAction, metaState)); break;
                case 13: applyPartChange(i, 16, Keys.partValue(partAction, metaState)); break;
                case 14: applyPartChange(i, 17, Keys.partValue(partAction, metaState)); break;
                case 15: applyPartChange(i, 18, Keys.partValue(partAction, metaState)); break;
                case 16: applyPartChange(i, 19, Keys.partValue(partAction, metaState)); break;
                case 17: applyPartStep(i, 24, Keys.partValue(partAction, metaState)); break;
                case 18: applyPartStep(i, 26, Keys.partValue(partAction, metaState)); break;
                case 19: applyPartStep(i, 27, Keys.partValue(partAction, metaState)); break;
                case 20: applyPartChange(i, 26, Keys.partValue(partAction, metaState)); break;
                case 21: applyPartStep(i, 28, Keys.partValue(partAction, metaState)); break;
                case 22: applyPartStep(i, 29, Keys.partValue(partAction, metaState)); break;
                case 23: applyPartStep(i, 30, Keys.partValue(partAction, metaState)); break;
                case 24: applyPartChange(i, 27, Keys.partValue(partAction, metaState)); break;
                case 25: applyPartStep(i, 31, Keys.partValue(partAction, metaState)); break;
                case 26: applyPartChange(i, 28, Keys.partValue(partAction, metaState)); break;
                case 27: applyPartChange(i, 29, Keys.partValue(partAction, metaState)); break;
                case 28: applyPartStep(i, 32, Keys.partValue(partAction, metaState)); break;
                case 29: applyPartChange(i, 30, Keys.partValue(partAction, metaState)); break;
                case 30: applyPartChange(i, 31, Keys.partValue(partAction, metaState)); break;
                case 31: applyPartStep(i, 33, Keys.partValue(partAction, metaState)); break;
                case 32: applyPartStep(i, 34, Keys.partValue(partAction, metaState)); break;
                case 33: applyPartStep(i, 43, Keys.partValue(partAction, metaState)); break;
                case 34: applyPartStep(i, 39, Keys.partValue(partAction, metaState)); break;
                case 35: applyPartChange(i, 37, Keys.partValue(partAction, metaState)); break;
                case 36: applyPartStep(i, 42, Keys.partValue(partAction, metaState)); break;
                case 37: applyPartStep(i, 40, Keys.partValue(partAction, metaState)); break;
                case 38: applyPartStep(i, 41, Keys.partValue(partAction, metaState)); break;
                case 39: applyPartChange(i, 34, Keys.partValue(partAction, metaState)); break;
                case 40: applyPartChange(i, 35, Keys.partValue(partAction, metaState)); break;
                case 41: applyPartStep(i, 36, Keys.partValue(partAction, metaState)); break;
                case 42: applyPartStep(i, 38, Keys.partValue(partAction, metaState)); break;
                case 43: applyPartChange(i, 36, Keys.partValue(partAction, metaState)); break;
                case 44: applyPartStep(i, 50, Keys.partValue(partAction, metaState)); break;
                case 45: applyPartStep(i, 37, Keys.partValue(partAction, metaState)); break;
                // Actions 46 to 89 cover the low parameter indices of both methods. For example,
                // action 47 gives applyPartStep 1, and action 88 gives applyPartChange 3.
                case 46: applyPartChange(i, 4, Keys.partValue(partAction, metaState)); break;
                case 47: applyPartStep(i, 1, Keys.partValue(partAction, metaState)); break;
                case 48: applyPartStep(i, 4, Keys.partValue(partAction, metaState)); break;
                case 49: applyPartChange(i, 5, Keys.partValue(partAction, metaState)); break;
                case 50: applyPartStep(i, 5, Keys.partValue(partAction, metaState)); break;
                case 51: applyPartStep(i, 3, Keys.partValue(partAction, metaState)); break;
                case 52: applyPartStep(i, 2, Keys.partValue(partAction, metaState)); break;
                case 53: applyPartChange(i, 6, Keys.partValue(partAction, metaState)); break;
                case 54: applyPartStep(i, 6, Keys.partValue(partAction, metaState)); break;
                case 55: applyPartStep(i, 9, Keys.partValue(partAction, metaState)); break;
                case 56: applyPartChange(i, 7, Keys.partValue(partAction, metaState)); break;
                case 57: applyPartStep(i, 10, Keys.partValue(partAction, metaState)); break;
                case 58: applyPartStep(i, 8, Keys.partValue(partAction, metaState)); break;
                case 59: applyPartStep(i, 7, Keys.partValue(partAction, metaState)); break;
                case 60: applyPartChange(i, 8, Keys.partValue(partAction, metaState)); break;
                case 61: applyPartStep(i, 11, Keys.partValue(partAction, metaState)); break;
                case 62: applyPartStep(i, 14, Keys.partValue(partAction, metaState)); break;
                case 63: applyPartChange(i, 9, Keys.partValue(partAction, metaState)); break;
                case 64: applyPartStep(i, 15, Keys.partValue(partAction, metaState)); break;
                case 65: applyPartStep(i, 13, Keys.partValue(partAction, metaState)); break;
                case 66: applyPartStep(i, 12, Keys.partValue(partAction, metaState)); break;
                case 67: applyPartChange(i, 10, Keys.partValue(partAction, metaState)); break;
                case 68: applyPartChange(i, 11, Keys.partValue(partAction, metaState)); break;
                case 69: applyPartStep(i, 19, Keys.partValue(partAction, metaState)); break;
                case 70: applyPartChange(i, 12, Keys.partValue(partAction, metaState)); break;
                case 71: applyPartStep(i, 18, Keys.partValue(partAction, metaState)); break;
                case 72: applyPartStep(i, 17, Keys.partValue(partAction, metaState)); break;
                case 73: applyPartStep(i, 16, Keys.partValue(partAction, metaState)); break;
                case 74: applyPartChange(i, 13, Keys.partValue(partAction, metaState)); break;
                case 75: applyPartChange(i, 14, Keys.partValue(partAction, metaState)); break;
                case 76: applyPartStep(i, 23, Keys.partValue(partAction, metaState)); break;
                case 77: applyPartChange(i, 15, Keys.partValue(partAction, metaState)); break;
                case 78: applyPartStep(i, 22, Keys.partValue(partAction, metaState)); break;
                case 79: applyPartStep(i, 21, Keys.partValue(partAction, metaState)); break;
                case 80: applyPartStep(i, 20, Keys.partValue(partAction, metaState)); break;
                case 81: applyPartChange(i, 38, Keys.partValue(partAction, metaState)); break;
                case 82: applyPartChange(i, 39, Keys.partValue(partAction, metaState)); break;
                case 83: applyPartStep(i, 49, Keys.partValue(partAction, metaState)); break;
                case 84: applyPartChange(i, 40, Keys.partValue(partAction, metaState)); break;
                case 85: applyPartStep(i, 48, Keys.partValue(partAction, metaState)); break;
                case 86: applyPartStep(i, 47, Keys.partValue(partAction, metaState)); break;
                case 87: applyPartStep(i, 46, Keys.partValue(partAction, metaState)); break;
                case 88: applyPartChange(i, 3, Keys.partValue(partAction, metaState)); break;
                case 89: applyPartStep(i, 0, Keys.partValue(partAction, metaState)); break;
                // Actions 90, 91 and 92 call methods that take no parameter index, only the part
                // index and the decoded value.
                case 90: applyPartMode(i, Keys.partValue(partAction, metaState)); break;
                case 91: applyPartState(i, Keys.partValue(partAction, metaState)); break;
                case 92: applyPartOption(i, Keys.partValue(partAction, metaState)); break;
                // Actions 93 to 107 reach the indices from 52 upward. For example, action 94 gives
                // applyPartChange 0, and action 106 gives applyPartStep 62.
                case 93: applyPartChange(i, 52, Keys.partValue(partAction, metaState)); break;
                case 94: applyPartChange(i, 0, Keys.partValue(partAction, metaState)); break;
                case 95: applyPartStep(i, 57, Keys.partValue(partAction, metaState)); break;
                case 96: applyPartChange(i, 58, Keys.partValue(partAction, metaState)); break;
                case 97: applyPartChange(i, 59, Keys.partValue(partAction, metaState)); break;
                case 98: applyPartStep(i, 58, Keys.partValue(partAction, metaState)); break;
                case 99: applyPartStep(i, 59, Keys.partValue(partAction, metaState)); break;
                case 100: applyPartStep(i, 60, Keys.partValue(partAction, metaState)); break;
                case 101: applyPartChange(i, 57, Keys.partValue(partAction, metaState)); break;
                case 102: applyPartChange(i, 53, Keys.partValue(partAction, metaState)); break;
                case 103: applyPartChange(i, 54, Keys.partValue(partAction, metaState)); break;
                case 104: applyPartChange(i, 55, Keys.partValue(partAction, metaState)); break;
                case 105: applyPartChange(i, 56, Keys.partValue(partAction, metaState)); break;
                case 106: applyPartStep(i, 62, Keys.partValue(partAction, metaState)); break;
                case 107: applyPartStep(i, 61, Keys.partValue(partAction, metaState)); break;
                // The codes jump from 107 to 110. Actions 108 and 109 have no case, fall to
                // default, and change nothing for that part.
                case 110: applyPartChange(i, 61, Keys.partValue(partAction, metaState)); break;
                case 111: applyPartChange(i, 1, Keys.partValue(partAction, metaState)); break;
                case 112: applyPartChange(i, 2, Keys.partValue(partAction, metaState)); break;
                case 113: applyPartStep(i, 51, Keys.partValue(partAction, metaState)); break;
                case 114: applyPartStep(i, 54, Keys.partValue(partAction, metaState)); break;
                case 115: applyPartChange(i, 42, Keys.partValue(partAction, metaState)); break;
                case 116: applyPartChange(i, 43, Keys.partValue(partAction, metaState)); break;
                case 117: applyPartChange(i, 44, Keys.partValue(partAction, metaState)); break;
                case 118: applyPartStep(i, 52, Keys.partValue(partAction, metaState)); break;
                case 119: applyPartChange(i, 45, Keys.partValue(partAction, metaState)); break;
                case 120: applyPartChange(i, 46, Keys.partValue(partAction, metaState)); break;
                case 121: applyPartChange(i, 47, Keys.partValue(partAction, metaState)); break;
                case 122: applyPartStep(i, 53, Keys.partValue(partAction, metaState)); break;
                case 123: applyPartStep(i, 55, Keys.partValue(partAction, metaState)); break;
                case 124: applyPartChange(i, 48, Keys.partValue(partAction, metaState)); break;
                case 125: applyPartChange(i, 49, Keys.partValue(partAction, metaState)); break;
                case 126: applyPartChange(i, 50, Keys.partValue(partAction, metaState)); break;
                case 127: applyPartChange(i, 51, Keys.partValue(partAction, metaState)); break;
                // Action 128 gives applyPartStep 65. Actions 129 and 130 have no case, so the bus
                // blocks start at 131.
                case 128: applyPartStep(i, 65, Keys.partValue(partAction, metaState)); break;
                // The bus codes come in two blocks of eleven: 131 to 141 address bus 0 and 151 to
                // 161 address bus 1. Inside a block, offsets 0 to 3 are Change with sub-index 0,
                // 1, 3 and 4, offsets 4 to 7 are Step 0 to 3, offset 8 is a toggle, offset 9 is
                // Change 2, and offset 10 is Step 4. For example, 133 gives applyPartBusChange(i,
                // 0, 3).
                case 131: applyPartBusChange(i, 0, 0, Keys.partValue(partAction, metaState)); break;
                case 132: applyPartBusChange(i, 0, 1, Keys.partValue(partAction, metaState)); break;
                case 133: applyPartBusChange(i, 0, 3, Keys.partValue(partAction, metaState)); break;
                case 134: applyPartBusChange(i, 0, 4, Keys.partValue(partAction, metaState)); break;
                case 135: applyPartBusStep(i, 0, 0, Keys.partValue(partAction, metaState)); break;
                case 136: applyPartBusStep(i, 0, 1, Keys.partValue(partAction, metaState)); break;
                case 137: applyPartBusStep(i, 0, 2, Keys.partValue(partAction, metaState)); break;
                case 138: applyPartBusStep(i, 0, 3, Keys.partValue(partAction, metaState)); break;
                // The toggle takes no sub-index, only the part, the bus and the value.
                case 139: togglePartBus(i, 0, Keys.partValue(partAction, metaState)); break;
                case 140: applyPartBusChange(i, 0, 2, Keys.partValue(partAction, metaState)); break;
                case 141: applyPartBusStep(i, 0, 4, Keys.partValue(partAction, metaState)); break;
                // Same layout as the bus 0 block, shifted by 20. Codes 142 to 150 fall between the
                // blocks and have no case.
                case 151: applyPartBusChange(i, 1, 0, Keys.partValue(partAction, metaState)); break;
                case 152: applyPartBusChange(i, 1, 1, Keys.partValue(partAction, metaState)); break;
                case 153: applyPartBusChange(i, 1, 3, Keys.partValue(partAction, metaState)); break;
                case 154: applyPartBusChange(i, 1, 4, Keys.partValue(partAction, metaState)); break;
                case 155: applyPartBusStep(i, 1, 0, Keys.partValue(partAction, metaState)); break;
                case 156: applyPartBusStep(i, 1, 1, Keys.partValue(partAction, metaState)); break;
                case 157: applyPartBusStep(i, 1, 2, Keys.partValue(partAction, metaState)); break;
                case 158: applyPartBusStep(i, 1, 3, Keys.partValue(partAction, metaState)); break;
                case 159: togglePartBus(i, 1, Keys.partValue(partAction, metaState)); break;
                case 160: applyPartBusChange(i, 1, 2, Keys.partValue(partAction, metaState)); break;
                case 161: applyPartBusStep(i, 1, 4, Keys.partValue(partAction, metaState)); break;
                // Any code without a case, such as 108, 129 or 150, is ignored for this part, and
                // the loop moves on to the next part.
                default: break;
            }
        }

        // The track stage runs after the part stage whether or not any part matched. It uses
        // trackCount, trackOffset and its own action table, so the same what may map to a
        // different action here.
        int trackCount = AppFlags.trackCount;
        int trackBase = trackOffset;
        // This has its own -2 marker, separate from partAction, because the track table is looked
        // up separately even when a part already looked up the same what.
        int trackAction = -2;
        for (int i = 0; i < trackCount; i++) {
            if (!AppFlags.matchesTrack(i, trackBase, x, y)) {
                continue;
            }
            if (trackAction == -2) {
                trackAction = Keys.trackActions.actionOf(what);
            }
            // As in the part stage, 202 passes the raw metaState to assignTrackControl and skips
            // the switch for that track.
            if (trackAction == 202) {
                assignTrackControl(i, metaState);
                continue;
            }
            // The track switch has no case for action 0, so that code does nothing at this stage.
            // Covered codes are 1 to 33, 111 to 128, and the two bus blocks.
            switch (trackAction) {
                // Actions 1 to 8 give applyTrackChange with indices 11, 12, 10, 1, 3, 4, 0 and 5,
                // in that order.
                case 1: applyTrackChange(i, 11, Keys.trackValue(trackAction, metaState)); break;
                case 2: applyTrackChange(i, 12, Keys.trackValue(trackAction, metaState)); break;
                case 3: applyTrackChange(i, 10, Keys.trackValue(trackAction, metaState)); break;
                case 4: applyTrackChange(i, 1, Keys.trackValue(trackAction, metaState)); break;
                case 5: applyTrackChange(i, 3, Keys.trackValue(trackAction, metaState)); break;
                case 6: applyTrackChange(i, 4, Keys.trackValue(trackAction, metaState)); break;
                case 7: applyTrackChange(i, 0, Keys.trackValue(trackAction, metaState)); break;
                case 8: applyTrackChange(i, 5, Keys.trackValue(trackAction, metaState)); break;
                // Actions 9, 13 and 14, and further down 27, 28 and 29, call track methods that
                // take no parameter index.
                case 9: applyTrackOption(i, Keys.trackValue(trackAction, metaState)); break;
                case 10: applyTrackStep(i, 7, Keys.trackValue(trackAction, metaState)); break;
                case 11: applyTrackStep(i, 0, Keys.trackValue(trackAction, metaState)); break;
                case 12: applyTrackChange(i, 6, Keys.trackValue(trackAction, metaState)); break;
                case 13: applyTrackMode(i, Keys.trackValue(trackAction, metaState)); break;
                case 14: applyTrackState(i, Keys.trackValue(trackAction, metaState)); break;
                case 15: applyTrackChange(i, 29, Keys.trackValue(trackAction, metaState)); break;
                case 16: applyTrackStep(i, 9, Keys.trackValue(trackAction, metaState)); break;
                case 17: applyTrackChange(i, 28, Keys.trackValue(trackAction, metaState)); break;
                case 18: applyTrackChange(i, 30, Keys.trackValue(trackAction, metaState)); break;
                case 19: applyTrackStep(i, 8, Keys.trackValue(trackAction, metaState)); break;
                case 20: applyTrackStep(i, 10, Keys.trackValue(trackAction, metaState)); break;
                case 21: applyTrackChange(i, 7, Keys.trackValue(trackAction, metaState)); break;
                case 22: applyTrackChange(i, 16, Keys.trackValue(trackAction, metaState)); break;
                case 23: applyTrackChange(i, 13, Keys.trackValue(trackAction, metaState)); break;
                case 24: applyTrackChange(i, 8, Keys.trackValue(trackAction, metaState)); break;
                case 25: applyTrackChange(i, 9, Keys.trackValue(trackAction, metaState)); break;
                case 26: applyTrackStep(i, 1, Keys.trackValue(trackAction, metaState)); break;
                case 27: applyTrackLevel(i, Keys.trackValue(trackAction, metaState)); break;
                case 28: applyTrackRange(i, Keys.trackValue(trackAction, metaState)); break;
                case 29: applyTrackFlag(i, Keys.trackValue(trackAction, metaState)); break;
                case 30: applyTrackStep(i, 11, Keys.trackValue(trackAction, metaState)); break;
                case 31: applyTrackChange(i, 31, Keys.trackValue(trackAction, metaState)); break;
                case 32: applyTrackChange(i, 32, Keys.trackValue(trackAction, metaState)); break;
                case 33: applyTrackStep(i, 12, Keys.trackValue(trackAction, metaState)); break;
                // Nothing is mapped between 34 and 110. Actions 111 to 128 mix Change and Step
                // calls; for example, 111 gives applyTrackChange 27, and 113 gives applyTrackStep
                // 2.
                case 111: applyTrackChange(i, 27, Keys.trackValue(trackAction, metaState)); break;
                case 112: applyTrackChange(i, 2, Keys.trackValue(trackAction, metaState)); break;
                case 113: applyTrackStep(i, 2, Keys.trackValue(trackAction, metaState)); break;
                case 114: applyTrackStep(i, 5, Keys.trackValue(trackAction, metaState)); break;
                case 115: applyTrackChange(i, 17, Keys.trackValue(trackAction, metaState)); break;
                case 116: applyTrackChange(i, 18, Keys.trackValue(trackAction, metaState)); break;
                case 117: applyTrackChange(i, 19, Keys.trackValue(trackAction, metaState)); break;
                case 118: applyTrackStep(i, 3, Keys.trackValue(trackAction, metaState)); break;
                case 119: applyTrackChange(i, 20, Keys.trackValue(trackAction, metaState)); break;
                case 120: applyTrackChange(i, 21, Keys.trackValue(trackAction, metaState)); break;
                case 121: applyTrackChange(i, 22, Keys.trackValue(trackAction, metaState)); break;
                case 122: applyTrackStep(i, 4, Keys.trackValue(trackAction, metaState)); break;
                case 123: applyTrackStep(i, 6, Keys.trackValue(trackAction, metaState)); break;
                case 124: applyTrackChange(i, 23, Keys.trackValue(trackAction, metaState)); break;
                case 125: applyTrackChange(i, 24, Keys.trackValue(trackAction, metaState)); break;
                case 126: applyTrackChange(i, 25, Keys.trackValue(trackAction, metaState)); break;
                case 127: applyTrackChange(i, 26, Keys.trackValue(trackAction, metaState)); break;
                case 128: applyTrackStep(i, 13, Keys.trackValue(trackAction, metaState)); break;
                // The track bus blocks use the same codes and layout as the part bus blocks. For
                // example, 153 gives applyTrackBusChange(i, 1, 3).
                case 131: applyTrackBusChange(i, 0, 0, Keys.trackValue(trackAction, metaState)); break;
                case 132: applyTrackBusChange(i, 0, 1, Keys.trackValue(trackAction, metaState)); break;
                case 133: applyTrackBusChange(i, 0, 3, Keys.trackValue(trackAction, metaState)); break;
                case 134: applyTrackBusChange(i, 0, 4, Keys.trackValue(trackAction, metaState)); break;
                case 135: applyTrackBusStep(i, 0, 0, Keys.trackValue(trackAction, metaState)); break;
                case 136: applyTrackBusStep(i, 0, 1, Keys.trackValue(trackAction, metaState)); break;
                case 137: applyTrackBusStep(i, 0, 2, Keys.trackValue(trackAction, metaState)); break;
                case 138: applyTrackBusStep(i, 0, 3, Keys.trackValue(trackAction, metaState)); break;
                case 139: toggleTrackBus(i, 0, Keys.trackValue(trackAction, metaState)); break;
                case 140: applyTrackBusChange(i, 0, 2, Keys.trackValue(trackAction, metaState)); break;
                case 141: applyTrackBusStep(i, 0, 4, Keys.trackValue(trackAction, metaState)); break;
                case 151: applyTrackBusChange(i, 1, 0, Keys.trackValue(trackAction, metaState)); break;
                case 152: applyTrackBusChange(i, 1, 1, Keys.trackValue(trackAction, metaState)); break;
                case 153: applyTrackBusChange(i, 1, 3, Keys.trackValue(trackAction, metaState)); break;
                case 154: applyTrackBusChange(i, 1, 4, Keys.trackValue(trackAction, metaState)); break;
                case 155: applyTrackBusStep(i, 1, 0, Keys.trackValue(trackAction, metaState)); break;
                case 156: applyTrackBusStep(i, 1, 1, Keys.trackValue(trackAction, metaState)); break;
                case 157: applyTrackBusStep(i, 1, 2, Keys.trackValue(trackAction, metaState)); break;
                case 158: applyTrackBusStep(i, 1, 3, Keys.trackValue(trackAction, metaState)); break;
                case 159: toggleTrackBus(i, 1, Keys.trackValue(trackAction, metaState)); break;
                case 160: applyTrackBusChange(i, 1, 2, Keys.trackValue(trackAction, metaState)); break;
                case 161: applyTrackBusStep(i, 1, 4, Keys.trackValue(trackAction, metaState)); break;
                default: break;
            }
        }

        // There is one address test here and no index loop. The action is looked up directly on a
        // match, without the -2 marker, using globalActions and globalValue.
        if (AppFlags.matchesGlobal(x, y)) {
            int action = Keys.globalActions.actionOf(what);
            // The global table numbers its codes on its own. In particular, 202 is an ordinary
            // case here (track 21, index 2), not the control-assignment code used in the part and
            // track loops.
            switch (action) {
                // Actions 52 and 53 give applyGlobalChange with indices 1 and 0. Codes 54 and 55
                // have no case.
                case 52: applyGlobalChange(1, Keys.globalValue(action, metaState)); break;
                case 53: applyGlobalChange(0, Keys.globalValue(action, metaState)); break;
                // The decoded value is compared with 1, so only exactly 1 gives true; 0, 2 or any
                // other value gives false. Every such call passes false as its second argument.
                case 88: onEnabledChanged(Keys.globalValue(action, metaState) == 1, false); break;
                case 89: onStopState(Keys.globalValue(action, metaState) == 1, false); break;
                // Action 101 ignores both the decoded value and metaState.
                case 101: measureFrameRate(); break;
                case 0: applyMasterValue(0, Keys.globalValue(action, metaState)); break;
                // In actions 1 to 30, the bus is (action - 1) / 10, and the position within each
                // block of ten follows the same Change, Step and toggle layout as the bus blocks
                // above. For example, 24 gives bus 2 at offset 3, which is applyBusChange(2, 4).
                // Step with sub-index 4 for these buses lives at 71 to 73.
                case 1: applyBusChange(0, 0, Keys.globalValue(action, metaState)); break;
                case 2: applyBusChange(0, 1, Keys.globalValue(action, metaState)); break;
                case 3: applyBusChange(0, 3, Keys.globalValue(action, metaState)); break;
                case 4: applyBusChange(0, 4, Keys.globalValue(action, metaState)); break;
                case 5: applyBusStep(0, 0, Keys.globalValue(action, metaState)); break;
                case 6: applyBusStep(0, 1, Keys.globalValue(action, metaState)); break;
                case 7: applyBusStep(0, 2, Keys.globalValue(action, metaState)); break;
                case 8: applyBusStep(0, 3, Keys.globalValue(action, metaState)); break;
                case 9: toggleBus(0, Keys.globalValue(action, metaState)); break;
                case 10: applyBusChange(0, 2, Keys.globalValue(action, metaState)); break;
                case 11: applyBusChange(1, 0, Keys.globalValue(action, metaState)); break;
                case 12: applyBusChange(1, 1, Keys.globalValue(action, metaState)); break;
                case 13: applyBusChange(1, 3, Keys.globalValue(action, metaState)); break;
                case 14: applyBusChange(1, 4, Keys.globalValue(action, metaState)); break;
                case 15: applyBusStep(1, 0, Keys.globalValue(action, metaState)); break;
                case 16: applyBusStep(1, 1, Keys.globalValue(action, metaState)); break;
                case 17: applyBusStep(1, 2, Keys.globalValue(action, metaState)); break;
                case 18: applyBusStep(1, 3, Keys.globalValue(action, metaState)); break;
                case 19: toggleBus(1, Keys.globalValue(action, metaState)); break;
                case 20: applyBusChange(1, 2, Keys.globalValue(action, metaState)); break;
                case 21: applyBusChange(2, 0, Keys.globalValue(action, metaState)); break;
                case 22: applyBusChange(2, 1, Keys.globalValue(action, metaState)); break;
                case 23: applyBusChange(2, 3, Keys.globalValue(action, metaState)); break;
                case 24: applyBusChange(2, 4, Keys.globalValue(action, metaState)); break;
                case 25: applyBusStep(2, 0, Keys.globalValue(action, metaState)); break;
                case 26: applyBusStep(2, 1, Keys.globalValue(action, metaState)); break;
                case 27: applyBusStep(2, 2, Keys.globalValue(action, metaState)); break;
                case 28: applyBusStep(2, 3, Keys.globalValue(action, metaState)); break;
                case 29: toggleBus(2, Keys.globalValue(action, metaState)); break;
                case 30: applyBusChange(2, 2, Keys.globalValue(action, metaState)); break;
                // Actions 31 to 50 repeat that layout for groups 0 and 1. For example, 43 gives
                // applyGroupChange(1, 3). Step 4 for the groups is at 74 and 75.
                case 31: applyGroupChange(0, 0, Keys.globalValue(action, metaState)); break;
                case 32: applyGroupChange(0, 1, Keys.globalValue(action, metaState)); break;
                case 33: applyGroupChange(0, 3, Keys.globalValue(action, metaState)); break;
                case 34: applyGroupChange(0, 4, Keys.globalValue(action, metaState)); break;
                case 35: applyGroupStep(0, 0, Keys.globalValue(action, metaState)); break;
                case 36: applyGroupStep(0, 1, Keys.globalValue(action, metaState)); break;
                case 37: applyGroupStep(0, 2, Keys.globalValue(action, metaState)); break;
                case 38: applyGroupStep(0, 3, Keys.globalValue(action, metaState)); break;
                case 39: toggleGroup(0, Keys.globalValue(action, metaState)); break;
                case 40: applyGroupChange(0, 2, Keys.globalValue(action, metaState)); break;
                case 41: applyGroupChange(1, 0, Keys.globalValue(action, metaState)); break;
                case 42: applyGroupChange(1, 1, Keys.globalValue(action, metaState)); break;
                case 43: applyGroupChange(1, 3, Keys.globalValue(action, metaState)); break;
                case 44: applyGroupChange(1, 4, Keys.globalValue(action, metaState)); break;
                case 45: applyGroupStep(1, 0, Keys.globalValue(action, metaState)); break;
                case 46: applyGroupStep(1, 1, Keys.globalValue(action, metaState)); break;
                case 47: applyGroupStep(1, 2, Keys.globalValue(action, metaState)); break;
                case 48: applyGroupStep(1, 3, Keys.globalValue(action, metaState)); break;
                case 49: toggleGroup(1, Keys.globalValue(action, metaState)); break;
                case 50: applyGroupChange(1, 2, Keys.globalValue(action, metaState)); break;
                // Actions 56 to 70, plus 76, give applyGlobalStep indices 2 to 7 and
                // applyGlobalChange indices 2 to 11, in no simple order. For example, 57 gives
                // Step 5, and 62 gives Change 5.
                case 56: applyGlobalStep(2, Keys.globalValue(action, metaState)); break;
                case 57: applyGlobalStep(5, Keys.globalValue(action, metaState)); break;
                case 58: applyGlobalChange(2, Keys.globalValue(action, metaState)); break;
                case 59: applyGlobalChange(3, Keys.globalValue(action, metaState)); break;
                case 60: applyGlobalChange(4, Keys.globalValue(action, metaState)); break;
                case 61: applyGlobalStep(3, Keys.globalValue(action, metaState)); break;
                case 62: applyGlobalChange(5, Keys.globalValue(action, metaState)); break;
                case 63: applyGlobalChange(6, Keys.globalValue(action, metaState)); break;
                case 64: applyGlobalChange(7, Keys.globalValue(action, metaState)); break;
                case 65: applyGlobalStep(4, Keys.globalValue(action, metaState)); break;
                case 66: applyGlobalStep(6, Keys.globalValue(action, metaState)); break;
                case 67: applyGlobalChange(8, Keys.globalValue(action, metaState)); break;
                case 68: applyGlobalChange(9, Keys.globalValue(action, metaState)); break;
                case 69: applyGlobalChange(10, Keys.globalValue(action, metaState)); break;
                case 70: applyGlobalChange(11, Keys.globalValue(action, metaState)); break;
                case 71: applyBusStep(0, 4, Keys.globalValue(action, metaState)); break;
                case 72: applyBusStep(1, 4, Keys.globalValue(action, metaState)); break;
                case 73: applyBusStep(2, 4, Keys.globalValue(action, metaState)); break;
                case 74: applyGroupStep(0, 4, Keys.globalValue(action, metaState)); break;
                case 75: applyGroupStep(1, 4, Keys.globalValue(action, metaState)); break;
                case 76: applyGlobalStep(7, Keys.globalValue(action, metaState)); break;
                // Action 93 passes the raw metaState without calling globalValue, unlike every
                // other case in this switch.
                case 93: applyGlobalRaw(metaState); break;
                case 94: onSelectionChanged(Keys.globalValue(action, metaState) == 1, false); break;
                // Actions 95 and 96 take no value. Actions 94, 97 and 98 use the same "equals 1"
                // boolean rule as 88 and 89.
                case 95: resetPosition(); break;
                case 96: refreshTrackPosition(); break;
                case 97: onActiveChanged(Keys.globalValue(action, metaState) == 1, false); break;
                case 98: onRunStateChanged(Keys.globalValue(action, metaState) == 1, false); break;
                // Actions 125 to 127 call reset methods with fixed boolean arguments. metaState
                // plays no part in these.
                case 125: resetAll(true, false, true); break;
                case 126: resetSelection(true, true); break;
                case 127: resetPending(true); break;
                // For actions 141 to 164, the track index is action minus 141, always with index
                // 27; for example, 150 gives track 9. The index comes only from the code, not from
                // AppFlags.trackCount.
                case 141: applyTrackChange(0, 27, Keys.globalValue(action, metaState)); break;
                case 142: applyTrackChange(1, 27, Keys.globalValue(action, metaState)); break;
                case 143: applyTrackChange(2, 27, Keys.globalValue(action, metaState)); break;
                case 144: applyTrackChange(3, 27, Keys.globalValue(action, metaState)); break;
                case 145: applyTrackChange(4, 27, Keys.globalValue(action, metaState)); break;
                case 146: applyTrackChange(5, 27, Keys.globalValue(action, metaState)); break;
                case 147: applyTrackChange(6, 27, Keys.globalValue(action, metaState)); break;
                case 148: applyTrackChange(7, 27, Keys.globalValue(action, metaState)); break;
                case 149: applyTrackChange(8, 27, Keys.globalValue(action, metaState)); break;
                case 150: applyTrackChange(9, 27, Keys.globalValue(action, metaState)); break;
                case 151: applyTrackChange(10, 27, Keys.globalValue(action, metaState)); break;
                case 152: applyTrackChange(11, 27, Keys.globalValue(action, metaState)); break;
                case 153: applyTrackChange(12, 27, Keys.globalValue(action, metaState)); break;
                case 154: applyTrackChange(13, 27, Keys.globalValue(action, metaState)); break;
                case 155: applyTrackChange(14, 27, Keys.globalValue(action, metaState)); break;
                case 156: applyTrackChange(15, 27, Keys.globalValue(action, metaState)); break;
                case 157: applyTrackChange(16, 27, Keys.globalValue(action, metaState)); break;
                case 158: applyTrackChange(17, 27, Keys.globalValue(action, metaState)); break;
                case 159: applyTrackChange(18, 27, Keys.globalValue(action, metaState)); break;
                case 160: applyTrackChange(19, 27, Keys.globalValue(action, metaState)); break;
                case 161: applyTrackChange(20, 27, Keys.globalValue(action, metaState)); break;
                case 162: applyTrackChange(21, 27, Keys.globalValue(action, metaState)); break;
                case 163: applyTrackChange(22, 27, Keys.globalValue(action, metaState)); break;
                case 164: applyTrackChange(23, 27, Keys.globalValue(action, metaState)); break;
                // For actions 165 to 176, the part index is action minus 165, with index 1; for
                // example, 170 gives part 5.
                case 165: applyPartChange(0, 1, Keys.globalValue(action, metaState)); break;
                case 166: applyPartChange(1, 1, Keys.globalValue(action, metaState)); break;
                case 167: applyPartChange(2, 1, Keys.globalValue(action, metaState)); break;
                case 168: applyPartChange(3, 1, Keys.globalValue(action, metaState)); break;
                case 169: applyPartChange(4, 1, Keys.globalValue(action, metaState)); break;
                case 170: applyPartChange(5, 1, Keys.globalValue(action, metaState)); break;
                case 171: applyPartChange(6, 1, Keys.globalValue(action, metaState)); break;
                case 172: applyPartChange(7, 1, Keys.globalValue(action, metaState)); break;
                case 173: applyPartChange(8, 1, Keys.globalValue(action, metaState)); break;
                case 174: applyPartChange(9, 1, Keys.globalValue(action, metaState)); break;
                case 175: applyPartChange(10, 1, Keys.globalValue(action, metaState)); break;
                case 176: applyPartChange(11, 1, Keys.globalValue(action, metaState)); break;
                // For actions 181 to 204, the track index is action minus 181, with index 2; for
                // example, 190 gives track 9 and 202 gives track 21. Codes 177 to 180 have no
                // case.
                case 181: applyTrackChange(0, 2, Keys.globalValue(action, metaState)); break;
                case 182: applyTrackChange(1, 2, Keys.globalValue(action, metaState)); break;
                case 183: applyTrackChange(2, 2, Keys.globalValue(action, metaState)); break;
                case 184: applyTrackChange(3, 2, Keys.globalValue(action, metaState)); break;
                case 185: applyTrackChange(4, 2, Keys.globalValue(action, metaState)); break;
                case 186: applyTrackChange(5, 2, Keys.globalValue(action, metaState)); break;
                case 187: applyTrackChange(6, 2, Keys.globalValue(action, metaState)); break;
                case 188: applyTrackChange(7, 2, Keys.globalValue(action, metaState)); break;
                case 189: applyTrackChange(8, 2, Keys.globalValue(action, metaState)); break;
                case 190: applyTrackChange(9, 2, Keys.globalValue(action, metaState)); break;
                case 191: applyTrackChange(10, 2, Keys.globalValue(action, metaState)); break;
                case 192: applyTrackChange(11, 2, Keys.globalValue(action, metaState)); break;
                case 193: applyTrackChange(12, 2, Keys.globalValue(action, metaState)); break;
                case 194: applyTrackChange(13, 2, Keys.globalValue(action, metaState)); break;
                case 195: applyTrackChange(14, 2, Keys.globalValue(action, metaState)); break;
                case 196: applyTrackChange(15, 2, Keys.globalValue(action, metaState)); break;
                case 197: applyTrackChange(16, 2, Keys.globalValue(action, metaState)); break;
                case 198: applyTrackChange(17, 2, Keys.globalValue(action, metaState)); break;
                case 199: applyTrackChange(18, 2, Keys.globalValue(action, metaState)); break;
                case 200: applyTrackChange(19, 2, Keys.globalValue(action, metaState)); break;
                case 201: applyTrackChange(20, 2, Keys.globalValue(action, metaState)); break;
                case 202: applyTrackChange(21, 2, Keys.globalValue(action, metaState)); break;
                case 203: applyTrackChange(22, 2, Keys.globalValue(action, metaState)); break;
                case 204: applyTrackChange(23, 2, Keys.globalValue(action, metaState)); break;
                // For actions 205 to 216, the part index is action minus 205, with index 2; for
                // example, 216 gives part 11.
                case 205: applyPartChange(0, 2, Keys.globalValue(action, metaState)); break;
                case 206: applyPartChange(1, 2, Keys.globalValue(action, metaState)); break;
                case 207: applyPartChange(2, 2, Keys.globalValue(action, metaState)); break;
                case 208: applyPartChange(3, 2, Keys.globalValue(action, metaState)); break;
                case 209: applyPartChange(4, 2, Keys.globalValue(action, metaState)); break;
                case 210: applyPartChange(5, 2, Keys.globalValue(action, metaState)); break;
                case 211: applyPartChange(6, 2, Keys.globalValue(action, metaState)); break;
                case 212: applyPartChange(7, 2, Keys.globalValue(action, metaState)); break;
                case 213: applyPartChange(8, 2, Keys.globalValue(action, metaState)); break;
                case 214: applyPartChange(9, 2, Keys.globalValue(action, metaState)); break;
                case 215: applyPartChange(10, 2, Keys.globalValue(action, metaState)); break;
                case 216: applyPartChange(11, 2, Keys.globalValue(action, metaState)); break;
                // Any other global code, including those in the gaps such as 54, 77 or 100, is
                // ignored. commitChanges() still runs afterwards.
                default: break;
            }
        }
        // Runs once per event after all three stages, even when no part, track or global address
        // matched. It is not reached on the early-return paths above.
        commitChanges();
    }
}
