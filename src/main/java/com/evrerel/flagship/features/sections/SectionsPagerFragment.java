/*
 * Subscribes to the host's page manager once the view exists and turns each list of sections it
 * emits into pager pages. The list arrives on the main thread in setSections, which refills the
 * shared sections list, refreshes the adapter, and publishes the titles and the active section.
 * The adapter, the PageChangeNotifier's position-to-name lookup and the tap handling all read that
 * one list. onDestroyView drops the subscription and the pager, but the subjects live as long as
 * the fragment does, so subscribers keep their last values across view rebuilds.
 */
package com.evrerel.flagship.features.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.flagship.features.sections.model.Section;
import com.lorvalor.android.sections.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The section fronts side by side: one page per section of the page manager, each a {@link SingleSectionFrontFragment}.
 * It tells the host the sections' titles, the active section and the swipe progress, and shows a section on demand.
 */
public class SectionsPagerFragment extends Fragment implements SectionsFragment {

    /**
     * A BehaviorSubject replays the latest titles to anyone who subscribes later, so a host that
     * subscribes after the pages arrived still gets them.
     */
    private final BehaviorSubject<Collection<String>> sectionsSubject = BehaviorSubject.create();
    private final BehaviorSubject<String> activeSectionSubject = BehaviorSubject.create();
    /**
     * A PublishSubject keeps nothing: a subscriber gets only the swipe progress sent after it
     * subscribed.
     */
    private final PublishSubject<SectionTransitEvent> transitSubject = PublishSubject.create();
    /**
     * Replaced in place by setSections and never reassigned, so the adapter and the listener
     * always see the current sections.
     */
    private final List<Section> sections = new ArrayList<>();
    private ViewPager pager;
    private Subscription pagesSubscription;

    public static SectionsPagerFragment newInstance() {
        return new SectionsPagerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sections_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.sections_pager);
        pager.setAdapter(new Adapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(new PageChangeNotifier(new PageChangeNotifier.SectionPosition() {
            @Override
            public String getSectionAt(int position) {
                // Positions outside the list give null instead of throwing, for example while the
                // list has just been emptied.
                return position >= 0 && position < sections.size() ? sections.get(position).getName() : null;
            }
        }, transitSubject, activeSectionSubject));
        // With a host that is not a PageManagerProvider nothing is loaded: the pager stays empty
        // and no titles are published.
        if (getActivity() instanceof PageManagerProvider) {
            // flatMap merges the page lists of every page manager the host emits; observeOn moves
            // delivery to the main thread because setSections touches the ViewPager.
            pagesSubscription = ((PageManagerProvider) getActivity()).getPageManager()
                    .flatMap(new Func1<PageManager, Observable<List<Section>>>() {
                        @Override
                        public Observable<List<Section>> call(PageManager pageManager) {
                            return pageManager.getPages();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<Section>>() {
                        @Override
                        public void call(List<Section> pages) {
                            setSections(pages);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An error ends the subscription; the pager is then emptied and an
                            // empty title list is published, while the active section is left as
                            // it was.
                            setSections(new ArrayList<Section>());
                        }
                    });
        }
    }

    private void setSections(List<Section> pages) {
        sections.clear();
        if (pages != null) {
            sections.addAll(pages);
        }
        if (pager != null && pager.getAdapter() != null) {
            // Because getItemPosition answers POSITION_NONE, this makes the pager rebuild every
            // page from getItem.
            pager.getAdapter().notifyDataSetChanged();
        }
        List<String> titles = new ArrayList<>();
        for (Section section : sections) {
            titles.add(section.getName());
        }
        sectionsSubject.onNext(titles);
        if (!sections.isEmpty()) {
            activeSectionSubject.onNext(sections.get(pager == null ? 0 : pager.getCurrentItem()).getName());
        }
    }

    @Override
    public void onDestroyView() {
        if (pagesSubscription != null) {
            // Without this, pages arriving after the view is gone would reach a released pager;
            // each new view subscribes again in onViewCreated.
            pagesSubscription.unsubscribe();
            pagesSubscription = null;
        }
        pager = null;
        super.onDestroyView();
    }

    @Override
    public Observable<Collection<String>> getSections() {
        return sectionsSubject;
    }

    @Override
    public Observable<String> getActiveSection() {
        return activeSectionSubject;
    }

    @Override
    public Observable<SectionTransitEvent> getSectionTransitProgress() {
        return transitSubject;
    }

    @Override
    public void onPageTapped(int pos) {
        if (pager != null && pos >= 0 && pos < sections.size()) {
            // false jumps straight to the page without the scroll animation.
            pager.setCurrentItem(pos, false);
        }
    }

    @Override
    public void updateActiveSection(@NonNull String section) {
        // A section matches by its name or its bundle name; the first match wins, and with no
        // match the current page stays.
        for (int i = 0; i < sections.size(); i++) {
            if (section.equals(sections.get(i).getName()) || section.equals(sections.get(i).getBundleName())) {
                onPageTapped(i);
                return;
            }
        }
    }

    private class Adapter extends FragmentStatePagerAdapter {
        Adapter(FragmentManager fm) {
            // Only the visible page's fragment is resumed; the neighbours the pager keeps stay
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Section section = sections.get(position);
            return SingleSectionFrontFragment.create(section.getBundleName(), section.getName());
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sections.get(position).getName();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as stale, so a changed or reordered section list never leaves an
            // old front at a position.
            return POSITION_NONE;
        }
    }
}
