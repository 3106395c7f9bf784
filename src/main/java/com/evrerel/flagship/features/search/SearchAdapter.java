/*
 * Backs a search results list with label rows, section menu rows, article rows and one trailing
 * footer row, all held in a single list of result items. Pages arrive through updateData, which
 * appends items and replaces the reported total. onComplete and onError set the footer message.
 * getView binds a row by its content type, and when it reaches the footer while more results
 * remain, it asks the LoadMore listener for the next page. That request is sent only after
 * onComplete has run and while no footer message is set; clear resets this state.
 */
package com.evrerel.flagship.features.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.content.search.SearchResultItem;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.text.TypefaceCache;
import com.ixrovex.universalnews.customviews.CustomTypefaceSpan;
import com.evrerel.view.ImageViewWithAnimatedIndicator;
import com.lorvalor.android.search.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.deanwild.flowtextview.FlowTextView;

/**
 * Row kinds come from each item's content type string, compared with the ITEM_TYPE constant names;
 * any other or null type binds as an article.
 */
public class SearchAdapter extends BaseAdapter {
    public static final String ARTICLES = "Articles";
    public static final String SECTIONS = "Sections";

    /**
     * Caps paging: once 500 items are held, no footer row is added and no further page is
     * requested, whatever total the server reports.
     */
    private static final int ResultLimit = 500;

    /**
     * Ordinals double as adapter view types, so getViewTypeCount must return the number of
     * constants, and reordering them changes which recycled views get reused.
     */
    public static enum ITEM_TYPE {
        LIST_ITEM_TYPE_INDEX, LIST_ITEM_TYPE_SECTION, LIST_ITEM_TYPE_ARTICLE, LIST_ITEM_TYPE_FOOTER
    }

    private int totalItems;
    private static class FooterItemTag {
        public TextView message;
        public ProgressBar progress;
    }

    public static class SectionLabelTag {
        public TextView label;
    }

    private static class SectionItemTag {
        public TextView item;
    }

    public static class ResultItemTag {
        public FlowTextView headline;
        public ImageViewWithAnimatedIndicator image;
    }

    /**
     * Appended by updateData and read by the binding methods; several of them lock on this list
     * while reading it.
     */
    private final List<SearchResultItem> _items = new ArrayList<SearchResultItem>();
    private LayoutInflater _inflater;
    /**
     * Non-null means the footer shows this text instead of a spinner and suppresses load-more
     * requests.
     */
    private String _message;

    private Context context;

    private NightModeManager nightModeManager;

    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private Typeface headlineTypeface;
    private Typeface blurbTypeface;
    private Typeface timeTypeface;

    private boolean timestampAllCap;
    private LoadMore loadMore;
    /**
     * Set only by onComplete and cleared by clear, so no load-more call goes out before the first
     * page is done.
     */
    private boolean hasCompletedSearch;
    private CustomTypefaceSpan lightTypefaceSpan;
    private CustomTypefaceSpan timeTypefaceSpan;
    private AnimatedImageLoader animatedImageLoader;

