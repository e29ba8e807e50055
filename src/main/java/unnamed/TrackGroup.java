/*
 * Groups one PanNode master with one ChannelNode per channel of Engine.output and passes each
 * engine callback on to them, the master first and then the channels in index order. The static
 * Display.paused flag gates the work: while it is set, processBlock bypasses the nodes instead of
 * processing them, and prepareAll, renderAll and updateAll do nothing. Gain reaches only the
 * channel nodes.
 */
package unnamed;

public class TrackGroup extends Node {

	/**
	 * The channel count is read once here. When channelStrip is given, it needs an entry for every
	 * output channel, indexed by channel.
	 */
	public TrackGroup(int frameRate, int sampleHz, ModifierArray panModifier, ModifierArray[] channelStrip, Sequence2 tick) {

		OutputLayout outChannel = Engine.output;
		masterUnit = new PanNode(frameRate, sampleHz, true, outChannel, tick);		
		masterUnit.modifiers = panModifier;

		int channelCount = outChannel.getChannelCount();
		channelUnits = new ChannelNode[channelCount];
		for (int i = 0; i < channelCount; i++) {
			ChannelParams p = outChannel.getChannel(i);
			ChannelNode unit = new ChannelNode(frameRate, sampleHz, 1, p, tick);

			if (channelStrip != null)
				unit.modifiers = channelStrip[i];

			channelUnits[i] = unit;
		}				
	}

	@Override
	public void processBlock(float gain, int framePos, int loopSize, boolean processingActuator) {
		// Gain is still written while paused, so the channels carry the current gain when
		// processing resumes.
		boolean unbound = Display.paused;

		if (unbound) {
			masterUnit.bypass();
			for (ChannelNode channel : channelUnits) {
				channel.params.gain = gain;
				channel.bypass();
			}
		} else {			
			masterUnit.process();

			// Automation runs only on actuator passes; each channel also receives its index.
			if (processingActuator) {
				masterUnit.automate(framePos, loopSize);
			}

			final int len = channelUnits.length;
			for (int i = 0; i < len; i++) {
				ChannelNode channel = channelUnits[i];
				channel.params.gain = gain;
				channel.process();

				if (processingActuator) {
					channel.automateChannel(framePos, loopSize, i);
				}
			}
		}
	}

	@Override
	public void resetAll() {
		masterUnit.reset();
		for (ChannelNode channel : channelUnits) channel.reset();
	}

	@Override
	public void seekAll(int channelIdx, int start, int end) {
		masterUnit.seek(channelIdx, start, end);
		for (ChannelNode channel : channelUnits) channel.seek(channelIdx, start, end);
	}

	@Override
	public void prepareAll() {
		if (!Display.paused) {
			masterUnit.prepare();
			for (ChannelNode channel : channelUnits) channel.prepareChannel();
		}
	}

	@Override
	public void stopAll()
	{}

	@Override
	public void renderAll(AudioBuffer buffer, int start, int end, boolean active, boolean unbound, int roundoff, int time) {
		// Nothing is rendered when the caller marks the block unbound or when the display is
		// paused.
		if (unbound || Display.paused)
			return;

		masterUnit.render(buffer, start, end, true);
		for (int i = 0, c = channelUnits.length; i < c; i++)
			channelUnits[i].renderChannel(buffer, start, end, true, i, false);
	}

	@Override
	public void updateAll(int roundoff, int shift) {
		if (!Display.paused) {
			masterUnit.update(roundoff, shift, bufferSize, latency);
			for (int i = 0, c = channelUnits.length; i < c; i++)
				channelUnits[i].updateChannel(roundoff, shift, bufferSize, latency, i);
		}
	}

	@Override
	public void finishAll()
	{}

	@Override
	public void setAllGain(float gain) {
		for (ChannelNode unit : channelUnits) unit.setGain(gain);
	}

	@Override
	public void updateAllState() {
		for (ChannelNode unit : channelUnits) unit.updateState();
	}

	@Override
	public void setAllLatency(int samples) {
		// The base class call comes first; then the master and every channel get the same sample
		// count.
		super.setAllLatency(samples);
		masterUnit.setLatency(samples);
		for (ChannelNode unit : channelUnits) unit.setLatency(samples);
	}

	@Override
	public void setAllEnabled(boolean val)
	{}

	@Override
	public void flushAll() {
		for (ChannelNode unit : channelUnits) unit.flush();		
	}

	@Override
	public void onNotify(int event)
	{}

	/**
	 * Built in the constructor and not reassigned by this class; channelUnits follows the channel
	 * order of Engine.output.
	 */
	public PanNode masterUnit;
	public ChannelNode[] channelUnits;
}
