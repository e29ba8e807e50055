/*
 * Abstract screen base that builds rootView once in its constructor, choosing the layout from
 * DisplayInfo. Without adaptive mode it inflates defaultLayout. In adaptive mode, a size under
 * 12.5 or a disabled row layout gives defaultLayout, or sideLayout with a side label strip in
 * front when the height is over 9.8 and row layout is enabled; a size of 12.5 or more with row
 * layout enabled gives rowLayout with a row label container appended, sized by width brackets.
 * Subclasses supply the two label layouts. The other methods attach, release and query
 * contentPage, and the static flags track whether the row-layout choice differs from the last
 * saved one.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilix.android.common.view.VerticalLabelBox;
import com.jalvilix.gstompercommon.BaseActivity;

public abstract class SectionPanel extends ScreenFactoryBase {
    /**
     * May be null; attachContent and releaseContent check for that, but handleBackPress
     * dereferences it directly.
     */
    public CancelListener contentPage;

    public View rowView = null;
    public View sideView = null;
    public View rootView;

    /**
     * rowLayoutEnabled is read in the constructor, so a change affects only panels built
     * afterwards.
     */
    public static boolean rowLayoutEnabled = true, rowLayoutSaved = true;
    public static int layoutVariant;

    public abstract int getRowLabelLayout();

    public abstract int getSideLabelLayout();

    public SectionPanel(final BaseActivity screen, final int defaultLayout, final int rowLayout, final int sideLayout, final int contentId) {
        super(screen);

        final View mainView;

        final LayoutInflater inflater = LayoutInflater.from(screen);

        if (DisplayInfo.adaptive) {
            final int screenWidthPixels = DisplayInfo.widthPx;
            final int screenPadding = DisplayInfo.marginPx;

            final float screenWidthInches = DisplayInfo.sizeDp;
            final float screenHeightInches = DisplayInfo.heightDp;

            int containerHeight = 0;
            int containerTopPadding = 0;

            float labelWeight = 14.0f;

            float inputLabelFontSizeMax = 16;

            if (screenWidthInches < 12.5f || !rowLayoutEnabled) {
                if (screenHeightInches > 9.8f && rowLayoutEnabled) {
                    // The side strip is twice the margin wide, e.g. a margin of 8 px gives a 16 px
                    // strip.
                    final int verticalPadding = screenPadding * 2;
                    final int displayMode = DisplayInfo.mode;

                    // The side label's layout weight comes from height brackets: at 17.6 or more
                    // it is 11 - ((h - 15) / 2.6) * 0.65, so 17.6 gives 10.35 and 20.2 gives 9.7,
                    // with a floor of 2; from 15 it is 11, from 12.4 it is 13.5, and below that
                    // 16.
                    if (screenHeightInches >= 17.6f) {
                        inputLabelFontSizeMax = 11f - (((screenHeightInches - 15f) / 2.6f) * 0.65f);
                        if (inputLabelFontSizeMax < 2) {
                            inputLabelFontSizeMax = 2f;
                        }
                    } else if (screenHeightInches >= 15) {
                        inputLabelFontSizeMax = 11f;
                    } else if (screenHeightInches >= 12.4) {
                        inputLabelFontSizeMax = 13.5f;
                    }

                    mainView = inflater.inflate(sideLayout, null);
                    // The top and bottom padding are both set to DisplayInfo.widthPx.
                    mainView.setPadding(0, screenWidthPixels, 0, screenWidthPixels);

                    final int sideLabelLayout = getSideLabelLayout();

                    final View contentContainer = mainView.findViewById(contentId);

                    final LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams)contentContainer.getLayoutParams();

                    // Weight 1 with width 0 makes the content take the width left beside the side
                    // strip.
                    contentLayoutParams.weight = 1.0f;
                    contentLayoutParams.width = 0;

                    final LinearLayout sideContainer = (LinearLayout)inflater.inflate(sideLabelLayout, null);
                    sideContainer.setLayoutParams(new ViewGroup.LayoutParams(verticalPadding, ViewGroup.LayoutParams.MATCH_PARENT));

                    final VerticalLabelBox nameLabel = (VerticalLabelBox)sideContainer.findViewById(ResourceIds.sideLabel);

                    ViewUtils.applyLabelStyle(nameLabel);

                    // If the label's params are not LinearLayout params, the exception is
                    // swallowed and the label keeps its inflated weight.
                    try {
                        final LinearLayout.LayoutParams labelLayoutParams = (LinearLayout.LayoutParams)nameLabel.getLayoutParams();

                        labelLayoutParams.weight = inputLabelFontSizeMax;

                        nameLabel.setLayoutParams(labelLayoutParams);
                    } catch (final Exception ignored) {
                    }

                    ((ViewGroup)mainView).addView(sideContainer, 0);

                    // The strip was inserted at index 0, so it sits before the content.
                    sideView = sideContainer;
                } else {
                    mainView = inflater.inflate(defaultLayout, null);
                    mainView.setPadding(screenPadding, screenWidthPixels, screenPadding, screenWidthPixels);
                }
            } else {
                // The brackets set the container from widthPx w: at 24 or more, height w/3 + w,
                // top w*2/3 and weight 14 + ((s - 12.5) / 1.75) * 8, which is about 66.6 at s =
                // 24; at 16, top w/2, height 1.5w and weight 30; at 14.25, height 1.75w, top w/4
                // and weight 22; otherwise height w*15/16 + w, top w/16 and weight 14. Integer
                // division applies, e.g. w = 160 at 16 gives top 80 and height 240.
                if (screenWidthInches >= 24) {
                    containerHeight = screenWidthPixels / 3 + screenWidthPixels;
                    containerTopPadding = screenWidthPixels * 2 / 3;

                    labelWeight = 14.0f + (((screenWidthInches - 12.5f) / 1.75f) * 8.0f);
                } else if (screenWidthInches >= 16) {
                    containerTopPadding = (screenWidthPixels / 2);
                    labelWeight = 30.0f;
                    containerHeight = (screenWidthPixels + containerTopPadding);
                } else if (screenWidthInches >= 14.25f) {
                    containerHeight = screenWidthPixels * 3 / 4 + screenWidthPixels;
                    containerTopPadding = (screenWidthPixels / 4);

                    labelWeight = 22.0f;
                } else {
                    containerHeight = screenWidthPixels * 15 / 16 + screenWidthPixels;
                    containerTopPadding = (screenWidthPixels / 16);
                }

                final int displayMode = DisplayInfo.mode;

                mainView = inflater.inflate(rowLayout, null);
                mainView.setPadding(screenPadding, containerTopPadding, screenPadding, 0);

                final LinearLayout rowContainer = (LinearLayout)inflater.inflate(getRowLabelLayout(), null);

                rowContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight));

                final View rowNameLabel = rowContainer.findViewById(ResourceIds.rowLabel);

                try {
                    final LinearLayout.LayoutParams labelLayoutParams = (LinearLayout.LayoutParams)rowNameLabel.getLayoutParams();

                    labelLayoutParams.weight = labelWeight;

                    rowNameLabel.setLayoutParams(labelLayoutParams);
                } catch (final Exception ignored) {
                }

                final View contentContainer = mainView.findViewById(contentId);

                final LinearLayout.LayoutParams panelParameterLp = (LinearLayout.LayoutParams)contentContainer.getLayoutParams();

                // Weight 1 with height 0 lets the content fill the height above the appended row
                // container.
                panelParameterLp.weight = 1.0f;
                panelParameterLp.height = 0;

                ViewUtils.applyStyle(rowContainer.findViewById(ResourceIds.rowHeader));

                ((ViewGroup)mainView).addView(rowContainer);

                rowView = rowContainer;
            }

            // Only adaptive layouts get the black background.
            mainView.setBackgroundColor(Color.BLACK);
        } else {
            mainView = inflater.inflate(defaultLayout, null);
        }

        rootView = mainView;
    }

    public void attachContent(final ViewGroup step, final ViewGroup xRoot) {
        if (contentPage != null) {
            // The page's activity field is set to the inherited gestureTracker before its view is
            // added to step and it is attached to xRoot.
            contentPage.activity = gestureTracker;
            step.addView(contentPage.view);
            contentPage.attach(xRoot);
        }
    }

    public void dispose() {
        releaseContent();
    }

    /**
     * The page is cancelled before it is closed and then dropped, so a second call does nothing.
     */
    public void releaseContent() {
        if (contentPage != null) {
            contentPage.cancel();
            contentPage.close();
            contentPage = null;
        }

    }

    /**
     * Returns true when an active page was dismissed, so the caller can take the back press as
     * handled.
     */
    public boolean handleBackPress() {
        if (contentPage.isActive()) {
            contentPage.dismiss();
            return true;
        }
        return false;
    }

    public static boolean isRowLayoutChanged() {
        return rowLayoutEnabled != rowLayoutSaved;
    }

    /**
     * Setting both flags leaves isRowLayoutChanged false; assigning rowLayoutEnabled directly
     * leaves the change pending until saveRowLayoutState.
     */
    public static void setRowLayoutEnabled(final boolean rowLayoutActive) {
        rowLayoutEnabled = rowLayoutActive;
        rowLayoutSaved = rowLayoutEnabled;
    }


    public static void saveRowLayoutState() {
        rowLayoutSaved = rowLayoutEnabled;
    }
}
