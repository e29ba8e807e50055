/*
 * Writes a standard MIDI file and returns the total bytes written: a header chunk with format,
 * track count and time division, then one track chunk per track. Each track is scanned twice, once
 * to sum delta-time and message sizes for the chunk length and once to write the same bytes, so
 * both passes must see the same events.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MidiFileWriter  extends MidiWriterBase
{
  public int writeFile(MidiData data, int fileType, OutputStream out) throws IOException
  {
    VarLengthOutputStream os = new VarLengthOutputStream(out);
    MidiTrack[] tracks = data.getTracks();
    // "MThd" chunk with a 6 byte header
    os.writeInt(1297377380);
    os.writeInt(6);

    os.writeShort(fileType);
    os.writeShort(tracks.length);

    float fps = data.getDivisionType();
    int resolution = data.getResolution();
    int division;
    // Division type 0 stores ticks per quarter note in 15 bits. SMPTE rates put minus the frame
    // rate in the high byte and ticks per frame in the low byte: 25 fps with resolution 40 gives
    // 40 - 6400 = -6360, written as 0xE728. Any other rate writes 0.
    if (fps == 0.0F)
      division = resolution & 0x7FFF;
    else if (fps == 24.0F)
      division = (resolution & 0xFF) - 6144;
    else if (fps == 25.0F)
      division = (resolution & 0xFF) - 6400;
    else if (fps == 29.97F)
      division = (resolution & 0xFF) - 7424;
    else if (fps == 30.0F)
      division = (resolution & 0xFF) - 7680;
    else
      division = 0;

    os.writeShort(division);

    // Header chunk size: 4-byte id, 4-byte length and 6 data bytes.
    int nbytes = 14;

    for (int i = 0; i < tracks.length; i++)
    {
      nbytes += writeTrack(tracks[i], os);
    }

    os.close();

    return nbytes;
  }

  public static int writeTrack(MidiTrack track, VarLengthOutputStream os) throws IOException
  {
    ((MidiTrack.Sorter) null).sort(track);

    int size = track.size();

    // "MTrk" chunk id
    os.writeInt(1297379947);
    int trackSize = 0;
    long tick = 0L;
    long lastTick = tick;

    TimedEvent event = null;
    for (int i = 0; i < size; i++)
    {
      event = track.get(i);
      tick = event.getTick();
      trackSize += VarLengthOutputStream.varLengthSize((int)(tick - lastTick));

      trackSize += event.getMessage().getLength();

      lastTick = tick;
    }

    // 47 is the end-of-track meta event type
    boolean noEndOfTrack = !(event != null) || !(event.getMessage() instanceof MetaEvent) || ((MetaEvent)event.getMessage()).getMetaType() != 47;

    // When the last event is not end-of-track, a delta of 0 and FF 2F 00 are added.
    if (noEndOfTrack)
    {
      trackSize += 4;
    }

    os.writeInt(trackSize);

    lastTick = 0L;
    for (int i = 0; i < size; i++)
    {
      TimedEvent event2 = track.get(i);
      tick = event2.getTick();
      os.writeVarLength((int)(tick - lastTick));
      os.write(event2.getMessage().getBytes(), 0, event2.getMessage().getLength());
      lastTick = tick;

    }

    if (noEndOfTrack)
    {
      os.writeVarLength(0);
      os.writeByte(255);
      os.writeByte(47);
      os.writeVarLength(0);
    }

    // The chunk is its 4-byte id, its 4-byte length and the data.
    return trackSize + 8;
  }

  public static class VarLengthOutputStream extends DataOutputStream
  {
    public VarLengthOutputStream(OutputStream out)
    {
      super(out);
    }

    public static int encodeVarLength(int value)
    {
      // Packs 7-bit groups so the first byte to write sits in the low byte: 200 becomes 0x4881,
      // written as 81 48. Four groups fit the int, so values up to 28 bits work.
      int buf = value & 0x7F;
      while ((value >>= 7) != 0) {
        buf <<= 8;
        buf |= value & 0x7F | 0x80;
      }

      return buf;
    }

    public static int varLengthSize(int value)
    {
      int length = 1;
      int buf = encodeVarLength(value);

      while ((buf & 0x80) != 0) {
        length++;
        buf = buf >>> 8;
      }

      return length;
    }

    public synchronized void writeVarLength(int value) throws IOException
    {
      int buf = encodeVarLength(value);
      while (true)
      {
        writeByte(buf & 0xFF);
        if ((buf & 0x80) == 0) {
          break;
        }
        buf = buf >>> 8;
      }
    }
  }
}
