package com.sollario.reader_sdk.component.object.config;

/**
 * How template pages frame their sections and articles: section paddings per orientation and
 * device, whether a section may grow (up to a maximum) or shrink to fit, and the spacing above and
 * below an article.
 */
public class PSConfigTemplateFrame {

    public enum Option {
        Enabled, Disabled
    }

    private float sectionTopPaddingPortraitTablet = 0f;
    private float sectionBottomPaddingPortraitTablet = 0f;
    private float sectionTopPaddingPortraitPhone = 0f;
    private float sectionBottomPaddingPortraitPhone = 0f;
    private float sectionTopPaddingLandscapeTablet = 0f;
    private float sectionBottomPaddingLandscapeTablet = 0f;
    private Option sectionAutoGrowPortraitPhone = Option.Disabled;
    private Option sectionAutoGrowPortraitTablet = Option.Disabled;
    private Option sectionAutoGrowLandscapePhone = Option.Disabled;
    private Option sectionAutoGrowLandscapeTablet = Option.Disabled;
    private float sectionAutoGrowMaximumPortraitPhone = 0f;
    private float sectionAutoGrowMaximumPortraitTablet = 0f;
    private float sectionAutoGrowMaximumLandscapePhone = 0f;
    private float sectionAutoGrowMaximumLandscapeTablet = 0f;
    private Option sectionAutoShrinkLandscapePhone = Option.Disabled;
    private Option sectionAutoShrinkPortraitPhone = Option.Disabled;
    private Option sectionAutoShrinkPortraitTablet = Option.Disabled;
    private float articleBottomSpacing = 0f;
    private float articleTopSpacing = 0f;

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

    public void setSectionAutoShrinkLandscapePhone(Option value) {
        sectionAutoShrinkLandscapePhone = value;
    }

    public void setSectionAutoShrinkPortraitPhone(Option value) {
        sectionAutoShrinkPortraitPhone = value;
    }

    public void setSectionAutoShrinkPortraitTablet(Option value) {
        sectionAutoShrinkPortraitTablet = value;
    }

    public void setArticleBottomSpacing(float value) {
        articleBottomSpacing = value;
    }

    public void setArticleTopSpacing(float value) {
        articleTopSpacing = value;
    }

}
