package com.evrerel.flagship.features.sections

import rx.Observable

interface SectionsFragment {
    /**
     * As a data class, two events are equal when both the section name and the progress match.
     */
    data class SectionTransitEvent(val leftMostSection: String, val progress : Float)

    fun getSections() : Observable<Collection<String>>

    fun getActiveSection() : Observable<String>

    fun getSectionTransitProgress(): Observable<SectionTransitEvent>;

    /**
     * API used by trending bar UI to indicate user action
     */
    fun onPageTapped(pos : Int)

    /**
     * API used by sections UI to respond to trending bar events
     */
    fun updateActiveSection(section: String)
}
