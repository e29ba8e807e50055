/*
 * Maps each screen, dialog, list row, popup and menu of the app to its Android layout resource id,
 * taken from the generated R.layout class. Every field is a distinct resource, so no two fields
 * share an id. The fields are static but not final, so each is read at run time when used and
 * cannot serve as a switch case label.
 */
package unnamed;

/** Layout ids of the app's screens; they also key the screens. */
public abstract class LayoutIds {
    /**
     * The screen layouts run from here to twelfthExtraScreen, with thirteenthExtraScreen further
     * down. Each is its own layout file, so their ids differ and can key screens without
     * collisions.
     */
    public static int drumMachine = R.layout.screen_drum_machine;
    public static int patternSelector = R.layout.screen_pattern_selector;
    public static int patternSettings = R.layout.screen_pattern_settings;
    public static int efxSettings = R.layout.screen_efx_settings;
    public static int masterSettings = R.layout.screen_master_settings;
    public static int mixer = R.layout.screen_mixer;
    public static int noteSequencer = R.layout.screen_note_sequencer;
    public static int trackSequencer = R.layout.screen_track_sequencer;
    public static int drumPads = R.layout.screen_drum_pads;
    public static int synthesizerMain = R.layout.screen_synthesizer_main;
    public static int polySequencer = R.layout.screen_poly_sequencer;
    public static int pianoRoll = R.layout.screen_piano_roll;
    public static int gprdMixer = R.layout.screen_gprd_mixer;
    public static int firstExtraScreen = R.layout.screen_first_extra_screen;
    public static int secondExtraScreen = R.layout.screen_second_extra_screen;
    public static int thirdExtraScreen = R.layout.screen_third_extra_screen;
    public static int fourthExtraScreen = R.layout.screen_fourth_extra_screen;
    public static int fifthExtraScreen = R.layout.screen_fifth_extra_screen;
    public static int sixthExtraScreen = R.layout.screen_sixth_extra_screen;
    public static int seventhExtraScreen = R.layout.screen_seventh_extra_screen;
    public static int eighthExtraScreen = R.layout.screen_eighth_extra_screen;
    public static int ninthExtraScreen = R.layout.screen_ninth_extra_screen;
    public static int tenthExtraScreen = R.layout.screen_tenth_extra_screen;
    public static int eleventhExtraScreen = R.layout.screen_eleventh_extra_screen;
    public static int twelfthExtraScreen = R.layout.screen_twelfth_extra_screen;
    /**
     * The editor dialog layouts start here. The group mixes whole dialogs with the row layouts
     * that their lists inflate, such as list_item_checked and listItemTwoLine.
     */
    public static int applyDialog = R.layout.editor_apply_dialog;
    public static int soundSetPartsDialog = R.layout.editor_sound_set_parts;
    public static int list_item_checked = R.layout.editor_list_item_checked;
    public static int dialog_copy_track = R.layout.editor_copy_track;
    /**
     * This screen sits among the editor layouts rather than with the other extra screens. Its
     * place has no effect, since each field is set on its own.
     */
    public static int thirteenthExtraScreen = R.layout.screen_thirteenth_extra_screen;
    /**
     * There is one file browser layout for each selection mode, single and multi, plus the save
     * variant.
     */
    public static int fileBrowserSingle = R.layout.file_browser_single;
    public static int fileBrowserMulti = R.layout.file_browser_multi;
    public static int fileBrowserSave = R.layout.file_browser_save;
    /**
     * These are the row layouts of the file browser lists, each in a normal and a small size for
     * the single and multi modes.
     */
    public static int fileItemSingle = R.layout.file_item_single;
    public static int fileItemSingleSmall = R.layout.file_item_single_small;
    public static int fileItemMulti = R.layout.file_item_multi;
    public static int fileItemMultiSmall = R.layout.file_item_multi_small;
    public static int dialogTitle = R.layout.dialog_title;
    public static int newFolderDialog = R.layout.new_folder_dialog;
    public static int valueEditDialog = R.layout.editor_value_dialog;
    public static int tabDialog = R.layout.editor_tab_dialog;
    public static int buttonGridDialog = R.layout.editor_button_grid;
    public static int exportChoice = R.layout.editor_export_choice;
    public static int actionsDialog = R.layout.editor_actions_dialog;
    public static int exportOptions = R.layout.editor_export_options;
    public static int customTitle = R.layout.editor_custom_title;
    public static int importOptions = R.layout.editor_import_options;
    public static int tabbedDialog = R.layout.editor_tabbed_dialog;
    public static int optionsDialog = R.layout.editor_options_dialog;
    public static int nameDialog = R.layout.editor_name_dialog;
    public static int soundSetContentsDialog = R.layout.editor_sound_set_contents;
    public static int listItemTwoLine = R.layout.editor_list_item_two_line;
    public static int dialogTabbed = R.layout.editor_sample_tabs;
    // The pad dialog and the parameter menu.
    public static int pattern_parameter_dialog = R.layout.pattern_parameter_dialog;
    /**
     * Several fields here keep the layout file's own snake_case name, so the field and the
     * resource read alike.
     */
    public static int rename_sample = R.layout.rename_sample;
    public static int row_action = R.layout.row_action;
    public static int checkable_list_item = R.layout.checkable_list_item;
    public static int parameterMenu = R.layout.parameter_menu;
    public static int parameterListItem = R.layout.parameter_list_item;
    // MixerPage
    public static int i_mixer_step_row = R.layout.mixer_step_row;
    public static int modePopup = R.layout.mixer_mode_popup;
    // AbstractMixerScreen
    public static int layoutSix = R.layout.channel_page_six;
    public static int layoutTwelve = R.layout.channel_page_twelve;
    public static int layoutTwentyFour = R.layout.channel_page_twenty_four;
    /**
     * The field and its resource carry different names, info dialog and mode dialog.
     */
    public static int infoDialogLayout = R.layout.channel_page_mode_dialog;
    // PlayerScreen
    public static int modeMenu = R.layout.player_mode_menu;
    public static int settingsMenu = R.layout.settings_menu;
}
