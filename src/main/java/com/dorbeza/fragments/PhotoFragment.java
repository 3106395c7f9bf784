/*
 * Photo page that stores its arguments under fixed keys and takes click callbacks from the host
 * context when it implements them. A tap on the caption switches it between three lines and
 * unlimited lines, and taps on the image go to those callbacks.
 */
package com.dorbeza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evrerel.flagship.features.photos.GalleryBaseFragment;

public class PhotoFragment extends com.evrerel.flagship.features.photos.PhotoFragment {

		private GalleryBaseFragment.GalleryFragmentCallbacks mCallbacks;

		public static com.evrerel.flagship.features.photos.PhotoFragment create(String imageUrl, String caption) {
				PhotoFragment f = new PhotoFragment();
				Bundle args = new Bundle();
				args.putString("EXTRA_IMAGE_URL", imageUrl);
				args.putString("EXTRA_IMAGE_CAPTION", caption);
				f.setArguments(args);
				return f;
		}

		@Override
		public void onAttach(Context context) {
				super.onAttach(context);
				// If the host does not implement the callbacks, mCallbacks stays null and image
				// taps do nothing.
				if (context instanceof GalleryBaseFragment.GalleryFragmentCallbacks
						) {
						mCallbacks = (GalleryBaseFragment.GalleryFragmentCallbacks) context;
				}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
				super.onViewCreated(view, savedInstanceState);
				caption.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								//Toggle Lines
								if (caption.getMaxLines() < Integer.MAX_VALUE) {
										caption.setMaxLines(Integer.MAX_VALUE);
								} else {
										caption.setMaxLines(3);
								}
						}
				});

				imageContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								if (mCallbacks != null) {
										mCallbacks.onClick(v);
								}
						}
				});
		}

}
