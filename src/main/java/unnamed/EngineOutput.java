package unnamed;

/**
 * The engine's output layout as patterns see it (Engine.output): one Config per track (the drum
 * tracks first, then the synth tracks), the parameter groups of the buses, of the sends and of
 * the master. The init sets it up for the device's parameters and hands it the player.
 */
public class EngineOutput {
    public static final int BUS_COUNT = 3;
    public static final int AUX_COUNT = 2;

    public Config[] configs;
    public ParameterGroup[] busGroups;
    public ParameterGroup[] auxGroups;
    public ParameterGroup masterGroup;
    public InitParams params;
    public SequencerScreen player;

    /**
     * Takes the device's parameters and builds the groups of the buses, the sends and the
     * master. The tracks' configs follow the voices the sequencer registers on the mix bus.
     */
    public void setParams(InitParams params) {
        this.params = params;
        configs = new Config[AppFlags.trackCount + AppFlags.synthTrackCount];
        busGroups = groups(BUS_COUNT);
        auxGroups = groups(AUX_COUNT);
        masterGroup = new ParameterGroup();
    }

    static ParameterGroup[] groups(int count) {
        ParameterGroup[] groups = new ParameterGroup[count];
        for (int i = 0; i < count; i++) {
            groups[i] = new ParameterGroup();
        }
        return groups;
    }

    /**
     * The tracks an offline render plays (drum tracks first, then synth tracks); null while every
     * source plays. filtered tells that the render is of a selection (its files are named so).
     */
    public int[] indexes;
    public boolean filtered;

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    /** Whether the source of a track sounds in the render. */
    public boolean isRendered(int track) {
        if (indexes == null) {
            return true;
        }
        for (int index : indexes) {
            if (index == track) {
                return true;
            }
        }
        return false;
    }

    public void setPlayer(SequencerScreen player) {
        this.player = player;
    }

    /** The config of a track: its voice on the mix bus (drum tracks first) and its insert groups. */
    public Config getConfig(int track) {
        if (configs[track] == null) {
            configs[track] = new Config(AudioHost.bus.getSource(track), groups(GridBase.SLOT_COUNT));
        }
        return configs[track];
    }

    public int getBusCount() {
        return busGroups.length;
    }

    public ParameterGroup getBusGroup(int bus) {
        return busGroups[bus];
    }

    public int getAuxCount() {
        return auxGroups.length;
    }

    public ParameterGroup getAuxGroup(int send) {
        return auxGroups[send];
    }

    public ParameterGroup getMasterGroup() {
        return masterGroup;
    }
}
