/*
 * Builds Android email and share intents and opens a chooser for them. Share links pass through
 * `maskUrl`, which, when masking is on, rebuilds the link as `PSEndpointManager.BASE_HTTPS` plus a
 * mask domain, keeping the original path and query. The mask belongs to the instance; if it is
 * empty when masking runs, it is loaded from the `reader_share_urlmask` string resource and kept.
 * Shorter overloads delegate to longer ones, passing empty strings for the parts they lack. Each
 * email and share method catches its exceptions and reports them through
 * `ReaderManager.reportError` rather than throwing.
 */
package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.net.URL;

public class PSSharingManager extends BaseManager implements ISharingManager {
	//region Variables

	private final static String TAG = PSSharingManager.class.getSimpleName();


	/**
	 * Replaces the current share URL with a different domain name within a string
	 */
	protected boolean isUrlMasked = false;
	/**
	 * Empty means the mask is read from the string resource the first time a link is masked; once
	 * loaded, the value stays here.
	 */
	protected String urlMask = "";


	//endregion

	//region Constructor

	public PSSharingManager(final IReaderManager readerManager) {
		super(readerManager);
	}

	//endregion

	public String buildShareBody(Context context, final String title, final String body, final String shareLink){
		// When `shareLink` is empty, the body comes back unchanged; null arguments throw here,
		// because this method catches nothing.
		String shareBody = body;
		if (!shareLink.isEmpty()){
			String tempShareBody = maskUrl(context, shareLink);
			String formattedTitle = "";
			if(!title.isEmpty()){
				formattedTitle = title + "\n\n";
			}
			if(!body.isEmpty()){
				// `trim` strips the "\n\n" added above, so title "T", body "B" and link "L" give
				// "T\n\nB\n \nL"; an empty title gives a result starting with "\n\n".
				shareBody =formattedTitle.trim()+ "\n\n" + body +"\n \n"+ tempShareBody;
			}else {
				// With an empty body, no blank line is placed before the link: title "T" and link
				// "L" give "T\n\nL".
				shareBody = formattedTitle.trim()+ "\n\n" + body.trim() + tempShareBody;
			}
		}
		return shareBody;
	}

	//region Methods

	//region Email

