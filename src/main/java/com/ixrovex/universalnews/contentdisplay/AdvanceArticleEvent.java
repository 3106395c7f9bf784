package com.ixrovex.universalnews.contentdisplay;

/**
 * Event alerting that article is being advanced forwards or backwards
 */
public class AdvanceArticleEvent {
}
