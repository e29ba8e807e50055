package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.ReleasableView;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * Screen controller that wires channel buttons, per-row effect controls and the control panel to
 * the sequencer state it inherits. Listeners read fields such as defaultLength2, channelFlip and
 * the current grid when they fire, not when they are bound.
 */
public class SequencerScreen extends Sequencer
         implements StepListener, LevelListener, MessageHandler
    {
		public Marker redrawTimer;
		public int phase;
		public Runnable pendingUpdate;
		public MeterConfig filterBank, clipListener, ampEnvelope, automationListener;

		public boolean autoSelect=true;
		public int defaultLength2 = 4;

		public boolean autoInit, multiMute, fxEnabled, stickyMode;
		public int channel, bankMode, bankModeB, baseOffset2, bankIndex2, dragOffset;
		public int groupIndex;

		public ControlPanel controlPanel;
		public Channel[] channelButtons;
		public ChannelRow[] auxSliderRowsB;
		public KnobControl[] controlGroups;
		public StripView[] pendingViews;
		public boolean[] channelFlip, channelChecked;

		//-------------------------------------------
		public void bindChannelButtons(final Channel[] channels, final Handler handler, final Handler handlerB) {
			final int N=channels.length;
			for (int i=0; i<N; i++) {
				// Absolute track index of this button within its group. For example, N=4,
				// groupIndex=2, i=1 gives 9. It is computed once here, so these listeners keep
				// this index even if groupIndex changes later.
				final int index=groupIndex*N+i;
				final Channel chan=channels[i];

				chan.mainButton.setOnClickListener(new View.OnClickListener() {
					// Each button's click listener owns its own ClickTracker, so click state is
					// never shared between buttons.
					public final ClickTracker helper=new ClickTracker();
					@Override
					public void onClick(View v) {
						handleTrackClick(index, defaultLength2, handlerB, helper, v);
					}
				});

				((ReleasableView)chan.mainButton).setOnReleaseListener
				(new ReleasableView.OnReleaseListener()
				{
					@Override
					public void onRelease(View v) {
						handleTrackCommand(index, defaultLength2);
					}
				});

				chan.mainButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return dispatchTrackAction(index, defaultLength2, handler, handlerB);
					}
				});

				chan.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chan.toggleMenu();
					}
				});
			}
			// Stored only after every listener is bound, so the refresh below sees the new array.
			channelButtons=channels;
			refreshChannelButtons();
			refreshSliders();
		}

		//-------------------------------------------
		public void persistState() {
			// Sends the clamped tempo, not the raw one, to LinkSession.
			LinkSession.updateTempo(getClampedTempo());
		}

		//-------------------------------------------
		@Override
		public void setPlaying2(boolean bFlag, boolean sync) {
			super.setPlaying2(bFlag, sync);
		}

		//-------------------------------------------
		public void applyEnable(boolean enabled, int externalID) {
			applyEnabledState(enabled);
			// -1 means no external target, so nothing is sent. Otherwise enabled goes out as 1 and
			// disabled as 0.
			if (externalID!=-1) {
				sendMidiMessage(externalID, (byte)(enabled?1:0),-1,-1, false);
			}
			refreshDisplay();
		}

		//-------------------------------------------
		public void stepPage() {
			selectPattern(bankIndex2+1, true);
			updateMixers();
		}

		//-------------------------------------------
		public void refreshChannelButtons() {
			// This is null until bindChannelButtons has run, and then it does nothing.
			if (channelButtons!=null) {
				// A RuntimeException, such as an index past setTrackData, stops the refresh
				// partway and is discarded.
				try {
					final ParameterBank data=this.parameterBank;
					int N=channelButtons.length;
					int idx;
					for (int i=0; i<N; i++) {
						idx=groupIndex*N+i;
						final Channel chan=channelButtons[i];
						final ChannelBuffer chanData=data.setTrackData[idx];
						boolean contrib=chanData.contrib;
						boolean gateBit=chanData.gate;
						boolean played=idx==currentSlot;
						// True only while defaultLength2 is 4 or 5. The field starts at 4, so this
						// starts true.
						boolean switched=defaultLength2==4||defaultLength2==5;
						chan.setStates(contrib, gateBit, played, switched);
						chan.setOpen(data.isOpen(chanData));
					}
				} catch (RuntimeException ex) {}
			}
		}

		//-------------------------------------------
		public void selectSlot(int i) {
			if (controlGroups!=null) {
				try {
					final ParameterBank data=this.parameterBank;
					if (i>=0&&i<12&&i>=0&&i<AppFlags.trackCount) {
						final KnobControl ctl=controlGroups[i];
						boolean on=data.auxTracks[i].active;
						throw null; // raises a NullPointerException that the catch below swallows
					}
				} catch (RuntimeException ex) {}
			}
		}

		//-------------------------------------------
		public void bindChannelControls(final ChannelRow[] rows, final ControlPanel panel) {
			// channelFlip, channelChecked and each Keys id array must have at least rows.length
			// entries, because every listener indexes them by rowIndex.
			final int N=rows.length;
			for (int i=0; i<N; i++) {
				final int rowIndex=i;
				final ChannelRow row=rows[i];

				// The checked-change listener mirrors every state change, including ones made in
				// code. The click listener below reacts only to taps.
				row.mixToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.mixChecked=isChecked;
					}
				});
				row.mixToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean check=((CompoundButton)v).isChecked();
						channelChecked[rowIndex]=check;
						row.setMixSelected(check);
						refreshPatternRows();
					}
				});

				final XyPad xyPad=row.xyPad;
				// With a range of 100, coordinates stay within 0..100, so the byte casts below
				// never wrap.
				xyPad.setRange(100, 100);
				xyPad.setOnXyPadChangeListener(new XyPadListener() {
					@Override
					public void onPositionChanged(XyPad sender, int x, int y, boolean fromUser) {
						// Only moves made by the user write parameters, so updating the pad from
						// code does not write them back.
						if (fromUser) {
							boolean bFlip=channelFlip[rowIndex];
							final Note track=getCurrentGrid().tracks[rowIndex];
							ChannelParams chan=track.params;
							float prevBoost=chan.levels.boost;
							int state=0;
							// The alternate tab writes parameter slots 3 and 4 with the alt ids.
							// The primary tab writes slots 0 and 1.
							applyPatchValue(track, bFlip?3:state, (byte)y, false, bFlip?Keys.altYParamIds[rowIndex]:Keys.yParamIds[rowIndex]);
							applyPatchValue(track, bFlip?4:1, (byte)x, false, bFlip?Keys.altXParamIds[rowIndex]:Keys.xParamIds[rowIndex]);
							// The boost hook runs only when parameters 2 and 0 are both 1 and the
							// write actually changed boost.
							if (chan.getParam(2)==1 && chan.getParam(0)==1) {
								float newBoost=chan.levels.boost;
								if (prevBoost!=newBoost) {
									afterXyBoostChange(SequencerScreen.this, track);
								}
							}

							com.jalvilix.audio.efx.Effect fx2=chan.getEffect();

							String zT=null, zB=null;
							if (fx2!=null) {
								if (bFlip) {
									// A missing alternate label leaves that side of the pad
									// unlabelled.
									zT=(fx2.altYLabel==null)?null:(fx2.altYLabel+":"+fx2.formatAltY((byte)y));
									zB=(fx2.altXLabel==null)?null:(fx2.altXLabel+":"+fx2.formatAltX((byte)x));
								} else {
									zT=fx2.yLabel+":"+fx2.formatY((byte)y);
									zB=fx2.xLabel+":"+fx2.formatX((byte)x);
								}
								// The x label comes first, then the y label.
								xyPad.setLabels(zB, zT);
							}
						}
					}
				});

				final VerticalSeekBar fader1=row.fader1;
				fader1.setMax(100);
				fader1.setOnSeekBarChangeListener(new SeekListener() {
					@Override
					public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							boolean bFlip=channelFlip[rowIndex];
							final Note track=getCurrentGrid().tracks[rowIndex];
							ChannelParams chan=track.params;
							float prevBoost=chan.levels.boost;
							applyPatchValue(track, bFlip?3:0, (byte)progress, false, bFlip?Keys.altYParamIds[rowIndex]:Keys.yParamIds[rowIndex]);
							if (chan.getParam(2)==1 && chan.getParam(0)==1) {
								float newBoost=chan.levels.boost;
								if (prevBoost!=newBoost) {
									afterFader1BoostChange(SequencerScreen.this, track);
								}
							}
							com.jalvilix.audio.efx.Effect fx2=chan.getEffect();
							if (fx2!=null) {
								String z=bFlip?fx2.formatAltY((byte)progress):fx2.formatY((byte)progress);
								fader1.showValue(z);
							}
						}
					}
				});

				row.fader1Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int progress=fader1.getProgress();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().tracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltY(progress):fx2.formatY(progress);
							fader1.showValue(z);
						}
					}
				});
				row.fader1Button.setOnLongClickListener(new View.OnLongClickListener() {
					// resets the fader to its middle position
					@Override
					public boolean onLongClick(View v) {
						// Half of max, which is 50 for the max of 100 set above.
						int progress=fader1.getMax()/2;
						// The listener is invoked directly with fromUser=true, so the reset goes
						// through the same parameter write and boost check as a drag.
						fader1.getOnSeekBarChangeListener().onProgressChanged(fader1, progress, true);
						refreshPatternRows();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().tracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltY(progress):fx2.formatY(progress);
							fader1.showValue(z);
						}
						return true;
					}
				});

				final VerticalSeekBar fader2=row.fader2;
				fader2.setMax(100);
				fader2.setOnSeekBarChangeListener(new SeekListener() {
					@Override
					public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							boolean bFlip=channelFlip[rowIndex];
							final Note track=getCurrentGrid().tracks[rowIndex];
							ChannelParams chan=track.params;
							float prevBoost=chan.levels.boost;
							applyPatchValue(track, bFlip?4:1, (byte)progress, false, bFlip?Keys.altXParamIds[rowIndex]:Keys.xParamIds[rowIndex]);
							if (chan.getParam(2)==1 && chan.getParam(0)==1) {
								float newBoost=chan.levels.boost;
								if (prevBoost!=newBoost) {
									afterFader2BoostChange(SequencerScreen.this, track);
								}
							}
							com.jalvilix.audio.efx.Effect fx2=chan.getEffect();
							if (fx2!=null) {
								String z=bFlip?fx2.formatAltX((byte)progress):fx2.formatX((byte)progress);
								fader2.showValue(z);
							}
						}
					}
				});
				row.fader2Button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int progress=fader2.getProgress();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().tracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltX(progress):fx2.formatX(progress);
							fader2.showValue(z);
						}
					}
				});
				row.fader2Button.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int progress=fader2.getMax()/2;
						fader2.getOnSeekBarChangeListener().onProgressChanged(fader2, progress, true);
						refreshPatternRows();
						boolean bFlip=channelFlip[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().tracks[rowIndex].params.getEffect();
						if (fx2!=null) {
							String z=bFlip?fx2.formatAltX(progress):fx2.formatX(progress);
							fader2.showValue(z);
						}
						return true;
					}
				});
				row.bypassToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.bypassOn=isChecked;
					}
				});

				row.bypassToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toggle changes visibly even when the effect is not bypassable, but
						// then no value is sent.
						int check=((CompoundButton)v).isChecked()?1:0;
						Note track=getCurrentGrid().tracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						if (fx2!=null&&fx2.bypassable) {
							sendPatchValue(track, 0, (byte)check, Keys.bypassParamIds[rowIndex]);
							// The follow-up runs only when bypass is switched on, never when it is
							// switched off.
							if (check!=0) afterBypassEnabled(SequencerScreen.this, track);
						}
					}
				});
				row.sidechainToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.sidechainOn=isChecked;
					}
				});
				row.sidechainToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int check=((CompoundButton)v).isChecked()?1:0;
						Note track=getCurrentGrid().tracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						if (fx2!=null&&fx2.sidechainable) {
							sendPatchValue(track, 1, (byte)check, Keys.sidechainParamIds[rowIndex]);
						}
					}
				});

				row.latchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.latchOn=isChecked;
					}
				});
				row.latchToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int check=((CompoundButton)v).isChecked()?1:0;
						Note track=getCurrentGrid().tracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						// Latch is sent only for effects in mode 2.
						if (fx2!=null&&fx2.mode==2) {
							sendPatchValue(track, 2, (byte)check, Keys.latchParamIds[rowIndex]);
						}
					}
				});

				row.optionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Note track=getCurrentGrid().tracks[rowIndex];
						ChannelParams chan=track.params;
						com.jalvilix.audio.efx.Effect fx2=chan.getEffect();
						if (fx2!=null&&fx2.mode!=0) {
							// The option value is truncated to a byte before it is sent and shown.
							int bitCur=chan.nextOption();
							byte nBitCur=(byte)bitCur;
							sendPatchValue(track, 3, nBitCur, Keys.optionParamIds[rowIndex]);
							row.showOption(nBitCur);
						}
					}
				});
				row.optionButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Note track=getCurrentGrid().tracks[rowIndex];
						com.jalvilix.audio.efx.Effect fx2=track.params.getEffect();
						if (fx2!=null&&fx2.mode!=0) {
							// toggle invert mode
							ChannelParams chan=track.params;
							int invIDPrev=chan.getParam(4);
							// 1 becomes 0, and any other stored value becomes 1.
							int invIDNext=(invIDPrev==1)?0:1;
							byte nInvert=(byte)(invIDNext);
							sendPatchValue(track, 4, nInvert, Keys.invertParamIds[rowIndex]);
							row.showInverted(invIDNext!=0);
							((CustomButton)v).showInfo("Invert: "+((invIDNext!=0)?"ON":"OFF"));
						}
						return true;
					}
				});

				row.primaryTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is set before refreshPatternRows so the rows read the newly
						// chosen tab.
						channelFlip[rowIndex]=false;
						row.selectTab(0);
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().tracks[rowIndex].params.getEffect();
						refreshPatternRows();
						if (fx2==null) {
							row.setTitles(null, null, null, null);
						} else {
							row.setTitles(fx2.yTitle, fx2.xTitle, fx2.altYTitle, fx2.altXTitle);
						}
						// The readouts are cleared because they still show values from the other
						// tab.
						fader1.clearValue(); fader2.clearValue(); xyPad.resetLabels();
					}
				});

				row.alternateTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						channelFlip[rowIndex]=true;
						row.selectTab(1);
						com.jalvilix.audio.efx.Effect fx2=getCurrentGrid().tracks[rowIndex].params.getEffect();
						refreshPatternRows();
						if (fx2==null) {
							row.setTitles(null, null, null, null);
						} else {
							// On the alternate tab the alt titles take the primary positions and
							// the primary titles move to the secondary ones.
							row.setTitles(fx2.altYTitle, fx2.altXTitle, fx2.yTitle, fx2.xTitle);
						}
						fader1.clearValue(); fader2.clearValue(); xyPad.resetLabels();
					}
				});

				row.positionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						row.positionOn=isChecked;
					}
				});
				row.positionToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						byte b=(byte)(((CompoundButton)v).isChecked()?1:0);
						applyPatchValue(getCurrentGrid().tracks[rowIndex], 2, b, true, Keys.positionParamIds[rowIndex]);
					}
				});

				// initial setup
				row.initTab(channelFlip[rowIndex]?1:0);
				row.setMixChecked(channelChecked[rowIndex]);
				row.setMixSelected(channelChecked[rowIndex]);
			}
			// Stored before the refreshes, which iterate the new rows.
			auxSliderRowsB=rows;
			refreshPatternRows();
			refreshRowControls();

			panel.repeatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int repeat=computeRepeat();
					sendPadEvent(0, (byte)repeat, true, 0);
					notifyLevel();
					sendValue();
				}
			});

			panel.fxToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.fxOn=isChecked;
				}
			});
			panel.fxToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bNowBypass=((CompoundButton)v).isChecked();
					applyFxToggle(bNowBypass);
				}
			});
			panel.fxToggle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					applyStickyMode(!stickyMode);
					((CustomToggleButton)v).showHint("Sticky Mode: "+(stickyMode?"ON":"OFF"));
					return true;
				}
			});

			panel.autoInitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.autoInitOn=isChecked;
					panel.showAutoInit(isChecked);
				}
			});
			panel.autoInitToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bPlay=((CompoundButton)v).isChecked();
					setTransportActive(bPlay);
				}
			});
			panel.autoInitToggle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					setAutoInitSteps(!Globals.autoInitSteps, v.getContext());
					((CustomToggleButton)v).showHint("Auto-Init Steps: "+(Globals.autoInitSteps?"ON":"OFF"));
					return true;
				}
			});

			panel.nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextPage();
				}
			});
			panel.nextButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					stepPage();
					return true;
				}
			});
			panel.prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prevPage();
				}
			});
			panel.prevButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					stepLayerBack();
					return true;
				}
			});

			panel.modeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int which=nextFlagStep();
					setPanelMode(which);
				}
			});
			panel.modeButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return handleMenuAction(channel);
				}
			});

			panel.muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.muteOn=isChecked;
				}
			});
			panel.muteToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bCheck=((CompoundButton)v).isChecked();
					// 99 is passed as the external ID, so a mute tap always sends the MIDI
					// message.
					applyEnable(bCheck, 99);
				}
			});
			panel.muteToggle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					toggleHints();
					((CustomToggleButton)v).showHint("Multi-Mute Cfg: "+(multiMute?"ON":"OFF"));
					return true;
				}
			});

			panel.layerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If wrapLayer returns the same mode, the menu is called with true. A real
					// change first drops pendingViews and sends message 0 to the panel handler,
					// but only if views were pending.
					int prevBankMode=bankMode;
					int nextBankMode=wrapLayer(prevBankMode);
					bankMode=nextBankMode;
					if (bankMode!=prevBankMode) {
						if (pendingViews!=null) {
							pendingViews=null;
							panel.handler.sendEmptyMessage(0);
						}
						handleActionMenu(bankMode, v.getContext(), false);
					} else {
						handleActionMenu(bankMode, v.getContext(), true);
					}
				}
			});

			panel.monoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					panel.monoOn=isChecked;
				}
			});
			panel.monoToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bFlag=((CompoundButton)v).isChecked();
					confirmMonoLock(bFlag, v.getContext());
				}
			});

			// initial setup
			panel.showMultiMute(multiMute);
			panel.setAutoInitChecked(autoInit);
			panel.showAutoInitSteps(Globals.autoInitSteps);
			panel.showFx(fxEnabled);
			panel.showStickyMode(stickyMode);
			setPadBankFlags(fxEnabled, stickyMode);

			panel.showAutoInit(autoInit);
			panel.showBankPosition(baseOffset2, bankIndex2);
			panel.showPanelOption(panelOption);

			// Assigned before refreshSequencerMode. Until this runs, setPanelMode updates only the
			// channel field.
			this.controlPanel=panel;
			refreshSequencerMode();
			sendValue();
		}

		//-------------------------------------------
		public void setPanelMode(int nextChannel) {
			// Same-value calls return early. The modeButton long-click is switched off only when
			// entering channel 4 and back on only when leaving it.
			int prev=channel;
			if (nextChannel!=prev) {
				this.channel=nextChannel;
				if (controlPanel!=null) {
					try {
						if (nextChannel==4&&prev!=4) {
							controlPanel.modeButton.setLongClickable(false);
						} else if (nextChannel!=4&&prev==4) {
							controlPanel.modeButton.setLongClickable(true);
						}
						// A RuntimeException from either refresh is discarded, and channel keeps
						// the new value.
						refreshSequencerMode();
						refreshPanAndLevels();
					} catch (RuntimeException ex) {}
				}
			}
		}
	}
