/*
 * Binds one article media item, either a single image or an embedded gallery parent, to an image
 * slot, an optional photographer credit and a caption. bind sizes the slot from the item's width
 * and height, loads the surface URL and resets the caption state. It then styles the caption with
 * the helper's appearance span plus a font adjustment span. For a gallery item whose show-photos
 * flag is set, a one-shot layout listener collapses the caption to one line; truncateCaption keeps
 * the visible head in the text field and returns the cut-off rest into remainingCaption. The
 * caption click listener uses both to switch between the collapsed and full text, tracked by
 * captionToggleState.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.evrerel.flagship.features.articles.MediaOnClickListener
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.evrerel.text.WpTextAppearanceSpan
import com.evrerel.view.EmbeddedGalleryView
import com.evrerel.view.ProportionalLayout
import com.lorvalor.android.articles.R
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView

class GalleryItemHolder(view: View) : ArticleContentViewHolder(view) {
        /**
         * 0 means the caption is collapsed or not yet toggled; the click listener increments it on
         * expand and resets it to 0 on collapse, and bind also resets it.
         */
        var captionToggleState = 0
        var mediaItem: MediaItem? = null
            private set
        private val mediaSlot: ProportionalLayout
        private val mediaImage: NetworkAnimatedImageView
        private var openGalleryBtn: EmbeddedGalleryView
        private var articlePhotoCredit: TextView
        private val mImageCaptionView: TextView
        /**
         * Read once from the inflated view so bind can restore the original limit after the toggle
         * has forced it to 1 or Int.MAX_VALUE.
         */
        private val captionMaxLines: Int
        /**
         * The whole caption with its styling spans; it is rebuilt on every bind and put back into
         * the view whenever the caption is collapsed again.
         */
        var styledFullCaption = SpannableStringBuilder()
        var photoCreditString = SpannableStringBuilder()
        /**
         * Visible head of the caption before the ellipsis, written by truncateCaption and joined
         * with the cut-off remainder when the caption is expanded.
         */
        var text = ""
        init {
            mediaSlot = itemView.findViewById(R.id.article_media_slot)
            mediaImage = mediaSlot.findViewById(R.id.article_media_image)
            openGalleryBtn = itemView.findViewById(R.id.embedded_open_gallery_btn)
            articlePhotoCredit = itemView.findViewById(R.id.article_photo_credit)
            mImageCaptionView = itemView.findViewById(R.id.article_media_caption)
            captionMaxLines = mImageCaptionView.maxLines
        }
        
        /**
         * Builds a fresh spannable on each call rather than changing a shared one; both spans
         * cover the full length, so an empty string gets spans of zero width.
         */
        private fun setCaptionStyle(captionString: String, providedStyle: Int): SpannableStringBuilder {
            val captionSpannableStringBuilder = SpannableStringBuilder(captionString)
            captionSpannableStringBuilder.setSpan(
                WpTextAppearanceSpan(
                    mImageCaptionView.context,
                    providedStyle
                ),
                0, captionSpannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            captionSpannableStringBuilder.setSpan(
                GlobalFontAdjustmentSpan(), 0, captionSpannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return captionSpannableStringBuilder
        }
        
        private fun setPhotoCreditView(photographerCredit: String, helper: RecyclerAdapterHelper?){
            // Without a helper there is no style to apply, so the credit view keeps whatever text
            // it had; the caller sets its visibility either way.
            if(helper != null){
                val photoCreditSpannableString = setCaptionStyle(photographerCredit,helper.photoCreditStyle)
                articlePhotoCredit.text = photoCreditSpannableString
            }
        }
        
        // Cuts the caption shortly before the end of its last visible line, shows it with
        // an ellipsis and a "More" label, and returns the part that was cut off.
        private fun truncateCaption(captionView: TextView, helper: RecyclerAdapterHelper?): String? {
            // Returns null when the view has not been laid out yet, leaving the caption untouched.
            val captionLayout = captionView.layout ?: return null
            // Offset just past the last line allowed by maxLines; both callers set maxLines to 1
            // first, so this is the end of the first line.
            val lastIndex = captionLayout.getLineEnd(captionView.maxLines - 1)
            val sb = StringBuilder()
            
            val spacerLength = 10
            val cutIndex = lastIndex - spacerLength
            // Steps back 10 characters to leave room for the ellipsis and label, and a first line
            // shorter than 10 cuts at 0. Example: lastIndex 42 gives cut point 32, so 32
            // characters plus "..." stay visible and characters 32 to the end are returned;
            // lastIndex 6 gives cut point 0, so only "..." shows.
            val index = if (cutIndex < 0) lastIndex else spacerLength
            val trimmedCaption = captionView.text.subSequence(lastIndex - index, captionView.text.length)
            
            // Stored in the shared field before any styling, so it is updated even when helper is
            // null and the view text stays unchanged.
            text = captionView.text.subSequence(0, lastIndex - index).toString()
            
            sb.append(text)
            sb.append("...")
            val trimmedText = sb.toString()
            
            helper?.let {
                val captionSpannableStringBuilder = setCaptionStyle(trimmedText,it.imageCaptionStyle)
                // The grey colour covers only the three dots, from text.length to
                // trimmedText.length.
                captionSpannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#787878")), text.length, trimmedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Appends the " More" label after the dots as HTML, so it carries its own font
                // colour.
                captionSpannableStringBuilder.append(Html.fromHtml("<font color="+captionView.resources.getColor(R.color.list_label_bg)+"> More</font>"))
                captionView.text = captionSpannableStringBuilder
            }
            // The remainder is returned as plain text, without the spans of the view's text.
            return trimmedCaption.toString()
            
        }

        override fun bind(obj: Any?, pos: Int, helper: RecyclerAdapterHelper?) {
            super.bind(obj, pos, helper)
            // An argument that is not a MediaItem leaves mediaItem null, which falls through to
            // hiding the media slot.
            mediaItem = (obj as? MediaItem)
            var remainingCaption: String? = null
            var mediaSpecs = mediaItem?.surfaceUrl
            // With no surface URL only the slot is hidden; caption, credit and gallery button keep
            // whatever the previous bind set.
            if (mediaSpecs != null && !TextUtils.isEmpty(mediaSpecs)) {
                mediaSlot.visibility = View.VISIBLE
                helper?.setMediaSlotAspectRatio(
                    mediaItem!!.imageWidth,
                    mediaItem!!.imageHeight, mediaSlot
                )
                mediaImage.setImageUrl(mediaSpecs, helper?.imageLoader)
                mediaImage.setOnClickListener(
                    MediaOnClickListener(
                        mediaItem!!,
                        helper?.articleItemsClickProvider
                    )
                )
                // Clears the toggle state, click listener, line limit and text left by an earlier
                // bind, so each bind starts from a hidden caption with the inflated line limit.
                captionToggleState = 0
                openGalleryBtn.visibility = View.GONE
                mImageCaptionView.setOnClickListener(null)
                mImageCaptionView.maxLines = captionMaxLines
                styledFullCaption = SpannableStringBuilder()
                mImageCaptionView.text = styledFullCaption
                mImageCaptionView.visibility = View.GONE
                // A null or empty caption leaves the caption hidden and skips the photographer
                // credit here.
                mediaItem!!.imageCaption?.let { ic ->
                    if (ic.isEmpty()) {
                        return@let
                    }
                    styledFullCaption = SpannableStringBuilder(ic)
                    // The appearance span needs the helper's style, so without a helper only the
                    // font adjustment span is applied.
                    helper?.let {
                        styledFullCaption.setSpan(
                            WpTextAppearanceSpan(
                                itemView?.context,it.imageCaptionStyle), 0, ic.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    styledFullCaption.setSpan(
                        GlobalFontAdjustmentSpan(), 0, ic.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    mImageCaptionView.visibility = View.VISIBLE

                    if (!TextUtils.isEmpty(mediaItem!!.photographercredit)) {
                        articlePhotoCredit.visibility = View.VISIBLE
                        setPhotoCreditView(mediaItem!!.photographercredit,helper)
                    } else {
                        articlePhotoCredit.visibility = View.GONE
                    }
                    // The caption is clickable only for the item bound at position 1.
                    mImageCaptionView.isClickable = pos == 1
                    mImageCaptionView.text = styledFullCaption
                }

                // Gallery parents set caption and credit visibility again from the parent's own
                // credit, so the caption shows even when the caption text was empty.
                if (obj is GalleryParentItem) {
                    val galleryParentItem = obj
                    // One less than the number of images; for example, 5 images give 4 as the
                    // button's count.
                    val hiddenPhotos = galleryParentItem.images.size - 1
                    val buttonItem = GalleryButtonItem(galleryParentItem, hiddenPhotos)

                    mImageCaptionView.visibility = View.VISIBLE

                    if (!TextUtils.isEmpty(galleryParentItem.photographercredit)) {
                        articlePhotoCredit.visibility = View.VISIBLE
                        setPhotoCreditView(galleryParentItem.photographercredit,helper)
                    } else {
                        articlePhotoCredit.visibility = View.GONE
                    }

                    if (galleryParentItem.isShowPhotosVisible) {

                        openGalleryBtn.visibility = View.VISIBLE
                        openGalleryBtn.setEmbeddedGalleryChildrenCount(buttonItem.hiddenPhotosCount)
                        mImageCaptionView.text = styledFullCaption
                        val vto = mImageCaptionView.viewTreeObserver
                        // Measuring needs a finished layout, so truncation waits for the next
                        // global layout pass; the listener removes itself first, so it runs once
                        // per bind.
                        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    mImageCaptionView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    mImageCaptionView.maxLines = 1
                                    // A caption spanning more than one line is truncated and made
                                    // clickable for expansion; otherwise the full caption is shown
                                    // and clicks are ignored.
                                    if (mImageCaptionView.lineCount > 1) {
                                        // Captured by the click listener below; it stays null
                                        // until this layout pass runs.
                                        remainingCaption =
                                            truncateCaption(mImageCaptionView,helper)
                                        mImageCaptionView.isClickable = true
                                    } else {
                                        mImageCaptionView.text = styledFullCaption
                                        mImageCaptionView.isClickable = false
                                    }
                                }
                            })

                        // Toggles between the expanded caption and the truncated one.
                        mImageCaptionView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (captionToggleState == 0) {
                                    // Expands only from the one-line state: it lifts the line
                                    // limit and rebuilds the full caption from text and
                                    // remainingCaption with a " Less" label. The state counter
                                    // increments even when maxLines was not 1.
                                    if (mImageCaptionView.maxLines == 1) {
                                        mImageCaptionView.maxLines = Int.MAX_VALUE

                                        helper?.let {
                                            val captionSpannableStringBuilder = setCaptionStyle(text+remainingCaption,it.imageCaptionStyle)

                                            mImageCaptionView.setText(
                                                captionSpannableStringBuilder.append(Html.fromHtml("<font color="+mImageCaptionView.resources.getColor(R.color.list_label_bg)+"> Less</font>"))
                                            )
                                        }
                                    }
                                    captionToggleState++
                                } else {
                                    // Puts the full caption back and re-truncates it to one line;
                                    // the returned remainder is not stored, so later expansions
                                    // keep using the remainingCaption from the first layout pass.
                                    mImageCaptionView.text = styledFullCaption
                                    mImageCaptionView.maxLines = 1
                                    truncateCaption(mImageCaptionView,helper)
                                    captionToggleState = 0
                                }
                            }
                        })


                        openGalleryBtn.setOpenClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Forwards the button item and the bound position to the helper's
                                // gallery click handler when one is set.
                                var clicks = helper!!.embeddedGalleryClick
                                if (clicks != null) {
                                    clicks.onOpenClick(buttonItem, pos)
                                }
                            }
                        })
                    } else {
                        // Without the show-photos flag, the caption is shown in full with no line
                        // limit and no toggle, and the gallery button is hidden.
                        mImageCaptionView.maxLines = Int.MAX_VALUE
                        mImageCaptionView.text = styledFullCaption
                        openGalleryBtn.visibility = View.GONE
                    }
                }
            } else {
                mediaSlot.visibility = View.GONE
            }
        }

        override fun unbind() {
            super.unbind()
            // Drops the image click listener, which holds the bound media item and click provider.
            mediaImage.setOnClickListener(null)
        }
    }
