package com.evrerel.flagship.features.sections.model

/**
 * A region of the page (top, main, right rail, bottom, furniture): its items, and its widths per screen size
 * through Item.widths.
 */
class Region : Container()
