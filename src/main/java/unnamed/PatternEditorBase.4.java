package unnamed;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.jalvilix.gstompercommon.AbsDocumentProvider;

import java.lang.ref.WeakReference;

/**
 * Base for pattern editor screens; value dialogs, pattern loading and document sharing.
 */
public abstract class PatternEditorBase extends BaseActivity2 {
	
	public void showValueDialog(final int id) {
		final Resources res = getResources();
		View view = LayoutInflater.from(context).inflate(LayoutIds.valueEditDialog, null);
		ViewUtils.styleDialog(view.findViewById(ResourceIds.dialogRoot));
		PreferenceManager.load(context);
		final TextView label = (TextView) view.findViewById(ResourceIds.valueLabel);
		final ParamAccessor accessor;
		if (id == 27) {
			accessor = new ParamAccessor() {
				@Override
				public int compareValues(int value, int max) {
					// Each half of the bar is scaled separately, so 125..1000 and 1000..8000 each
					// take half. With max 2000: 8000 gives 2000, 125 gives 0, 4500 gives 1000 +
					// 1000 * 3500 / 7000 = 1500.
					int i = max / 2;
					int j = i;
					if (value > 1000) {
						j = i + (int) ((float) i * (value - 1000) / (getMaxValue() - 1000) + 0.5F);
					} else if (value < 1000) {
						j = i - (int) ((float) i * (1000 - value) / (1000 - getMinValue()) + 0.5F);
					}
					return j;
				}

				@Override
				public String formatValue(int value) {
					float f1 = value / 10.0F;
					float f2 = f1 / 100.0F;
					// Reciprocal of value / 1000, times 100, rounded to one decimal: value 2000
					// shows "200.0" and "50.0", value 1000 shows "100.0" twice.
					float f4 = (int) (1.0F / f2 * 100.0F * 10.0F + 0.5F) / 10.0F;
					Resources resources = res;
					int i = StringIds.valueWithInverseFormat;
					Object[] args = new Object[2];
					args[0] = String.valueOf(f1);
					args[1] = String.valueOf(f4);
					String text = resources.getString(i, args);
					return text;
				}

				@Override
				public int getMaxValue() {
					return 8000;
				}

				@Override
				public int getMinValue() {
					return 125;
				}

				@Override
				public int getValue() {
					return WaveformEditor.frameIntervalMs;
				}

				@Override
				public void onFirstChange(int progress, int max) {
					// Integer maths truncates, so some values cannot be reached by dragging:
					// progress 500 gives 1000 - 875 * 500 / 1000 = 563. The +/- buttons reach the
					// rest.
					int i = max / 2;
					if (progress > i)
						onSelect(1000 + (progress - i) * (getMaxValue() - 1000) / i);
					else if (progress < i) {
						onSelect(1000 - (1000 - getMinValue()) * (i - progress) / i);
					} else {
						onSelect(1000);
					}
				}

				@Override
				public void onSelect(int value) {
					WaveformEditor.frameIntervalMs = value;
					label.setText(formatValue(value));
				}
			};
		} else if (id == 26) {
			accessor = new ParamAccessor() {
				@Override
				public int compareValues(int value, int max) {
					int i = max / 2;
					int j = i;
					if (value > 1000) {
						j = i + (int) ((float) i * (value - 1000) / (getMaxValue() - 1000) + 0.5F);
					} else if (value < 1000) {
						j = i - (int) ((float) i * (1000 - value) / (1000 - getMinValue()) + 0.5F);
					}
					return j;
				}

				@Override
				public String formatValue(int value) {
					float f1 = value / 10.0F;
					float f2 = MathUtil.ratioToSemitones(value / 1000.0F);
					// Rounds half away from zero to one decimal, so the sign survives rounding.
					float f3 = (int) (f2 * 10.0F + (f2 < 0.0F ? -0.5F : 0.5F)) / 10.0F;
					Resources resources = res;
					int i = StringIds.valueWithSignedFormat;
					Object[] args = new Object[2];
					args[0] = String.valueOf(f1);
					if (f3 < 0.0F) {
						args[1] = String.valueOf(f3);
					} else {
						// Zero and positive values get an explicit "+" so both signs line up in
						// the label.
						args[1] = "+" + String.valueOf(f3);
					}
					String text = resources.getString(i, args);
					return text;
				}

				@Override
				public int getMaxValue() {
					return 8000;
				}

				@Override
				public int getMinValue() {
					return 125;
				}

				@Override
				public int getValue() {
					return WaveformEditor.lengthMs;
				}

				@Override
				public void onFirstChange(int progress, int max) {
					int i = max / 2;
					if (progress > i)
						onSelect(1000 + (progress - i) * (getMaxValue() - 1000) / i);
					else if (progress < i) {
						onSelect(1000 - (1000 - getMinValue()) * (i - progress) / i);
					} else {
						onSelect(1000);
					}
				}

				@Override
				public void onSelect(int value) {
					WaveformEditor.lengthMs = value;
					label.setText(formatValue(value));
				}
			};
		} else
			return;
		// Label and bar start from the stored value, not from a default.
		int i = accessor.getValue();
		label.setText(accessor.formatValue(i));
		final SeekBar bar = (SeekBar) view.findViewById(ResourceIds.valueSeekBar);
		// Bar range 0..2000 matches the 2000 passed to compareValues and onFirstChange everywhere
		// below.
		bar.setMax(2000);
		bar.setProgress(accessor.compareValues(i, 2000));
		bar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The buttons call setProgress themselves. Without this check, that call would
				// come back through onFirstChange and replace the exact clamped value with a
				// quantised one.
				if (fromUser)
					accessor.onFirstChange(progress, 2000);
			}
		});
		view.findViewById(ResourceIds.minus10Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = -10 + accessor.getValue(); 
				// Steps are clamped to the accessor range; a step past the limit lands on the
				// limit.
				if (i < accessor.getMinValue())
					i = accessor.getMinValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		view.findViewById(ResourceIds.minus1Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = -1 + accessor.getValue();
				if (i < accessor.getMinValue())
					i = accessor.getMinValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		view.findViewById(ResourceIds.plus1Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = 1 + accessor.getValue(); 
				if (i > accessor.getMaxValue())
					i = accessor.getMaxValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		view.findViewById(ResourceIds.plus10Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = 10 + accessor.getValue();
				if (i > accessor.getMaxValue())
					i = accessor.getMaxValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		new DialogBuilder(context).setView(view).setPositiveButton(res.getString(StringIds.apply), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				float f;
				// Only ids 26 and 27 reach runEditOperation, each with its own derived quantity.
				if (id == 26) {
					f = WaveformEditor.getLengthSeconds();
				} else {
					if (id != 27) {
						return;
					}
					f = WaveformEditor.getFrameRate();
				}
				runEditOperation(id, f);
			}
		}).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show().show();
	}
	
	public void loadPattern(String path, int category, int category2, boolean showDialog, Callback callback) {
		mixerScreen.refreshOnResume();
		// Track settings open only on the direct path; the dialog path continues in
		// showSoundSetDialog.
		if (!showDialog)
			openTrackSettings(category2);
		System.gc();
		final Handler actionHandler = new ActivityHandler(this);
		Dispatcher.execute(new Runnable() {
			@Override
			public void run() {
				
				// Only one load runs at a time. Returning here skips the finally block, so
				// releaseLoad runs only when the load was acquired.
				if (!tryAcquireLoad())
					return;
				
				try {
					ProgressListener listener = new ProgressListener() {
						@Override
						public void onStarted() {
							mixerScreen.setProgressStage(1);
						}
						
						@Override
						public void onProgress(int progress) {
							mixerScreen.setProgress(progress);
						}			
					};
					
					boolean detailed;
					// category 0 and 2 honour showDialog; category 1 always applies directly.
					if (category == 0) {
						ParameterBank bank = loadTrackFromPath(path, listener);
						if (showDialog) {
							PatternOptions options = new PatternOptions();
							options.applyPatterns = true;
							options.applySounds = true;
							options.applyEffects = true;
							options.applyMixer = true;
							options.applyTempo = true;
							options.applySwing = true;
							options.applyScale = true;
							options.applyAutomation = true;
							options.applySettings = true;
							// The dialog must be shown on the UI thread, so the bank is posted
							// through the handler instead of being applied here.
							bank.owner = options;
							bank.author = null;
							bank.applyModeToBuses = null;
							Message message = new Message();
							message.obj = bank;
							message.arg1 = category2;
							actionHandler.sendMessage(message);
						} else {
							sequencer.prepareForLoad();
							// A running, unlocked sequencer is stopped before applying. A locked
							// one keeps running. A stopped one has its state reset.
							if ((sequencer.locked) || (!sequencer.running)) {
								if (!sequencer.running)
									sequencer.resetState();
							} else
								sequencer.setRunning(false);
							sequencer.applyPattern(bank, category2);
							if (callback != null)
								callback.onLoaded();
							sequencer.refreshPatterns();
							sequencer.refreshTracks();
							sequencer.refreshControls();
						}
					} else if (category == 1) {
						ParameterBank bank = loadTrackFromPath(path, listener);
						sequencer.prepareForLoad();
						if ((sequencer.locked) || (!sequencer.running)) {
							if (!sequencer.running)
								sequencer.resetState();
						} else
							sequencer.setRunning(false);
						bank.initAllAux();
						sequencer.applyPattern(bank, category2);
						if (callback != null)
							callback.onLoaded();
						detailed = ConfigCheck.isDetailedRefresh();
						if (!detailed) {
							sequencer.refreshAll();
						} else {
							sequencer.refreshPatterns();	
							sequencer.refreshTracks();
							sequencer.refreshControls();
						}
					} else if (category == 2) {
						ParameterBank bank = loadTrackFromPath(path, listener);
						if (showDialog) {
							PatternOptions options = new PatternOptions();
							options.applyPatterns = true;
							options.applySounds = true;
							options.applyEffects = true;
							options.applyMixer = true;
							// Unlike category 0, tempo, swing and scale are left unchanged.
							options.applyTempo = false;
							options.applySwing = false;
							options.applyScale = false;
							options.applyAutomation = true;
							options.applySettings = true;
							bank.owner = options;
							bank.author = null;
							bank.applyModeToBuses = null;
							Message message = new Message();
							message.obj = bank;
							message.arg1 = category2;
							actionHandler.sendMessage(message);
						} else {
							sequencer.prepareForLoad();
							if ((sequencer.locked) || (!sequencer.running)) {
								if (!sequencer.running)
									sequencer.resetState();
							} else
								sequencer.setRunning(false);
							bank.initFirstAux();
							sequencer.applyPattern(bank, category2);
							if (callback != null)
								callback.onLoaded();
							detailed = ConfigCheck.isDetailedRefresh();
							if (!detailed){
								sequencer.refreshAll();
							} else {
								sequencer.refreshPatterns();
								sequencer.refreshTracks();
								sequencer.refreshControls();
							}
						}
					}
					System.gc();
				} catch (RuntimeException exception) {
					showError("Unable to load Pattern '" + path + "'!", exception);
				} finally {
					mixerScreen.finishLoading();
					releaseLoad();
				}
			}
		});
	}
	
	public void shareFile() {
		try {
			// The document authority is the package name plus ".docs".
			Uri uri = DocumentsContract.buildDocumentUri(context.getPackageName() + ".docs", AbsDocumentProvider.getDocumentId(StorageDirs.getDocumentsDir().getAbsolutePath()));
			Intent intent = IntentFactory.create("android.intent.action.VIEW");
			intent.setDataAndType(uri, null);
			// Set before startActivity so the flag is already up when this activity pauses.
			ViewUtils.externalActivityStarted = true;
			startActivity(IntentFactory.createChooser(intent, null));
		} catch (Exception e) {
		}
	}
	
	public void openPattern(String path) {
		loadPatternSet(path, null);
	}
	
	public abstract void onValueChanged(int value, int change, boolean star);
	
	public abstract void refreshView();
}
