/*
 * Turns ViewPager page events into section events by mapping page indices to section names through
 * the supplied lookup, pushing scroll progress to one subject and the selected page's section to
 * another.
 */
package com.evrerel.flagship.features.sections;

import androidx.viewpager.widget.ViewPager;

import rx.subjects.Subject;

public class PageChangeNotifier implements ViewPager.OnPageChangeListener {

  public interface SectionPosition {

    String getSectionAt(int position);
  }

  private SectionPosition sectionPosition;
  private Subject activeSectionSubject;
  private Subject sectionTransitsSubject;


  /**
   * The transit subject comes before the active-section subject here, the reverse of the field
   * order.
   */
  public PageChangeNotifier(SectionPosition sectionPosition, Subject sectionTransitsSubject,
      Subject activeSectionSubject) {
    this.sectionPosition = sectionPosition;
    this.activeSectionSubject = activeSectionSubject;
    this.sectionTransitsSubject = sectionTransitsSubject;
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    String sectionAt = sectionPosition.getSectionAt(position);
    // Positions the lookup maps to no section emit no transit event.
    if (sectionAt == null) {
      return;
    }
    // positionOffset is the fraction, in [0, 1), that the page at position has scrolled away.
    sectionTransitsSubject.onNext(new SectionsFragment.SectionTransitEvent(sectionAt, positionOffset));
  }

  @Override
  public void onPageSelected(int position) {
    String sectionAt = sectionPosition.getSectionAt(position);
    activeSectionSubject.onNext(sectionAt);
  }
}
