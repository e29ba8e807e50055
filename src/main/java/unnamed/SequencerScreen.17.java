package unnamed;
import android.os.Handler;

/**
 * Screen that maps incoming remote events onto sequencer calls through the RemoteMap slot tables
 * and the RemoteCommands lists.
 */
public class SequencerScreen extends Sequencer
  implements StepListener, LevelListener, MessageHandler {
  public MeterConfig ampEnvelope;
  public ControlPanel controller;
  /**
   * When non-null, dispatchEvent forwards events here instead of mapping them.
   */
  public Handler handler2;
  public int inputPort;
  public StatusPanel cursor;
  public boolean[] channelFlip;
  public boolean active3;
  public int onPlaybackStateChanged;
  public Runnable refreshTask5;
  public int phase;
  public int gateLength;
  public int activeTrack;
  public Runnable releaseTask;
  /**
   * Selects which global value refreshes the header. When false, case 121 (primary) refreshes it;
   * when true, case 123 (secondary) does.
   */
  public boolean cutoffActive = false;
  /**
   * Selects which global value refreshes the fader. When false, case 121 (primary) refreshes it;
   * when true, case 123 (secondary) does.
   */
  public boolean fineMode = false;


  /**
   * Routes one remote event. With a handler attached the event is forwarded. Otherwise the command
   * code what is looked up in up to three tables: parameter slots, track slots and global. Every
   * pass that matches runs, so one event can trigger calls from all three.
   */
  @Override
  public void dispatchEvent(EffectSlot bar, int track, int slot, int what, int value) {
    // Everything below, including forwarding to a handler, happens only while the fine grid is
    // active; otherwise the event is ignored.
    if (this.isFineGridActive()) {
      // With a handler attached the event is forwarded to it instead of being applied here.
      Handler h = this.handler2;
      if (h != null) {
        // The handler was copied into h before this call, so the message still goes to the handler
        // that was attached on entry, whatever clearHandlers does to the field.
        this.clearHandlers();
        // The message carries the raw command code as what, the track as arg1 and the slot as
        // arg2. Neither value nor any converted value is passed on, and none of the remote tables
        // below are consulted for this event.
        h.sendMessage(h.obtainMessage(what, track, slot));
        return;
      }

      // Bit 0 of the flags gates all remote mapping. When it is clear the event is dropped here,
      // and the decay timer at the end is not started either.
      if ((RemoteMap.flags & 1) == 1) {
        // The command index is looked up once, on the first matching slot.
        int ri = -2;
        // The count is read once per event. A count of zero skips this pass entirely.
        int paramCount = RemoteMap.paramSlotCount;
        // Parameter slots are matched against activeIndex2 as their page, while track slots below
        // use currentSlot. The two passes can therefore be on different pages for the same event.
        int paramPage = this.activeIndex2;
        // Every slot that matches the page, track and slot gets the command with its own index i.
        // The loop does not stop at the first match.
        for (int i = 0; i < paramCount; i++) {
          if (RemoteMap.matchesParamSlot(i, paramPage, track, slot)) {
            // -2 is used because indexOf returns -1 for a code that is not in the list. A miss is
            // then cached like a hit, and -1 matches no case, so the event does nothing for any
            // slot in this pass.
            ri = (ri != -2) ? ri : RemoteCommands.paramCommands.indexOf(what);
            // Case numbers are positions in RemoteCommands.paramCommands, not command codes.
            // Inserting or reordering entries in that list shifts every mapping below. Positions
            // with no case here (108, 109, 129, 130, 142 to 150 and anything past 161) do nothing.
            switch (ri) {
              // handleKeyParam and handleKeyAction take separate key numbers. Case 5 sends
              // parameter 25 while case 11 sends action 25, so a number is meaningful only
              // together with the method it is passed to.
              case 0:
                this.handleKeyParam(i,  60, RemoteCommands.paramValue(ri, value));
                break;
              case 1:
                this.handleKeyParam(i,  32, RemoteCommands.paramValue(ri, value));
                break;
              case 2:
                this.handleKeyParam(i,  33, RemoteCommands.paramValue(ri, value));
                break;
              case 3:
                this.handleKeyAction(i,  35, RemoteCommands.paramValue(ri, value));
                break;
              case 4:
                this.handleKeyAction(i,  44, RemoteCommands.paramValue(ri, value));
                break;
              case 5:
                this.handleKeyParam(i,  25, RemoteCommands.paramValue(ri, value));
                break;
              case 6:
                this.handleKeyParam(i,  21, RemoteCommands.paramValue(ri, value));
                break;
              case 7:
                this.handleKeyParam(i,  22, RemoteCommands.paramValue(ri, value));
                break;
              case 8:
                this.handleKeyParam(i,  23, RemoteCommands.paramValue(ri, value));
                break;
              case 9:
                this.handleKeyParam(i,  24, RemoteCommands.paramValue(ri, value));
                break;
              case 10:
                this.handleKeyAction(i,  45, RemoteCommands.paramValue(ri, value));
                break;
              case 11:
                this.handleKeyAction(i,  25, RemoteCommands.paramValue(ri, value));
                break;
              case 12:
                this.handleKeyParam(i,  20, RemoteCommands.paramValue(ri, value));
                break;
              case 13:
                this.handleKeyParam(i,  16, RemoteCommands.paramValue(ri, value));
                break;
              case 14:
                this.handleKeyParam(i,  17, RemoteCommands.paramValue(ri, value));
                break;
              case 15:
                this.handleKeyParam(i,  18, RemoteCommands.paramValue(ri, value));
                break;
              case 16:
                this.handleKeyParam(i,  19, RemoteCommands.paramValue(ri, value));
                break;
              case 17:
                this.handleKeyAction(i,  24, RemoteCommands.paramValue(ri, value));
                break;
              case 18:
                this.handleKeyAction(i,  26, RemoteCommands.paramValue(ri, value));
                break;
              case 19:
                this.handleKeyAction(i,  27, RemoteCommands.paramValue(ri, value));
                break;
              case 20:
                this.handleKeyParam(i,  26, RemoteCommands.paramValue(ri, value));
                break;
              case 21:
                this.handleKeyAction(i,  28, RemoteCommands.paramValue(ri, value));
                break;
              case 22:
                this.handleKeyAction(i,  29, RemoteCommands.paramValue(ri, value));
                break;
              case 23:
                this.handleKeyAction(i,  30, RemoteCommands.paramValue(ri, value));
                break;
              case 24:
                this.handleKeyParam(i,  27, RemoteCommands.paramValue(ri, value));
                break;
              case 25:
                this.handleKeyAction(i,  31, RemoteCommands.paramValue(ri, value));
                break;
              case 26:
                this.handleKeyParam(i,  28, RemoteCommands.paramValue(ri, value));
                break;
              case 27:
                this.handleKeyParam(i,  29, RemoteCommands.paramValue(ri, value));
                break;
              case 28:
                this.handleKeyAction(i,  32, RemoteCommands.paramValue(ri, value));
                break;
              case 29:
                this.handleKeyParam(i,  30, RemoteCommands.paramValue(ri, value));
                break;
              case 30:
                this.handleKeyParam(i,  31, RemoteCommands.paramValue(ri, value));
                break;
              case 31:
                this.handleKeyAction(i,  33, RemoteCommands.paramValue(ri, value));
                break;
              case 32:
                this.handleKeyAction(i,  34, RemoteCommands.paramValue(ri, value));
                break;
              case 33:
                this.handleKeyAction(i,  43, RemoteCommands.paramValue(ri, value));
                break;
              case 34:
                this.handleKeyAction(i,  39, RemoteCommands.paramValue(ri, value));
                break;
              case 35:
                this.handleKeyParam(i,  37, RemoteCommands.paramValue(ri, value));
                break;
              case 36:
                this.handleKeyAction(i,  42, RemoteCommands.paramValue(ri, value));
                break;
              case 37:
                this.handleKeyAction(i,  40, RemoteCommands.paramValue(ri, value));
                break;
              case 38:
                this.handleKeyAction(i,  41, RemoteCommands.paramValue(ri, value));
                break;
              case 39:
                this.handleKeyParam(i,  34, RemoteCommands.paramValue(ri, value));
                break;
              case 40:
                this.handleKeyParam(i,  35, RemoteCommands.paramValue(ri, value));
                break;
              case 41:
                this.handleKeyAction(i,  36, RemoteCommands.paramValue(ri, value));
                break;
              case 42:
                this.handleKeyAction(i,  38, RemoteCommands.paramValue(ri, value));
                break;
              case 43:
                this.handleKeyParam(i,  36, RemoteCommands.paramValue(ri, value));
                break;
              case 44:
                this.handleKeyAction(i,  50, RemoteCommands.paramValue(ri, value));
                break;
              case 45:
                this.handleKeyAction(i,  37, RemoteCommands.paramValue(ri, value));
                break;
              case 46:
                this.handleKeyParam(i,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 47:
                this.handleKeyAction(i,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 48:
                this.handleKeyAction(i,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 49:
                this.handleKeyParam(i,  5, RemoteCommands.paramValue(ri, value));
                break;
              case 50:
                this.handleKeyAction(i,  5, RemoteCommands.paramValue(ri, value));
                break;
              case 51:
                this.handleKeyAction(i,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 52:
                this.handleKeyAction(i,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 53:
                this.handleKeyParam(i,  6, RemoteCommands.paramValue(ri, value));
                break;
              case 54:
                this.handleKeyAction(i,  6, RemoteCommands.paramValue(ri, value));
                break;
              case 55:
                this.handleKeyAction(i,  9, RemoteCommands.paramValue(ri, value));
                break;
              case 56:
                this.handleKeyParam(i,  7, RemoteCommands.paramValue(ri, value));
                break;
              case 57:
                this.handleKeyAction(i,  10, RemoteCommands.paramValue(ri, value));
                break;
              case 58:
                this.handleKeyAction(i,  8, RemoteCommands.paramValue(ri, value));
                break;
              case 59:
                this.handleKeyAction(i,  7, RemoteCommands.paramValue(ri, value));
                break;
              case 60:
                this.handleKeyParam(i,  8, RemoteCommands.paramValue(ri, value));
                break;
              case 61:
                this.handleKeyAction(i,  11, RemoteCommands.paramValue(ri, value));
                break;
              case 62:
                this.handleKeyAction(i,  14, RemoteCommands.paramValue(ri, value));
                break;
              case 63:
                this.handleKeyParam(i,  9, RemoteCommands.paramValue(ri, value));
                break;
              case 64:
                this.handleKeyAction(i,  15, RemoteCommands.paramValue(ri, value));
                break;
              case 65:
                this.handleKeyAction(i,  13, RemoteCommands.paramValue(ri, value));
                break;
              case 66:
                this.handleKeyAction(i,  12, RemoteCommands.paramValue(ri, value));
                break;
              case 67:
                this.handleKeyParam(i,  10, RemoteCommands.paramValue(ri, value));
                break;
              case 68:
                this.handleKeyParam(i,  11, RemoteCommands.paramValue(ri, value));
                break;
              case 69:
                this.handleKeyAction(i,  19, RemoteCommands.paramValue(ri, value));
                break;
              case 70:
                this.handleKeyParam(i,  12, RemoteCommands.paramValue(ri, value));
                break;
              case 71:
                this.handleKeyAction(i,  18, RemoteCommands.paramValue(ri, value));
                break;
              case 72:
                this.handleKeyAction(i,  17, RemoteCommands.paramValue(ri, value));
                break;
              case 73:
                this.handleKeyAction(i,  16, RemoteCommands.paramValue(ri, value));
                break;
              case 74:
                this.handleKeyParam(i,  13, RemoteCommands.paramValue(ri, value));
                break;
              case 75:
                this.handleKeyParam(i,  14, RemoteCommands.paramValue(ri, value));
                break;
              case 76:
                this.handleKeyAction(i,  23, RemoteCommands.paramValue(ri, value));
                break;
              case 77:
                this.handleKeyParam(i,  15, RemoteCommands.paramValue(ri, value));
                break;
              case 78:
                this.handleKeyAction(i,  22, RemoteCommands.paramValue(ri, value));
                break;
              case 79:
                this.handleKeyAction(i,  21, RemoteCommands.paramValue(ri, value));
                break;
              case 80:
                this.handleKeyAction(i,  20, RemoteCommands.paramValue(ri, value));
                break;
              case 81:
                this.handleKeyParam(i,  38, RemoteCommands.paramValue(ri, value));
                break;
              case 82:
                this.handleKeyParam(i,  39, RemoteCommands.paramValue(ri, value));
                break;
              case 83:
                this.handleKeyAction(i,  49, RemoteCommands.paramValue(ri, value));
                break;
              case 84:
                this.handleKeyParam(i,  40, RemoteCommands.paramValue(ri, value));
                break;
              case 85:
                this.handleKeyAction(i,  48, RemoteCommands.paramValue(ri, value));
                break;
              case 86:
                this.handleKeyAction(i,  47, RemoteCommands.paramValue(ri, value));
                break;
              case 87:
                this.handleKeyAction(i,  46, RemoteCommands.paramValue(ri, value));
                break;
              case 88:
                this.handleKeyParam(i,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 89:
                this.handleKeyAction(i,  0, RemoteCommands.paramValue(ri, value));
                break;
              // Cases 90 to 92 use dedicated toggle methods and carry no key number.
              case 90:
                this.toggleStepRecord(i, RemoteCommands.paramValue(ri, value));
                break;
              case 91:
                this.applyRemoteToggle(i, RemoteCommands.paramValue(ri, value));
                break;
              case 92:
                this.toggleStepOn(i, RemoteCommands.paramValue(ri, value));
                break;
              case 93:
                this.handleKeyParam(i,  52, RemoteCommands.paramValue(ri, value));
                break;
              case 94:
                this.handleKeyParam(i,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 95:
                this.handleKeyAction(i,  57, RemoteCommands.paramValue(ri, value));
                break;
              case 96:
                this.handleKeyParam(i,  58, RemoteCommands.paramValue(ri, value));
                break;
              case 97:
                this.handleKeyParam(i,  59, RemoteCommands.paramValue(ri, value));
                break;
              case 98:
                this.handleKeyAction(i,  58, RemoteCommands.paramValue(ri, value));
                break;
              case 99:
                this.handleKeyAction(i,  59, RemoteCommands.paramValue(ri, value));
                break;
              case 100:
                this.handleKeyAction(i,  60, RemoteCommands.paramValue(ri, value));
                break;
              case 101:
                this.handleKeyParam(i,  57, RemoteCommands.paramValue(ri, value));
                break;
              case 102:
                this.handleKeyParam(i,  53, RemoteCommands.paramValue(ri, value));
                break;
              case 103:
                this.handleKeyParam(i,  54, RemoteCommands.paramValue(ri, value));
                break;
              case 104:
                this.handleKeyParam(i,  55, RemoteCommands.paramValue(ri, value));
                break;
              case 105:
                this.handleKeyParam(i,  56, RemoteCommands.paramValue(ri, value));
                break;
              case 106:
                this.handleKeyAction(i, 62, RemoteCommands.paramValue(ri, value));
                break;
              case 107:
                this.handleKeyAction(i, 61, RemoteCommands.paramValue(ri, value));
                break;

              case 110:
                this.handleKeyParam(i,  61, RemoteCommands.paramValue(ri, value));
                break;
              case 111:
                this.handleKeyParam(i,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 112:
                this.handleKeyParam(i,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 113:
                this.handleKeyAction(i,  51, RemoteCommands.paramValue(ri, value));
                break;
              case 114:
                this.handleKeyAction(i,  54, RemoteCommands.paramValue(ri, value));
                break;
              case 115:
                this.handleKeyParam(i,  42, RemoteCommands.paramValue(ri, value));
                break;
              case 116:
                this.handleKeyParam(i,  43, RemoteCommands.paramValue(ri, value));
                break;
              case 117:
                this.handleKeyParam(i,  44, RemoteCommands.paramValue(ri, value));
                break;
              case 118:
                this.handleKeyAction(i,  52, RemoteCommands.paramValue(ri, value));
                break;
              case 119:
                this.handleKeyParam(i,  45, RemoteCommands.paramValue(ri, value));
                break;
              case 120:
                this.handleKeyParam(i,  46, RemoteCommands.paramValue(ri, value));
                break;
              case 121:
                this.handleKeyParam(i,  47, RemoteCommands.paramValue(ri, value));
                break;
              case 122:
                this.handleKeyAction(i,  53, RemoteCommands.paramValue(ri, value));
                break;
              case 123:
                this.handleKeyAction(i,  55, RemoteCommands.paramValue(ri, value));
                break;
              case 124:
                this.handleKeyParam(i,  48, RemoteCommands.paramValue(ri, value));
                break;
              case 125:
                this.handleKeyParam(i,  49, RemoteCommands.paramValue(ri, value));
                break;
              case 126:
                this.handleKeyParam(i,  50, RemoteCommands.paramValue(ri, value));
                break;
              case 127:
                this.handleKeyParam(i,  51, RemoteCommands.paramValue(ri, value));
                break;
              case 128:
                this.handleKeyAction(i,  65, RemoteCommands.paramValue(ri, value));
                break;
              // The effect and step cases repeat in blocks of twenty: 131 to 141 drive group 0 and
              // 151 to 161 drive group 1. Within a block the offsets are not in index order.
              // Offsets 0 to 3 send effect indices 0, 1, 3, 4 and offset 9 sends index 2. Offsets
              // 4 to 7 and 10 trigger steps 0 to 4, and offset 8 applies the rate. For example,
              // case 153 is offset 2 in group 1 and calls sendEffectValue(i, 1, 3, ...). Cases 142
              // to 150 have no entry.
              case 131:
                this.sendEffectValue(i,  0,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 132:
                this.sendEffectValue(i,  0,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 133:
                this.sendEffectValue(i,  0,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 134:
                this.sendEffectValue(i,  0,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 135:
                this.triggerStep(i,  0,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 136:
                this.triggerStep(i,  0,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 137:
                this.triggerStep(i,  0,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 138:
                this.triggerStep(i,  0,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 139:
                this.applyRate(i,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 140:
                this.sendEffectValue(i,  0,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 141:
                this.triggerStep(i,  0,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 151:
                this.sendEffectValue(i,  1,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 152:
                this.sendEffectValue(i,  1,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 153:
                this.sendEffectValue(i,  1,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 154:
                this.sendEffectValue(i,  1,  4, RemoteCommands.paramValue(ri, value));
                break;
              case 155:
                this.triggerStep(i,  1,  0, RemoteCommands.paramValue(ri, value));
                break;
              case 156:
                this.triggerStep(i,  1,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 157:
                this.triggerStep(i,  1,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 158:
                this.triggerStep(i,  1,  3, RemoteCommands.paramValue(ri, value));
                break;
              case 159:
                this.applyRate(i,  1, RemoteCommands.paramValue(ri, value));
                break;
              case 160:
                this.sendEffectValue(i,  1,  2, RemoteCommands.paramValue(ri, value));
                break;
              case 161:
                this.triggerStep(i,  1,  4, RemoteCommands.paramValue(ri, value));
                break;

            }
          }
        }

        int trackCount = RemoteMap.trackSlotCount;
        int trackPage = this.currentSlot;
        // The sentinel must be reset before the track pass. Otherwise an index found in
        // paramCommands would be reused as a position in trackCommands, and the track switch would
        // run whichever track case shares that number.
        ri = -2;
        for (int i = 0; i < trackCount; i++) {
          if (RemoteMap.matchesTrackSlot(i, trackPage, track, slot)) {
            ri = (ri != -2) ? ri : RemoteCommands.trackCommands.indexOf(what);
            // Case numbers here index RemoteCommands.trackCommands. Position 0 and positions 34 to
            // 110 have no entry and are ignored.
            switch (ri) {
              case 1:
                this.onParamChanged(i, 11, RemoteCommands.trackValue(ri, value));
                break;
              case 2:
                this.onParamChanged(i, 12, RemoteCommands.trackValue(ri, value));
                break;
              case 3:
                this.onParamChanged(i, 10, RemoteCommands.trackValue(ri, value));
                break;
              case 4:
                this.onParamChanged(i, 1, RemoteCommands.trackValue(ri, value));
                break;
              case 5:
                this.onParamChanged(i, 3, RemoteCommands.trackValue(ri, value));
                break;
              case 6:
                this.onParamChanged(i, 4, RemoteCommands.trackValue(ri, value));
                break;
              case 7:
                this.onParamChanged(i, 0, RemoteCommands.trackValue(ri, value));
                break;
              case 8:
                this.onParamChanged(i, 5, RemoteCommands.trackValue(ri, value));
                break;
              case 9:
                this.onRemoteSelect(i, RemoteCommands.trackValue(ri, value));
                break;
              case 10:
                this.handleChannelEvent(i, 7, RemoteCommands.trackValue(ri, value));
                break;
              case 11:
                this.handleChannelEvent(i, 0, RemoteCommands.trackValue(ri, value));
                break;
              case 12:
                this.onParamChanged(i, 6, RemoteCommands.trackValue(ri, value));
                break;
              case 13:
                this.applyRemoteValue(i, RemoteCommands.trackValue(ri, value));
                break;
              case 14:
                this.handleNoteToggle(i, RemoteCommands.trackValue(ri, value));
                break;
              case 15:
                this.onParamChanged(i, 29, RemoteCommands.trackValue(ri, value));
                break;
              case 16:
                this.handleChannelEvent(i, 9, RemoteCommands.trackValue(ri, value));
                break;
              case 17:
                this.onParamChanged(i, 28, RemoteCommands.trackValue(ri, value));
                break;
              case 18:
                this.onParamChanged(i, 30, RemoteCommands.trackValue(ri, value));
                break;
              case 19:
                this.handleChannelEvent(i, 8, RemoteCommands.trackValue(ri, value));
                break;
              case 20:
                this.handleChannelEvent(i, 10, RemoteCommands.trackValue(ri, value));
                break;
              case 21:
                this.onParamChanged(i, 7, RemoteCommands.trackValue(ri, value));
                break;
              case 22:
                this.onParamChanged(i, 16, RemoteCommands.trackValue(ri, value));
                break;
              case 23:
                this.onParamChanged(i, 13, RemoteCommands.trackValue(ri, value));
                break;
              case 24:
                this.onParamChanged(i, 8, RemoteCommands.trackValue(ri, value));
                break;
              case 25:
                this.onParamChanged(i, 9, RemoteCommands.trackValue(ri, value));
                break;
              case 26:
                this.handleChannelEvent(i, 1, RemoteCommands.trackValue(ri, value));
                break;
              case 27:
                this.setTrackState(i, RemoteCommands.trackValue(ri, value));
                break;
              case 28:
                this.setKnobValue(i, RemoteCommands.trackValue(ri, value));
                break;
              case 29:
                this.onBoolParam(i, RemoteCommands.trackValue(ri, value));
                break;
              case 30:
                this.handleChannelEvent(i, 11, RemoteCommands.trackValue(ri, value));
                break;
              case 31:
                this.onParamChanged(i, 31, RemoteCommands.trackValue(ri, value));
                break;
              case 32:
                this.onParamChanged(i, 32, RemoteCommands.trackValue(ri, value));
                break;
              case 33:
                this.handleChannelEvent(i, 12, RemoteCommands.trackValue(ri, value));
                // Track case 111 calls onParamChanged(i, 27, ...) and case 112 calls
                // onParamChanged(i, 2, ...). Global cases 141 to 164 and 181 to 204 make the same
                // calls for fixed indices 0 to 23 instead of a matched slot.
                break;
              case 111:
                this.onParamChanged(i, 27, RemoteCommands.trackValue(ri, value));
                break;
              case 112:
                this.onParamChanged(i, 2, RemoteCommands.trackValue(ri, value));
                break;
              case 113:
                this.handleChannelEvent(i, 2, RemoteCommands.trackValue(ri, value));
                break;
              case 114:
                this.handleChannelEvent(i, 5, RemoteCommands.trackValue(ri, value));
                break;
              case 115:
                this.onParamChanged(i, 17, RemoteCommands.trackValue(ri, value));
                break;
              case 116:
                this.onParamChanged(i, 18, RemoteCommands.trackValue(ri, value));
                break;
              case 117:
                this.onParamChanged(i, 19, RemoteCommands.trackValue(ri, value));
                break;
              case 118:
                this.handleChannelEvent(i, 3, RemoteCommands.trackValue(ri, value));
                break;
              case 119:
                this.onParamChanged(i, 20, RemoteCommands.trackValue(ri, value));
                break;
              case 120:
                this.onParamChanged(i, 21, RemoteCommands.trackValue(ri, value));
                break;
              case 121:
                this.onParamChanged(i, 22, RemoteCommands.trackValue(ri, value));
                break;
              case 122:
                this.handleChannelEvent(i, 4, RemoteCommands.trackValue(ri, value));
                break;
              case 123:
                this.handleChannelEvent(i, 6, RemoteCommands.trackValue(ri, value));
                break;
              case 124:
                this.onParamChanged(i, 23, RemoteCommands.trackValue(ri, value));
                break;
              case 125:
                this.onParamChanged(i, 24, RemoteCommands.trackValue(ri, value));
                break;
              case 126:
                this.onParamChanged(i, 25, RemoteCommands.trackValue(ri, value));
                break;
              case 127:
                this.onParamChanged(i, 26, RemoteCommands.trackValue(ri, value));
                break;
              case 128:
                this.handleChannelEvent(i, 13, RemoteCommands.trackValue(ri, value));
                break;
              // Same twenty-case layout as the parameter pass: 131 to 141 for group 0 and 151 to
              // 161 for group 1. Offset 9 sets row index 2 and offset 8 resets the parameter. Case
              // 160, for example, calls setParamFromRow(i, 1, 2, ...).
              case 131:
                this.setParamFromRow(i,  0,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 132:
                this.setParamFromRow(i,  0,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 133:
                this.setParamFromRow(i,  0,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 134:
                this.setParamFromRow(i,  0,  4, RemoteCommands.trackValue(ri, value));
                break;
              case 135:
                this.triggerTrackStep(i,  0,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 136:
                this.triggerTrackStep(i,  0,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 137:
                this.triggerTrackStep(i,  0,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 138:
                this.triggerTrackStep(i,  0,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 139:
                this.resetParam(i,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 140:
                this.setParamFromRow(i,  0,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 141:
                this.triggerTrackStep(i,  0,  4, RemoteCommands.trackValue(ri, value));
                break;
              case 151:
                this.setParamFromRow(i,  1,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 152:
                this.setParamFromRow(i,  1,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 153:
                this.setParamFromRow(i,  1,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 154:
                this.setParamFromRow(i,  1,  4, RemoteCommands.trackValue(ri, value));
                break;
              case 155:
                this.triggerTrackStep(i,  1,  0, RemoteCommands.trackValue(ri, value));
                break;
              case 156:
                this.triggerTrackStep(i,  1,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 157:
                this.triggerTrackStep(i,  1,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 158:
                this.triggerTrackStep(i,  1,  3, RemoteCommands.trackValue(ri, value));
                break;
              case 159:
                this.resetParam(i,  1, RemoteCommands.trackValue(ri, value));
                break;
              case 160:
                this.setParamFromRow(i,  1,  2, RemoteCommands.trackValue(ri, value));
                break;
              case 161:
                this.triggerTrackStep(i,  1,  4, RemoteCommands.trackValue(ri, value));
                break;

            }
          }
        }

        // The global entry is not paged and matches on track and slot alone. Because at most one
        // call is made, the index is looked up directly without the sentinel.
        if (RemoteMap.matchesGlobal(track, slot)) {
          ri = RemoteCommands.globalCommands.indexOf(what);
          switch (ri) {
            // Case 0 sits outside the row layout below and calls setStepValue with index 0.
            case 0:
              this.setStepValue(0, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 1 to 30 form three rows of ten, with base 1 + 10 × row. Within a row, offsets
            // 0 to 3 set indices 0, 1, 3, 4, and offsets 4 to 7 send notes 0 to 3. Offset 8 sets
            // the row value and offset 9 sets index 2. Case 23, for example, is row 2, offset 2,
            // giving setParamValueByIndex(2, 3, ...).
            case 1:
              this.setParamValueByIndex(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 2:
              this.setParamValueByIndex(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 3:
              this.setParamValueByIndex(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 4:
              this.setParamValueByIndex(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 5:
              this.sendNote(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 6:
              this.sendNote(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 7:
              this.sendNote(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 8:
              this.sendNote(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 9:
              this.setParamValue(0, RemoteCommands.globalValue(ri, value));
              break;
            case 10:
              this.setParamValueByIndex(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 11:
              this.setParamValueByIndex(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 12:
              this.setParamValueByIndex(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 13:
              this.setParamValueByIndex(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 14:
              this.setParamValueByIndex(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 15:
              this.sendNote(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 16:
              this.sendNote(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 17:
              this.sendNote(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 18:
              this.sendNote(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 19:
              this.setParamValue(1, RemoteCommands.globalValue(ri, value));
              break;
            case 20:
              this.setParamValueByIndex(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 21:
              this.setParamValueByIndex(2,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 22:
              this.setParamValueByIndex(2,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 23:
              this.setParamValueByIndex(2,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 24:
              this.setParamValueByIndex(2,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 25:
              this.sendNote(2,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 26:
              this.sendNote(2,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 27:
              this.sendNote(2,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 28:
              this.sendNote(2,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 29:
              this.setParamValue(2, RemoteCommands.globalValue(ri, value));
              break;
            case 30:
              this.setParamValueByIndex(2,  2, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 31 to 50 repeat the pattern for rows 0 and 1, with base 31 + 10 × row. Offsets
            // 0 to 3 send note-on 0, 1, 3, 4 and offsets 4 to 7 send note events 0 to 3. Offset 8
            // sends note-off and offset 9 sends note-on 2. Case 44, for example, is sendNoteOn(1,
            // 4, ...).
            case 31:
              this.sendNoteOn(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 32:
              this.sendNoteOn(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 33:
              this.sendNoteOn(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 34:
              this.sendNoteOn(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 35:
              this.sendNoteEvent(0,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 36:
              this.sendNoteEvent(0,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 37:
              this.sendNoteEvent(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 38:
              this.sendNoteEvent(0,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 39:
              this.sendNoteOff(0, RemoteCommands.globalValue(ri, value));
              break;
            case 40:
              this.sendNoteOn(0,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 41:
              this.sendNoteOn(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 42:
              this.sendNoteOn(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 43:
              this.sendNoteOn(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 44:
              this.sendNoteOn(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 45:
              this.sendNoteEvent(1,  0, RemoteCommands.globalValue(ri, value));
              break;
            case 46:
              this.sendNoteEvent(1,  1, RemoteCommands.globalValue(ri, value));
              break;
            case 47:
              this.sendNoteEvent(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            case 48:
              this.sendNoteEvent(1,  3, RemoteCommands.globalValue(ri, value));
              break;
            case 49:
              this.sendNoteOff(1, RemoteCommands.globalValue(ri, value));
              break;
            case 50:
              this.sendNoteOn(1,  2, RemoteCommands.globalValue(ri, value));
              break;
            // Boolean commands treat only a converted value of exactly 1 as true. A value of 0, 2
            // or anything else passes false.
            case 51:
              this.setMute(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            // Key and step-key indices are interleaved without following case order. Across cases
            // 52 to 76, onKeyPressed covers 0 to 11 and handleStepKey covers 0 to 7.
            case 52:
              this.onKeyPressed(1, RemoteCommands.globalValue(ri, value));
              break;
            case 53:
              this.onKeyPressed(0, RemoteCommands.globalValue(ri, value));
              break;
            case 54:
              this.handleStepKey(0, RemoteCommands.globalValue(ri, value));
              break;
            case 55:
              this.handleStepKey(1, RemoteCommands.globalValue(ri, value));
              break;
            case 56:
              this.handleStepKey(2, RemoteCommands.globalValue(ri, value));
              break;
            case 57:
              this.handleStepKey(5, RemoteCommands.globalValue(ri, value));
              break;
            case 58:
              this.onKeyPressed(2, RemoteCommands.globalValue(ri, value));
              break;
            case 59:
              this.onKeyPressed(3, RemoteCommands.globalValue(ri, value));
              break;
            case 60:
              this.onKeyPressed(4, RemoteCommands.globalValue(ri, value));
              break;
            case 61:
              this.handleStepKey(3, RemoteCommands.globalValue(ri, value));
              break;
            case 62:
              this.onKeyPressed(5, RemoteCommands.globalValue(ri, value));
              break;
            case 63:
              this.onKeyPressed(6, RemoteCommands.globalValue(ri, value));
              break;
            case 64:
              this.onKeyPressed(7, RemoteCommands.globalValue(ri, value));
              break;
            case 65:
              this.handleStepKey(4, RemoteCommands.globalValue(ri, value));
              break;
            case 66:
              this.handleStepKey(6, RemoteCommands.globalValue(ri, value));
              break;
            case 67:
              this.onKeyPressed(8, RemoteCommands.globalValue(ri, value));
              break;
            case 68:
              this.onKeyPressed(9, RemoteCommands.globalValue(ri, value));
              break;
            case 69:
              this.onKeyPressed(10, RemoteCommands.globalValue(ri, value));
              break;
            case 70:
              this.onKeyPressed(11, RemoteCommands.globalValue(ri, value));
              break;
            // Index 4 of sendNote and sendNoteEvent lies outside the rows above. Cases 71 to 73
            // cover sendNote for rows 0 to 2, and 74 to 75 cover sendNoteEvent for rows 0 and 1.
            case 71:
              this.sendNote(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 72:
              this.sendNote(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 73:
              this.sendNote(2,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 74:
              this.sendNoteEvent(0,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 75:
              this.sendNoteEvent(1,  4, RemoteCommands.globalValue(ri, value));
              break;
            case 76:
              this.handleStepKey(7, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 88, 89, 94, 97, 98 and 120 follow the same exactly-1 rule as case 51.
            case 88:
              this.setArmed(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            case 89:
              this.setPlaying2(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            // Cases 90 and 91 ignore the value and act only while input is active. Otherwise the
            // event has no effect.
            case 90:
              if (this.inputActive) this.nudgeUp();
              break;
            case 91:
              if (this.inputActive) this.selectPreviousItem();
              break;
            // This is the only global case that passes the raw value instead of the globalValue
            // conversion.
            case 93:
              this.selectPreset(value);
              break;
            case 94:
              this.setToggleState(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            // Cases 95 and 96 act on every event for their command, whatever its value.
            case 95:
              this.applyStoredPadFlags();
              break;
            case 96:
              this.reloadPadState();
              break;
            case 97:
              this.onVisibilityChanged(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            case 98:
              this.onShownChanged(RemoteCommands.globalValue(ri, value) == 1, false);
              break;
            case 99:
              this.setRecordingByte(RemoteCommands.globalValue(ri, value));
              break;
            case 101:
              this.updateFrameRate();
              break;
            case 102:
              this.sendControlAndFlush(RemoteCommands.globalValue(ri, value));
              break;
            case 103:
              this.setDirectionByte(RemoteCommands.globalValue(ri, value));
              break;
            case 104:
              this.sendControl(RemoteCommands.globalValue(ri, value));
              break;
            case 120:
              this.setLoop(RemoteCommands.globalValue(ri, value) == 1);
              break;
            // Cases 121 and 123 share the fader and header refreshes. fineMode picks which of the
            // two values refreshes the fader, and cutoffActive picks which refreshes the header.
            // Each refresh therefore runs for exactly one of the two cases.
            case 121:
              this.applyPrimaryValue(RemoteCommands.globalValue(ri, value));
              if (!this.fineMode) this.refreshFaderValue();
              if (!this.cutoffActive) this.refreshHeader();
              break;
            // Only a converted value of 1 presses; every other value releases the hold.
            case 122:
              if (RemoteCommands.globalValue(ri, value) == 1) {
                this.pressNote();
              } else {
                this.releaseHold();
              }
              break;
            case 123:
              this.applySecondaryValue(RemoteCommands.globalValue(ri, value));
              if (this.fineMode) this.refreshFaderValue();
              if (this.cutoffActive) this.refreshHeader();
              break;
            // With value 1 both marks are set, stopped before started. Any other value clears the
            // dirty state instead.
            case 124:
              if (RemoteCommands.globalValue(ri, value) == 1) {
                this.markStoppedLate();
                this.markStartedLate();
              } else {
                this.clearDirty();
              }
              break;
            // Cases 125 to 127 ignore the value and call with fixed arguments.
            case 125:
              this.advance(true, false, true);
              break;
            case 126:
              this.scheduleUpdate(true, true);
              break;
            case 127:
              this.updateModeState(true);
              break;
            // Cases 141 to 164 address index ri − 141, from 0 to 23, with parameter 27. Case 150,
            // for example, calls onParamChanged(9, 27, ...).
            case 141:
              this.onParamChanged(0, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 142:
              this.onParamChanged(1, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 143:
              this.onParamChanged(2, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 144:
              this.onParamChanged(3, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 145:
              this.onParamChanged(4, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 146:
              this.onParamChanged(5, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 147:
              this.onParamChanged(6, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 148:
              this.onParamChanged(7, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 149:
              this.onParamChanged(8, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 150:
              this.onParamChanged(9, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 151:
              this.onParamChanged(10, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 152:
              this.onParamChanged(11, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 153:
              this.onParamChanged(12, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 154:
              this.onParamChanged(13, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 155:
              this.onParamChanged(14, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 156:
              this.onParamChanged(15, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 157:
              this.onParamChanged(16, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 158:
              this.onParamChanged(17, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 159:
              this.onParamChanged(18, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 160:
              this.onParamChanged(19, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 161:
              this.onParamChanged(20, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 162:
              this.onParamChanged(21, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 163:
              this.onParamChanged(22, 27, RemoteCommands.globalValue(ri, value));
              break;
            case 164:
              this.onParamChanged(23, 27, RemoteCommands.globalValue(ri, value));
              break;
            // Cases 165 to 176 call handleKeyParam(ri − 165, 1, ...) for fixed indices 0 to 11.
            // This is the same call parameter case 111 makes for a matched slot.
            case 165:
              this.handleKeyParam(0, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 166:
              this.handleKeyParam(1, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 167:
              this.handleKeyParam(2, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 168:
              this.handleKeyParam(3, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 169:
              this.handleKeyParam(4, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 170:
              this.handleKeyParam(5, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 171:
              this.handleKeyParam(6, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 172:
              this.handleKeyParam(7, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 173:
              this.handleKeyParam(8, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 174:
              this.handleKeyParam(9, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 175:
              this.handleKeyParam(10, 1, RemoteCommands.globalValue(ri, value));
              break;
            case 176:
              this.handleKeyParam(11, 1, RemoteCommands.globalValue(ri, value));
              break;

            // Cases 181 to 204 call onParamChanged(ri − 181, 2, ...) for indices 0 to 23, the
            // fixed-index form of track case 112.
            case 181:
              this.onParamChanged(0, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 182:
              this.onParamChanged(1, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 183:
              this.onParamChanged(2, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 184:
              this.onParamChanged(3, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 185:
              this.onParamChanged(4, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 186:
              this.onParamChanged(5, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 187:
              this.onParamChanged(6, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 188:
              this.onParamChanged(7, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 189:
              this.onParamChanged(8, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 190:
              this.onParamChanged(9, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 191:
              this.onParamChanged(10, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 192:
              this.onParamChanged(11, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 193:
              this.onParamChanged(12, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 194:
              this.onParamChanged(13, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 195:
              this.onParamChanged(14, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 196:
              this.onParamChanged(15, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 197:
              this.onParamChanged(16, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 198:
              this.onParamChanged(17, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 199:
              this.onParamChanged(18, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 200:
              this.onParamChanged(19, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 201:
              this.onParamChanged(20, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 202:
              this.onParamChanged(21, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 203:
              this.onParamChanged(22, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 204:
              this.onParamChanged(23, 2, RemoteCommands.globalValue(ri, value));
              break;

            // Cases 205 to 216 call handleKeyParam(ri − 205, 2, ...) for indices 0 to 11, matching
            // parameter case 112.
            case 205:
              this.handleKeyParam(0, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 206:
              this.handleKeyParam(1, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 207:
              this.handleKeyParam(2, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 208:
              this.handleKeyParam(3, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 209:
              this.handleKeyParam(4, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 210:
              this.handleKeyParam(5, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 211:
              this.handleKeyParam(6, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 212:
              this.handleKeyParam(7, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 213:
              this.handleKeyParam(8, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 214:
              this.handleKeyParam(9, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 215:
              this.handleKeyParam(10, 2, RemoteCommands.globalValue(ri, value));
              break;
            case 216:
              this.handleKeyParam(11, 2, RemoteCommands.globalValue(ri, value));
              break;

          }

        }
        // Runs once per event whenever bit 0 of the flags is set. It runs after all three passes,
        // whether or not any slot or the global entry matched. The forwarding path above returns
        // before reaching it, and none of this runs while the fine grid is inactive.
        this.triggerDecayTimer();
      }
    }

  }

}