	@Override
	public void email(final Context view, final String data) {
		try {
			// The whole of `data` becomes the intent URI, so it must carry its own scheme and
			// recipient.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(data));
			view.startActivity(Intent.createChooser(emailIntent, view.getString(R.string.email_via_title)));
		}catch (final Exception e){
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	@Override
	public void email(final Context view,
					  @Nullable final String addressData,
					  @Nullable final String subjectData,
					  @Nullable final String textData) {
		try {
			// An empty title makes the full overload fall back to the default chooser title.
			email(view, addressData, subjectData, textData, "");
		}catch (final Throwable e){
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	@Override
	public void email(final Context view,
					  @Nullable final String addressData,
					  @Nullable final String subjectData,
					  @Nullable final String textData,
					  final String title) {
		try {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:"));

			// A null or empty address is replaced by a fixed default recipient, so the mail always
			// has one address.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{(TextUtils.isEmpty(addressData) ? "support@mail.example" : addressData)});
			if (subjectData != null) {
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectData);
			}
			if (textData != null) {
				emailIntent.putExtra(Intent.EXTRA_TEXT, textData);
			}
			// A null `title` throws here; the catch below reports it, and no chooser opens.
			if (!title.isEmpty()){
				view.startActivity(Intent.createChooser(emailIntent, title));
			}else{
				view.startActivity(Intent.createChooser(emailIntent, view.getString(R.string.email_via_title)));
			}
		}catch (final Throwable e){
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

//endregion

	//region Enable mask share links at runtime

	/**
	 * Enable or disable masking share links for the current instance of the manager.
	 */
	@Override
	public void enableUrlMasking(boolean enable){
		// Affects only later calls to `maskUrl`; links already built keep their form.
		this.isUrlMasked = enable;
	}

	@Override
	public void setUrlMask(String mask){
		this.urlMask = mask;
	}

	@Override
	public String getUrlMask(){
		return urlMask;
	}

	protected String maskUrl(Context context, String shareLink){
		try{
			if(isUrlMasked){
				if(TextUtils.isEmpty(urlMask)){
					// The resource value is written back into `urlMask`, so later calls skip the
					// lookup; if the resource is empty too, the link is returned unchanged.
					urlMask = context.getResources().getString(R.string.reader_share_urlmask);
				}
				if(!(TextUtils.isEmpty(urlMask))) {
					URL oldURL = new URL(shareLink);
					String newURL = PSEndpointManager.BASE_HTTPS + urlMask + oldURL.getPath();
					String queryString = oldURL.getQuery();
					if(!TextUtils.isEmpty(queryString)){
						shareLink = newURL +"?"+ queryString;
					}else {
						shareLink = newURL;
					}
				}
			}
		}catch (Throwable e){
			// A malformed link lands here; `shareLink` has not been reassigned yet, so the
			// original link is returned.
			ContentException psException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			psException.setInternalException(e);
			ReaderManager.reportError(psException);
		}
		return shareLink;
	}

	//endregion

//region Share Text

	@Override
	public void share(final Context view, final String subject, final String shareData, final View itemView) {
		try {
			// Passes empty `titleData` and an empty chooser title, so only the masked link is
			// sent, under the default chooser title.
			share(view, subject, "", shareData, "", itemView);
		}catch (Throwable e){
			ContentException psException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			psException.setInternalException(e);
			ReaderManager.reportError(psException);
		}
	}

	@Override
	public void share(final Context view, final String subject, final String titleData, final String shareData, final View itemView) {
		try {
			share(view, subject, titleData, shareData, "", itemView);
		}catch (Throwable e){
			ContentException psException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			psException.setInternalException(e);
			ReaderManager.reportError(psException);
		}
	}

	@Override
	public void share(final Context view, final String subject, final String titleData, final String shareData, final String title, final View itemView) {
		try {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

			// Subject "S", title "T" and link "L" give "S\nT\n \nL"; with no title, only the
			// masked link is sent, and with no link, the title text is sent unmasked.
			if (!shareData.isEmpty()){
				String tempShareData = maskUrl(view, shareData);

				String dataBody;

				if(!titleData.isEmpty()){
					dataBody = subject + "\n" + titleData + "\n \n" + tempShareData;
				}else {
					dataBody = tempShareData;
				}
				shareIntent.putExtra(Intent.EXTRA_TEXT, dataBody);

			}else{
				shareIntent.putExtra(Intent.EXTRA_TEXT, titleData);
			}
			if (!title.isEmpty()){
				view.startActivity(Intent.createChooser(shareIntent, title));
			}else{
				// An empty `title` falls back to the library's default chooser title.
				view.startActivity(Intent.createChooser(shareIntent, view.getString(R.string.share_via_title)));
			}
		}catch (Throwable e){
			ContentException psException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			psException.setInternalException(e);
			ReaderManager.reportError(psException);
		}
	}

// endregion

//region Share Image


	//region Simple
	@Override
	public void share(final Context view, final String titleData, final String titleItemData, final String shareData, final Uri fileUri, final View itemView) {
		try {
			share(view, titleData, titleItemData, shareData, "", fileUri, itemView);
		}catch (Throwable e){
			ContentException psException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			psException.setInternalException(e);
			ReaderManager.reportError(psException);
		}
	}

	@Override
	public void share(final Context view, final String titleData, final String titleItemData , final String shareData, final String shareTitle, final Uri fileUri, final View itemView) {
		try {
			// Construct a ShareIntent, attaching the image when one is given
			ShareCompat.IntentBuilder shareIntent = new ShareCompat.IntentBuilder(view);

			// A file URI turns this into an image share with the file attached as a stream;
			// without one, a plain text share is sent.
			if(fileUri != null)
			{
				shareIntent.setType("image/*");
				shareIntent.addStream(fileUri);

			}else {
				shareIntent.setType("text/plain");
			}

			// `titleData` serves both as the heading in the body and as the subject,
			// `titleItemData` is the body text, and `shareData` is the link to mask.
			shareIntent.setText(buildShareBody(view,titleData, titleItemData, shareData));
			shareIntent.setSubject(titleData);

			// Unlike the text share, this accepts a null chooser title as well as an empty one.
			shareIntent.setChooserTitle(TextUtils.isEmpty(shareTitle)
					? view.getString(R.string.share_via_title)
					: shareTitle);

			shareIntent.startChooser();

		}catch (Throwable e){
			ContentException psException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			psException.setInternalException(e);
			ReaderManager.reportError(psException);
		}
	}

// endregion

	//endregion

//endregion

}