    /**
     * Typefaces come from string resources through TypefaceCache and may be null; every later use
     * checks for null and falls back to the layout's own font.
     */
    public SearchAdapter(Context context, AnimatedImageLoader animatedImageLoader) {
        this.context = context;
        nightModeManager = new NightModeManager(context);
        this.animatedImageLoader = animatedImageLoader;
        boldTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_bold_font));
        lightTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_light_font));
        headlineTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_headline_font));
        blurbTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_blurb_font));
        timeTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_time_font));
        timestampAllCap = context.getResources().getBoolean(R.bool.search_results_timestamp_all_cap);

        if (null != lightTypeface) {
            lightTypefaceSpan = new CustomTypefaceSpan("custom", lightTypeface);
        }
        if (null != timeTypeface) {
            timeTypefaceSpan = new CustomTypefaceSpan("custom", timeTypeface);
        }
    }

    /**
     * The footer row is never clickable, so the list must ask isEnabled per position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Prefixes "By " unless the byline already starts with "by " in any case, so "staff" becomes
     * "By staff" and "BY staff" stays as is; a null byline yields an empty builder.
     */
    private SpannableStringBuilder buildAuthorByline(SearchResultItem item) {
        SpannableStringBuilder authorBuilder = new SpannableStringBuilder();
        if (item.getByLine() != null) {
            String text;
            if (item.getByLine().toLowerCase().startsWith("by ")) {
                text = item.getByLine();
            } else {
                text = "By " + item.getByLine();
            }

            authorBuilder.append(text);
            if (lightTypefaceSpan != null) {
                authorBuilder.setSpan(lightTypefaceSpan, 0, authorBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return authorBuilder;
    }

    /**
     * Formats the date as "<month name> <day>, <year>" using the default locale's month names and
     * calendar, upper-cased when the resource flag says so; a null timestamp yields an empty
     * builder.
     */
    private SpannableStringBuilder buildTime(SearchResultItem item) {
        SpannableStringBuilder timeBuilder = new SpannableStringBuilder();
        if (item.getDisplayDateTime() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(item.getDisplayDateTime());

            String date = new DateFormatSymbols().getMonths()[cal.get(Calendar.MONTH)]
                    + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + cal.get(Calendar.YEAR);
            if (timestampAllCap) {
                date = date.toUpperCase();
            }

            timeBuilder.append(date);
            final int len = timeBuilder.length();
            if (null != timeTypefaceSpan) {
                timeBuilder.setSpan(timeTypefaceSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return timeBuilder;
    }

    /**
     * Resets items, total, message and the completed flag, so no page is requested until the next
     * onComplete.
     */
    public void clear() {
        _items.clear();
        totalItems = 0;
        _message = null;
        hasCompletedSearch = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no reported total the list still shows one footer row, which carries the no-results
        // or error message or a spinner.
        if (totalItems == 0) {
            return 1;
        } else {
            // For example, 20 items of 45 gives 21 rows; 500 items of 1200 gives 500 rows, because
            // the limit removes the footer.
            final boolean hasFooter = _items.size() < ResultLimit && _items.size() != totalItems;
            return hasFooter ? _items.size() + 1 : _items.size();
        }
    }

    @Override
    public SearchResultItem getItem(int position) {
        // The footer position has no item, so callers get null there.
        return position < _items.size() ? _items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (_items) {
            if (position < _items.size()) {
                if (ITEM_TYPE.LIST_ITEM_TYPE_INDEX.name().equals(_items.get(position).getContentType())) {
                    return ITEM_TYPE.LIST_ITEM_TYPE_INDEX.ordinal();
                } else if (ITEM_TYPE.LIST_ITEM_TYPE_SECTION.name().equals(_items.get(position).getContentType())) {
                    return ITEM_TYPE.LIST_ITEM_TYPE_SECTION.ordinal();
                }
            }
            return (position < _items.size() ? ITEM_TYPE.LIST_ITEM_TYPE_ARTICLE : ITEM_TYPE.LIST_ITEM_TYPE_FOOTER).ordinal();
        }
    }

    /**
     * The footer is in one of three states: message text without a spinner, spinner only, or both
     * hidden once all results are shown.
     */
    private View getFooterItem(View view, ViewGroup parent, boolean showLoading) {
        if (view == null) {
            view = getInflater().inflate(R.layout.search_result_item_loading, parent, false);
        }
        Object tag = view.getTag();
        // A recycled view whose tag is not a footer holder gets its children looked up again.
        FooterItemTag footerTag = tag != null && tag instanceof FooterItemTag ? (FooterItemTag) tag : null;
        if (footerTag == null) {
            footerTag = new FooterItemTag();
            footerTag.message = (TextView) view.findViewById(R.id.message);
            footerTag.progress = (ProgressBar) view.findViewById(R.id.progress);
        }
        if (_message != null) {
            footerTag.message.setText(_message);
            footerTag.message.setVisibility(View.VISIBLE);
            footerTag.progress.setVisibility(View.GONE);
        } else if (!showLoading) {
            footerTag.message.setVisibility(View.GONE);
            footerTag.progress.setVisibility(View.GONE);
        } else {
            footerTag.message.setVisibility(View.GONE);
            footerTag.progress.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Created on first use so the constructor does not need to build an inflater.
     */
    private LayoutInflater getInflater() {
        if (_inflater == null) {
            _inflater = LayoutInflater.from(context);
        }
        return _inflater;
    }

    private View getLabelItem(int position, View view, ViewGroup parent) {
        SectionLabelTag tag;
        if (view == null) {
            view = getInflater().inflate(R.layout.search_result_item_label, parent, false);
            tag = null;
        } else {
            Object objectTag = view.getTag();
            tag = objectTag != null && objectTag instanceof SectionLabelTag ? (SectionLabelTag) objectTag : null;
        }

        if (tag == null) {
            tag = new SectionLabelTag();
            tag.label = (TextView) view.findViewById(R.id.search_label);
            if (null != boldTypeface) {
                tag.label.setTypeface(boldTypeface);
            }
            view.setTag(tag);
        }

        SearchResultItem item = _items.get(position);
        tag.label.setText(item.getHeadline() == null ? "" : item.getHeadline());

        return view;
    }

    /**
     * Night mode is read on every bind, so a recycled row picks up a mode change on its next bind.
     */
    private View getResultItem(int position, View view, ViewGroup parent) {
        final boolean mode = nightModeManager.getImmediateNightModeStatus();

        ResultItemTag tag;
        if (view == null) {
            view = getInflater().inflate(R.layout.search_result_item, parent, false);
            tag = null;
        } else {
            Object objectTag = view.getTag();
            tag = objectTag != null && objectTag instanceof ResultItemTag ? (ResultItemTag) objectTag : null;
        }

        if (tag == null) {
            tag = new ResultItemTag();
            tag.headline = (FlowTextView) view.findViewById(R.id.search_headline);
            tag.image = (ImageViewWithAnimatedIndicator) view.findViewById(R.id.search_image);

            if (null != headlineTypeface) {
                tag.headline.setTypeface(headlineTypeface);
            }
            view.setTag(tag);
        }

        SearchResultItem item = _items.get(position);
        // Headlines may carry HTML markup, which is parsed in legacy mode; a null headline clears
        // the recycled row's old text.
        tag.headline.setText(item.getHeadline() == null ? "" : Html.fromHtml(item.getHeadline(), Html.FROM_HTML_MODE_LEGACY));

        if (!TextUtils.isEmpty(item.getThumbUrl())) {
            tag.image.setVisibility(View.VISIBLE);
            tag.image.setImageUrl(item.getThumbUrl(), animatedImageLoader, true);
        } else {
            tag.image.setVisibility(View.GONE);
            tag.image.setImageUrl(null, animatedImageLoader, true);
        }

        if (context.getResources() != null && tag.headline != null) {
            tag.headline.setTextColor(ContextCompat.getColor(context,
                    mode ? R.color.sf_module_headline_night : R.color.sf_module_headline));
        }

        return view;
    }

    private View getSectionMenuItem(int position, View view, ViewGroup parent) {
        final boolean mode = nightModeManager.getImmediateNightModeStatus();

        SectionItemTag tag;
        if (view == null) {
            view = getInflater().inflate(R.layout.search_result_item_menu, parent, false);
            tag = null;
        } else {
            Object objectTag = view.getTag();
            tag = objectTag != null && objectTag instanceof SectionItemTag ? (SectionItemTag) objectTag : null;
        }

        if (tag == null) {
            tag = new SectionItemTag();
            tag.item = (TextView) view.findViewById(R.id.search_menu_item);
            if (null != boldTypeface) {
                tag.item.setTypeface(boldTypeface);
            }
            view.setTag(tag);
        }

        SearchResultItem item = _items.get(position);
        tag.item.setText(item.getHeadline() == null ? "" : item.getHeadline());

        // Night mode uses the white headline color here, not the night variant that article rows
        // use.
        if (null != context && context.getResources() != null) {
            final int color;
            if (mode) {
                color = context.getResources().getColor(R.color.sf_module_headline_white);
            } else {
                color = context.getResources().getColor(R.color.sf_module_headline);
            }
            tag.item.setTextColor(color);
        }

        return view;
    }

    /**
     * The listener receives the current item count first and the reported total second.
     */
    private void loadMore(int currentItemsCount, int totalItemsCount) {
        if (loadMore != null && hasCompletedSearch) {
            loadMore.onLoadMore(currentItemsCount, totalItemsCount);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        boolean isLabel = false;
        boolean isSection = false;
        int itemCount;

        synchronized (_items) {
            itemCount = _items.size();
            // Null items and out-of-range positions fall through to the article-or-footer branch
            // below.
            if (position < _items.size() && _items.get(position) != null) {
                isLabel = ITEM_TYPE.LIST_ITEM_TYPE_INDEX.name().equals(_items.get(position).getContentType());
                isSection = ITEM_TYPE.LIST_ITEM_TYPE_SECTION.name().equals(_items.get(position).getContentType());
            }

            if (isLabel) {
                return getLabelItem(position, view, viewGroup);
            } else if (isSection) {
                return getSectionMenuItem(position, view, viewGroup);
            }
        }

        if (position < itemCount) {
            return getResultItem(position, view, viewGroup);
        } else {
            // The footer asks for more only while fewer items than the total are held, the cap is
            // not reached and no message is set. A footer showing an error or the no-results text
            // therefore never triggers a request.
            final boolean showFooter = itemCount < totalItems && itemCount < ResultLimit && _message == null;
            if (showFooter) {
                loadMore(itemCount, totalItems);
            }
            return getFooterItem(view, viewGroup, showFooter);
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows backed by an item are clickable; the footer position returns false.
        synchronized (_items) {
            return position < _items.size();
        }
    }

    /**
     * An empty result set turns the footer into the no-results message. Setting the completed flag
     * lets later footer binds request more pages.
     */
    public void onComplete() {
        if (_items.size() == 0) {
            _message = context.getResources().getString(R.string.search_no_results_msg);
        } else {
            _message = null;
        }
        hasCompletedSearch = true;
        notifyDataSetChanged();
    }

    /**
     * The message blocks further load-more requests from the footer until clear runs; it does not
     * reset the completed flag.
     */
    public void onError(String message) {
        _message = message;
        notifyDataSetChanged();
    }

    public void setLoadMore(LoadMore more) {
        loadMore = more;
    }

    /**
     * Items are appended, never replaced, while the total is overwritten by each page. An empty
     * page only refreshes the total.
     */
    public void updateData(SearchResult searchResult) {
        synchronized (_items) {
            if (searchResult.getItems().size() != 0) {
                _items.addAll(searchResult.getItems());
            }
            totalItems = searchResult.getTotal();
        }
        notifyDataSetChanged();
    }

    /**
     * Implementations are expected to fetch the next page and deliver it through updateData.
     */
    public interface LoadMore {
        void onLoadMore(long totalRequested, int totalReceived);
    }
}
