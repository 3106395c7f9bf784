/*
 * Template frame settings held in private fields that have setters only. They cover section top
 * and bottom paddings, maximum grow amounts, article spacings, and Enabled/Disabled switches for
 * section grow and shrink, by orientation and device. Every float starts at 0 and every switch
 * starts Disabled. The sets are not complete: paddings exist only for portrait phone, portrait
 * tablet and landscape tablet, and shrink switches only for landscape phone and the two portrait
 * cases. The grow maximums and grow switches cover all four cases.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * How template pages lay out their sections and articles: paddings, and whether a section may grow
 * or shrink to fit, by orientation and device.
 */
public class PSConfigTemplateFrame {

    /**
     * A switch of the frame.
     */
    public enum Option {
        /**
         * Two values, so a switch is either on or off.
         */
        Enabled,
        Disabled
    }

    /**
     * Padding pairs exist for three cases; there are no landscape phone fields.
     */
    private float sectionTopPaddingPortraitTablet;
    private float sectionBottomPaddingPortraitTablet;
    private float sectionTopPaddingPortraitPhone;
    private float sectionBottomPaddingPortraitPhone;
    private float sectionTopPaddingLandscapeTablet;
    private float sectionBottomPaddingLandscapeTablet;
    /**
     * One grow maximum for each orientation and device pair, all starting at 0.
     */
    private float sectionAutoGrowMaximumPortraitPhone;
    private float sectionAutoGrowMaximumPortraitTablet;
    private float sectionAutoGrowMaximumLandscapePhone;
    private float sectionAutoGrowMaximumLandscapeTablet;
    /**
     * Article spacings apply the same way in every orientation and on every device.
     */
    private float articleBottomSpacing;
    private float articleTopSpacing;
    /**
     * All four grow switches start Disabled, so sections keep their size unless the config turns
     * growth on.
     */
    private Option sectionAutoGrowPortraitPhone = Option.Disabled;
    private Option sectionAutoGrowPortraitTablet = Option.Disabled;
    private Option sectionAutoGrowLandscapePhone = Option.Disabled;
    private Option sectionAutoGrowLandscapeTablet = Option.Disabled;
    /**
     * There is no shrink switch for landscape tablet.
     */
    private Option sectionAutoShrinkLandscapePhone = Option.Disabled;
    private Option sectionAutoShrinkPortraitPhone = Option.Disabled;
    private Option sectionAutoShrinkPortraitTablet = Option.Disabled;

    /**
     * The setters store values as given, with no range check, so negative or zero values are kept.
     */
    public void setSectionTopPaddingPortraitTablet(float value) {
        sectionTopPaddingPortraitTablet = value;
    }

    public void setSectionBottomPaddingPortraitTablet(float value) {
        sectionBottomPaddingPortraitTablet = value;
    }

    public void setSectionTopPaddingPortraitPhone(float value) {
        sectionTopPaddingPortraitPhone = value;
    }

    public void setSectionBottomPaddingPortraitPhone(float value) {
        sectionBottomPaddingPortraitPhone = value;
    }

    public void setSectionTopPaddingLandscapeTablet(float value) {
        sectionTopPaddingLandscapeTablet = value;
    }

    public void setSectionBottomPaddingLandscapeTablet(float value) {
        sectionBottomPaddingLandscapeTablet = value;
    }

    public void setSectionAutoGrowMaximumPortraitPhone(float value) {
        sectionAutoGrowMaximumPortraitPhone = value;
    }

    public void setSectionAutoGrowMaximumPortraitTablet(float value) {
        sectionAutoGrowMaximumPortraitTablet = value;
    }

    public void setSectionAutoGrowMaximumLandscapePhone(float value) {
        sectionAutoGrowMaximumLandscapePhone = value;
    }

    public void setSectionAutoGrowMaximumLandscapeTablet(float value) {
        sectionAutoGrowMaximumLandscapeTablet = value;
    }

    public void setArticleBottomSpacing(float value) {
        articleBottomSpacing = value;
    }

    public void setArticleTopSpacing(float value) {
        articleTopSpacing = value;
    }

    /**
     * Option setters take null too, which replaces the Disabled default.
     */
    public void setSectionAutoGrowPortraitPhone(Option value) {
        sectionAutoGrowPortraitPhone = value;
    }

    public void setSectionAutoGrowPortraitTablet(Option value) {
        sectionAutoGrowPortraitTablet = value;
    }

    public void setSectionAutoGrowLandscapePhone(Option value) {
        sectionAutoGrowLandscapePhone = value;
    }

    public void setSectionAutoGrowLandscapeTablet(Option value) {
        sectionAutoGrowLandscapeTablet = value;
    }

    public void setSectionAutoShrinkLandscapePhone(Option value) {
        sectionAutoShrinkLandscapePhone = value;
    }

    public void setSectionAutoShrinkPortraitPhone(Option value) {
        sectionAutoShrinkPortraitPhone = value;
    }

    public void setSectionAutoShrinkPortraitTablet(Option value) {
        sectionAutoShrinkPortraitTablet = value;
    }
}
