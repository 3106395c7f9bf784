/*
 * Shows an article's image gallery in a ViewPager, loading it through the host activity's
 * GalleryServiceProvider and each image through its ImageLoaderProvider. A loading curtain covers
 * the screen until the gallery arrives. The pager is then shown at the preselected or remembered
 * position, or an error curtain appears if loading fails or returns no images. The instance is
 * retained across configuration changes, so the model, images, adapter and photoPosition survive
 * and onCreateView can rebuild the screen without reloading. Taps toggle captions and the page
 * indicator, and a host that implements GalleryFragmentCallbacks is told about loads, page
 * changes, toggles and caption clicks.
 */
package com.evrerel.flagship.features.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.view.TouchImageView;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Subclasses only supply updateIndicator, which draws the page indicator into the dots view for a
 * given position.
 */
public abstract class GalleryBaseFragment extends Fragment {

    protected static final String TAG = "GalleryFragment";

    /**
     * Argument keys written by GalleryFragment.create and read back in onCreateView.
     */
    public static final String galleryUrlParam = "GalleryFragment.galleryUrl";
    public static final String selectedImageUrlParam = "GalleryFragment.selectedImageUrlParam";

    protected ArticleModel model;
    protected ViewPager photoPager;
    protected View loadingCurtain;
    protected View errorCurtain;
    protected View mainView;
    protected TextView dots;
    protected PhotoPagerAdapter adapter;
    protected List<AttachedImageItem> images;
    /**
     * Index of the page to show; it defaults to 0, is set from the selected image URL and is saved
     * from the pager in onSaveInstanceState.
     */
    protected int photoPosition;
    protected Subscription subscription;
    /**
     * True while captions and the dots indicator are shown; each page's text container follows it
     * when its image finishes loading.
     */
    protected boolean uiVisibility;
    protected String mSelectedImageUrl;
    protected GalleryFragmentCallbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance lets onCreateView find a non-null adapter after rotation and
        // redisplay the gallery instead of loading it again.
        setRetainInstance(true);
    }

    /**
     * Initializes all views visibility.
     */
    private void initializeViewsVisibility() {
        // Needs mainView to be inflated first, so it is only called from onCreateView.
        photoPager = (ViewPager) mainView.findViewById(R.id.photo_pager);
        // if offscreen limit is bigger 1, check PhotoPagerAdapter#resetZoomOfImages method
        photoPager.setOffscreenPageLimit(1);
        loadingCurtain = mainView.findViewById(R.id.gallery_loading_curtain);
        errorCurtain = mainView.findViewById(R.id.gallery_error_curtain);
        dots = (TextView) mainView.findViewById(R.id.dots);

        photoPager.setVisibility(View.GONE);
        loadingCurtain.setVisibility(View.VISIBLE);
        errorCurtain.setVisibility(View.GONE);
        uiVisibility = true;

        // On each page change the indicator is redrawn, the host is told, and the zoom on the
        // neighbouring pages is reset so they reappear unzoomed.
        photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);

                if (null != mCallbacks) {
                    mCallbacks.onPhotoChanged(position, model);
                }

                if (null != adapter) {
                    adapter.resetZoomOfImages(position);
                }
            }
        });
    }

    protected abstract void updateIndicator(int position);

    /**
     * Sets right things on screen after gallery is loaded.
     */
    protected void galleryLoaded(ArticleModel model) {
        // Expects adapter and images to be set already, either by a successful load or by a
        // retained instance.
        photoPager.setAdapter(adapter);

        // If mSelectedImageUrl != null, find and set shown image position
        for (int index = 0; index < images.size(); index++) {
            if (mSelectedImageUrl == null) {
                // Stops the loop if mSelectedImageUrl is not set
                break;
            }

            AttachedImageItem galleryImage = images.get(index);
            if (mSelectedImageUrl.equals(galleryImage.getSurfaceUrl())) {
                photoPosition = index;
                break;
            }
        }

        loadingCurtain.setVisibility(View.GONE);
        errorCurtain.setVisibility(View.GONE);
        photoPager.setVisibility(View.VISIBLE);

        if (mCallbacks != null) {
            mCallbacks.onGalleryLoaded(model);
        }
        // The indicator is also updated directly, so the dots for the first position are drawn
        // without relying on the page-change listener.
        photoPager.setCurrentItem(photoPosition);
        updateIndicator(photoPosition);
    }

    protected AnimatedImageLoader getImageLoader() {
        // The host activity must implement ImageLoaderProvider; otherwise this cast throws
        // ClassCastException.
        return ((ImageLoaderProvider) getActivity()).getImageLoader();
    }

    protected void loadGallery(String galleryUrl, final String selectedImageUrl) {
        mSelectedImageUrl = selectedImageUrl;

        // The host activity must implement GalleryServiceProvider; results are handled on the main
        // thread, and the subscription is kept so onDestroyView can cancel it.
        subscription = ((GalleryServiceProvider) getActivity())
                .getGalleryService()
                .getGallery(galleryUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArticleModel>() {
                    @Override
                    public void onCompleted() {
                        // intentionally blank
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showErrorCurtain();
                    }

                    @Override
                    public void onNext(ArticleModel articleModel) {
                        model = articleModel;
                        // A null model or a null image list is treated as an empty gallery, which
                        // shows the error curtain instead of an empty pager.
                        images = (model == null || model.getImages() == null)
                                ? Collections.<AttachedImageItem>emptyList()
                                : model.getImages();
                        if (images.isEmpty()) {
                            showErrorCurtain();
                            return;
                        }
                        // The adapter is created only for a non-empty gallery; onCreateView relies
                        // on a non-null adapter to mean that the load succeeded.
                        adapter = new PhotoPagerAdapter(images, getActivity());
                        galleryLoaded(articleModel);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.native_gallery_fragment, container, false);
        initializeViewsVisibility();

        String galleryUrl = getArguments().getString(galleryUrlParam);
        String triggeredImageUrl = getArguments().getString(selectedImageUrlParam);

        // A null adapter means nothing has loaded yet (first creation, or a load cancelled or
        // failed before a view rebuild), so the gallery is requested again.
        if (adapter == null) {
            if (galleryUrl != null) {
                loadGallery(galleryUrl, triggeredImageUrl);
            } else {
                galleryLoaded(model);
            }
        } else {
            // The retained adapter gets the inflater of the new view so the pages it creates
            // belong to it.
            adapter.layoutInflater = inflater;
            // Clearing the selection keeps galleryLoaded from jumping back to the first
            // preselected image and leaves the position saved in onSaveInstanceState.
            mSelectedImageUrl = null;
            galleryLoaded(model);
        }

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            // Cancelling stops a pending load from touching views that no longer exist; the next
            // onCreateView starts a new load if none finished.
            subscription.unsubscribe();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current page is stored in a field rather than the bundle, since the retained
        // instance keeps it.
        photoPosition = photoPager.getCurrentItem();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the callbacks leave mCallbacks null, and every notification
        // is then skipped.
        if (context instanceof GalleryFragmentCallbacks) {
            mCallbacks = (GalleryFragmentCallbacks) context;
        }
    }

    protected void showErrorCurtain() {
        // The curtains are null until onCreateView has run, so an early error changes nothing.
        if (loadingCurtain != null && errorCurtain != null) {
            loadingCurtain.setVisibility(View.GONE);
            errorCurtain.setVisibility(View.VISIBLE);
        }
    }

    protected void toggleUiVisibility() {
        final int newVisibility = uiVisibility ? View.INVISIBLE : View.VISIBLE;
        final boolean uiOn = !uiVisibility;
        if (mCallbacks != null) {
            mCallbacks.onToggleUi(uiOn);
        }
        // Page views are found by their GalleryViewTag; pages whose error curtain is visible keep
        // their text hidden, because setErrorView hides it.
        for (View galleryItem : getViewsWithTagClass(photoPager, GalleryViewTag.class)) {
            final GalleryViewTag tag = (GalleryViewTag) galleryItem.getTag();
            if (tag.errorCurtain.getVisibility() != View.VISIBLE) {
                tag.textContainer.setVisibility(newVisibility);
            }
        }
        dots.setVisibility(newVisibility);
        // The flag is flipped only after the views change, because newVisibility and uiOn were
        // computed from the old value.
        uiVisibility = !uiVisibility;
    }

    protected static ArrayList<View> getViewsWithTagClass(ViewGroup target, final Class<?> tagClass) {
        return getViewsByFileter(target, new TagFilter() {
            @Override public boolean matches(View v) {
                final Object t = v == null ? null : v.getTag();
                // The tag's class must match exactly, so tags of a subclass do not match.
                return t != null && t.getClass().equals(tagClass);
            }
        });
    }

    /**
     * Walks the tree depth-first and never tests target itself; a nested group's matching
     * descendants are added before the group.
     */
    protected static ArrayList<View> getViewsByFileter(ViewGroup target, TagFilter filter) {
        final ArrayList<View> matches = new ArrayList<View>();
        for (int n = target.getChildCount(), i = 0; i < n; i++) {
            final View view = target.getChildAt(i);
            if (view instanceof ViewGroup) {
                matches.addAll(getViewsByFileter((ViewGroup) view, filter));
            }
            if (filter.matches(view)) {
                matches.add(view);
            }
        }
        return matches;
    }

    public void dispatchSingleTapToGalleryImage() {
        // Same toggle as tapping a page, for taps that reach the fragment from outside the
        // adapter.
        toggleUiVisibility();
    }

    /**
     * Interface to be implemented by the host, in order for {@link GalleryFragment} to communicate
     * with it via the set of callbacks.
     */
    public interface GalleryFragmentCallbacks {
        /**
         * Called when the gallery was successfully loaded.
         * @param articleModel the article model class containing gallery data
         */
        void onGalleryLoaded(ArticleModel articleModel);

        /**
         * Receives the new state: true when captions and dots become visible.
         */
        void onToggleUi(boolean visible);

        /**
         * Called from the pager listener with the newly selected index.
         */
        void onPhotoChanged(int position, ArticleModel model);

        /**
         * Called with the clicked caption text container; taps elsewhere on a page toggle the UI
         * instead.
         */
        void onClick(View view);
    }

    protected interface TagFilter {
        boolean matches(View view);
    }

    /**
     * Draws the frame of a Movie (an animated image) at time 0, set in the constructor, at the
     * top-left corner.
     */
    protected static class MovieDrawable extends Drawable {

        private final Movie _movie;
        private final Paint _paint = new Paint();

        MovieDrawable(Movie movie) {
            _movie = movie;
            movie.setTime(0);
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn on a hardware-accelerated canvas, which is why the image view
            // switches to a software layer before using this drawable.
            if (!canvas.isHardwareAccelerated()) {
                _movie.draw(canvas, 0, 0, _paint);
            }
        }

        @Override public int getIntrinsicHeight() {
            return _movie.height();
        }
        @Override public int getIntrinsicWidth() {
            return _movie.width();
        }
        @Override public int getOpacity() {
            return _movie.isOpaque() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
        }
        @Override public void setAlpha(int alpha) {
            _paint.setAlpha(alpha);
        }
        @Override public void setColorFilter(ColorFilter cf) {
            _paint.setColorFilter(cf);
        }
    }

    /**
     * View holder stored as each page view's tag; toggleUiVisibility also uses its class to find
     * page views.
     */
    protected static class GalleryViewTag {
        public TouchImageView image;
        public View textContainer;
        public View captionLayout;
        public TextView headLine;
        public TextView caption;
        public TextView fullCredits;
        public View progress;
        public View errorCurtain;
        public TextView errorMessage;
        public AnimatedImageLoader.AnimatedImageContainer imageContainer;
    }

    /**
     * Inner class, so pages can reach the fragment's image loader, uiVisibility flag, callbacks
     * and toggle.
     */
    protected class PhotoPagerAdapter extends PagerAdapter {

        protected List<AttachedImageItem> galleryItems;
        protected LayoutInflater layoutInflater;
        protected int gallerySize;
        /**
         * When set, the next instantiateItem reuses this view instead of inflating one, and then
         * clears it so it is used once.
         */
        protected View mCachedView;

        /**
         * Maps page positions to their image views for resetting zoom; an entry is added only when
         * a new holder is built.
         */
        protected SparseArray<TouchImageView> touchImageViewSparseArray = new SparseArray<>();

        public int getGallerySize() {
            return gallerySize;
        }

        public PhotoPagerAdapter(List<AttachedImageItem> galleryItems, Context context) {
            this.galleryItems = galleryItems;
            layoutInflater = LayoutInflater.from(context);
            this.gallerySize = galleryItems.size();
        }

        private String getUrl(MediaItem mediaItem) {
            return mediaItem.getSurfaceUrl();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                Object entry = view.getTag();
                if (entry instanceof GalleryViewTag) {
                    // Cancelling the pending image request keeps a late response from updating a
                    // page that is leaving the pager.
                    AnimatedImageLoader.AnimatedImageContainer imageContainer = ((GalleryViewTag) entry).imageContainer;
                    if (imageContainer != null) {
                        imageContainer.cancelRequest();
                    }
                }
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            return galleryItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view.equals(object);
        }

        protected String getFullCredits(String credit, String source) {
            if (credit == null) {
                credit = "";
            }
            String fullCredit = credit;
            // Examples: ("X", "Y") gives "X/Y"; (null, "Y") gives "Y"; (" ", "Y") gives " Y", as
            // the blank credit is kept untrimmed; ("X", null) gives "X"; both null give "".
            fullCredit += ((credit.trim().equals("")) ? (source == null ? "" : source) :
                    (source != null ? "/" + source : ""));
            return fullCredit;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AttachedImageItem galleryItem = galleryItems.get(position);
            View itemView = mCachedView != null ? mCachedView : layoutInflater.inflate(R.layout.native_gallery_item,
                    null);
            mCachedView = null;
            final Object tag = itemView.getTag();
            GalleryViewTag viewTag = tag instanceof GalleryViewTag ? (GalleryViewTag) tag : null;

            // Only a view without a holder gets one, and its image stays hidden behind the
            // progress view until the load callback shows it.
            if (viewTag == null) {
                viewTag = new GalleryViewTag();
                viewTag.image = (TouchImageView) itemView.findViewById(R.id.gallery_item_image);
                touchImageViewSparseArray.append(position, viewTag.image);
                viewTag.textContainer = itemView.findViewById(R.id.gallery_item_text);
                viewTag.captionLayout = itemView.findViewById(R.id.gallery_caption_layout);
                viewTag.headLine = (TextView) itemView.findViewById(R.id.gallery_item_headline);
                viewTag.caption = (TextView) itemView.findViewById(R.id.gallery_item_caption);
                viewTag.fullCredits = (TextView) itemView.findViewById(R.id.gallery_credits);
                viewTag.errorCurtain = itemView.findViewById(R.id.native_gallery_item_error_curtain);
                viewTag.errorMessage = (TextView) viewTag.errorCurtain.findViewById(
                        R.id.loading_failed_curtain_message);
                viewTag.progress = itemView.findViewById(R.id.image_progress);

                viewTag.image.setVisibility(View.GONE);
                viewTag.progress.setVisibility(View.VISIBLE);
                itemView.setTag(viewTag);
            }

            final GalleryViewTag fviewTag = viewTag;
            // The load result is applied to this page's holder later by the listener in
            // setImageLoader.
            setImageLoader(getUrl(galleryItem), fviewTag);

            // A null title hides the headline, while an empty caption also hides the caption
            // because it is checked with isEmpty.
            if (galleryItem.getTitle() == null) {
                viewTag.headLine.setVisibility(View.GONE);
            } else {
                viewTag.headLine.setVisibility(View.VISIBLE);
                viewTag.headLine.setText(galleryItem.getTitle());
            }

            if (!TextUtils.isEmpty(galleryItem.getImageCaption())) {
                viewTag.caption.setVisibility(View.VISIBLE);
                viewTag.caption.setText(galleryItem.getImageCaption());
            } else {
                viewTag.caption.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleUiVisibility();
                }
            });

            // A click on the text container goes to the host, while a tap elsewhere on the page
            // toggles the UI.
            viewTag.textContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCallbacks) {
                        mCallbacks.onClick(v);
                    }
                }
            });

            container.addView(itemView);
            return itemView;
        }

        protected void setImageLoader(final String imageUrl, final GalleryViewTag viewTag) {
            // The returned container is stored in the holder so destroyItem can cancel the
            // request.
            viewTag.imageContainer = getImageLoader().get(imageUrl, new AnimatedImageLoader.AnimatedImageListener() {
                private void setErrorView() {
                    Activity activity = getActivity();
                    // The fragment may have been detached when the error arrives; without an
                    // activity no message can be built.
                    if (activity == null) {
                        return;
                    }
                    // The message depends on connectivity, so an offline device gets its own text.
                    String errorMessage = (ReachabilityUtil.isConnectedOrConnecting(activity))
                            ? activity.getResources().getString(R.string.gallery_feature_is_unavailable_msg)
                            : activity.getResources().getString(R.string.gallery_feature_is_unavailable_no_connection_msg);
                    if (viewTag == null) {
                        return;
                    }
                    viewTag.image.setVisibility(View.GONE);
                    viewTag.progress.setVisibility(View.GONE);
                    viewTag.textContainer.setVisibility(View.GONE);
                    viewTag.errorCurtain.setVisibility(View.VISIBLE);
                    viewTag.errorMessage.setText(errorMessage);
                }

                private void setImageView(Bitmap bitmap) {
                    viewTag.image.setImageBitmap(bitmap);
                    viewTag.errorCurtain.setVisibility(View.GONE);
                    viewTag.image.setVisibility(View.VISIBLE);
                    viewTag.progress.setVisibility(View.GONE);
                    // Text is shown only while the UI is toggled on, so a hidden UI stays hidden
                    // after an image loads.
                    if (uiVisibility){
                        viewTag.textContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                    if (response != null && viewTag.image != null) {
                        Object data = response.getData();
                        // Without data there is nothing to show yet, so the progress view stays.
                        if (data == null) {
                            return;
                        }
                        // Responses for a different URL than this page asked for are ignored.
                        if (!imageUrl.equals(response.getRequestUrl())) {
                            return;
                        }
                        if (data instanceof Bitmap) {
                            setImageView((Bitmap) response.getData());
                        } else if (data instanceof Movie) {
                            // A software layer is needed because MovieDrawable draws nothing on
                            // hardware-accelerated canvases.
                            viewTag.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            viewTag.image.setImageDrawable(new MovieDrawable(((Movie) data)));
                            viewTag.errorCurtain.setVisibility(View.GONE);
                            viewTag.image.setVisibility(View.VISIBLE);
                            viewTag.progress.setVisibility(View.GONE);
                            if (uiVisibility){
                                viewTag.textContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError e) {
                    setErrorView();
                }
            }, 0, 0);
        }

        public void resetZoomOfImages (int position){
            // For example, selecting page 3 resets the zoom of pages 2 and 4; positions without a
            // stored view are skipped.
            int leftIndex = position -1;
            int rightIndex =position +1;
            if (null != touchImageViewSparseArray) {
                if (null != touchImageViewSparseArray.get(leftIndex)) {
                    touchImageViewSparseArray.get(leftIndex).resetZoom();
                }
                if (null != touchImageViewSparseArray.get(rightIndex)) {
                    touchImageViewSparseArray.get(rightIndex).resetZoom();
                }
            }
        }

    }
}
