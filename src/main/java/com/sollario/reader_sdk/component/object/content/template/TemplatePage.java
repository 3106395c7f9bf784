/*
 * Extends PopupPage with the layout data of a templated page: section and level, article stubs and
 * full articles, adverts, puzzles, hyperlinks, template names, ordering and display flags. The
 * copy constructor and addContent move these fields from another page and report any exception
 * through ReaderManager.reportError instead of throwing. addContent then hands over to the
 * superclass merge and returns its result. Equality and hash code add only the full article list
 * to what PopupPage compares. compareTo sorts pages by template name in reverse, then by orderBy
 * ascending.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PopupPage;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TemplatePage extends PopupPage implements Comparable<TemplatePage>
{
	/**
	 * Passed as the source when a ContentException is built for reportError.
	 */
	private static final String TAG = "PS_TemplatePage";

	private String level;
	private String section;
	private List<TemplateArticleStub> articles;
	private List<TemplateArticle> mFullArticles;
	private boolean isFullPage = false;
	/**
	 * -1 marks an unset value. addContent copies platformId and orderBy from another page only
	 * when they differ from -1.
	 */
	private int platformId = -1;
	private String originalTemplateName;
	private String templateName;
	private String sectionColour;
	private int orderBy = -1;
	/**
	 * NONE is the unset value, and addContent treats it like null when merging.
	 */
	private SECTION_PAGE isSectionPage = SECTION_PAGE.NONE;
	private List<TemplatePuzzle> mPuzzles;
	private List<TemplateAdvert> mAdverts;
	private List<String> mHyperlinks;
	private String appendToUrl;
	private boolean external;
	private boolean interactive;
	private boolean disableDoubleTap;
	private boolean disableLoadInAdvance;
	private boolean pullout;
	private boolean isPage0;
	private String advertType;

	public TemplatePage()
	{
	}

	/**
	 * Copies each field through the other page's getters, so the list fields end up referring to
	 * the same list objects as rhs rather than to copies.
	 */
	public TemplatePage(TemplatePage rhs)
	{
		super(rhs);

		try
		{
			level = rhs.getLevel();
			section = rhs.getSection();
			articles = rhs.getArticles();
			mFullArticles = rhs.getFullArticles();
			isFullPage = rhs.isFullPage();
			platformId = rhs.getPlatformId();
			originalTemplateName = rhs.getOriginalTemplateName();
			templateName = rhs.getTemplateName();
			sectionColour = rhs.getSectionColour();
			orderBy = rhs.getOrderBy();
			isSectionPage = rhs.getIsSectionPage();
			mAdverts = rhs.getAdverts();
			mPuzzles = rhs.getPuzzles();
			mHyperlinks = rhs.getHyperlinks();
			appendToUrl = rhs.getAppendToUrl();
			external = rhs.isExternal();
			interactive = rhs.isInteractive();
			disableDoubleTap = rhs.isDisableDoubleTap();
			disableLoadInAdvance = rhs.isDisableLoadInAdvance();
			pullout = rhs.isPullout();
			isPage0 = rhs.isPage0();
			advertType = rhs.getAdvertType();
		}
		catch (Exception e)
		{
			// An exception while copying is reported rather than thrown. The new page keeps
			// whatever fields were copied before it and defaults for the rest.
			ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ce.setInternalException(e);
			ReaderManager.reportError(ce);
		}
	}

	public TemplatePage(Parcel in)
	{
		super(in);
	}

	/**
	 * Merges another TemplatePage into this one so that unset values never wipe data already here.
	 * Reference and list fields are taken only when the other page has them (not null), platformId
	 * and orderBy only when not -1, and isSectionPage only when not NONE. The section and
	 * isFullPage fields are not merged.
	 */
	@Override
	public boolean addContent(IContent rhs)
	{
		try
		{
			if (rhs instanceof TemplatePage)
			{
				TemplatePage td = (TemplatePage) rhs;
				if (td.level != null)
				{
					level = td.level;
				}

				if (td.articles != null)
				{
					articles = td.articles;
				}

				if (td.mFullArticles != null)
				{
					mFullArticles = td.mFullArticles;
				}

				if (td.mAdverts != null)
				{
					mAdverts = td.mAdverts;
				}

				if (td.platformId != -1)
				{
					platformId = td.platformId;
				}

				if (td.originalTemplateName != null)
				{
					originalTemplateName = td.originalTemplateName;
				}

				if (td.templateName != null)
				{
					templateName = td.templateName;
				}

				if (td.sectionColour != null)
				{
					sectionColour = td.sectionColour;
				}

				if (td.orderBy != -1)
				{
					orderBy = td.orderBy;
				}

				if (td.isSectionPage != SECTION_PAGE.NONE)
				{
					isSectionPage = td.isSectionPage;
				}

				if (td.mPuzzles != null)
				{
					mPuzzles = td.mPuzzles;
				}

				if (td.mHyperlinks != null)
				{
					mHyperlinks = td.mHyperlinks;
				}

				if (td.appendToUrl != null)
				{
					appendToUrl = td.appendToUrl;
				}

				// The boolean flags and advertType have no unset value, so they are always
				// overwritten with the other page's values, including a null advertType.
				this.setExternal(td.isExternal());
				this.setInteractive(td.isInteractive());
				this.setDisableDoubleTap(td.isDisableDoubleTap());
				this.setDisableLoadInAdvance(td.isDisableLoadInAdvance());
				this.setPullout(td.isPullout());
				this.setPage0(td.isPage0());
				this.setAdvertType(td.getAdvertType());
			}
		}
		catch (Exception e)
		{
			ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ce.setInternalException(e);
			ReaderManager.reportError(ce);
		}

		// Runs even when rhs is not a TemplatePage or the merge above threw, and returns whatever
		// PopupPage.addContent reports.
		return super.addContent(rhs);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getAdvertType()
	{
		return advertType;
	}

	public List<TemplateAdvert> getAdverts()
	{
		return mAdverts;
	}

	public String getAppendToUrl()
	{
		return appendToUrl;
	}

	public List<TemplateArticleStub> getArticles()
	{
		return articles;
	}

	public List<TemplateArticle> getFullArticles()
	{
		return mFullArticles;
	}

	public List<String> getHyperlinks()
	{
		return mHyperlinks;
	}

	public SECTION_PAGE getIsSectionPage()
	{
		return this.isSectionPage;
	}

	public String getLevel()
	{
		return level;
	}

	public int getOrderBy()
	{
		return orderBy;
	}

	public String getOriginalTemplateName()
	{
		return originalTemplateName;
	}

	@Override
	public String getParentId()
	{
		//Template pages have no parent page
		return null;
	}

	public int getPlatformId()
	{
		return platformId;
	}

	public List<TemplatePuzzle> getPuzzles()
	{
		return mPuzzles;
	}

	public String getSection()
	{
		return section;
	}

	public String getSectionColour()
	{
		return sectionColour;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public boolean isDisableDoubleTap()
	{
		return disableDoubleTap;
	}

	public boolean isDisableLoadInAdvance()
	{
		return disableLoadInAdvance;
	}

	public boolean isExternal()
	{
		return external;
	}

	public boolean isFullPage()
	{
		return isFullPage;
	}

	public boolean isInteractive()
	{
		return interactive;
	}

	public boolean isPage0()
	{
		return isPage0;
	}

	public boolean isPullout()
	{
		return pullout;
	}

	public void setAdvertType(String advertType)
	{
		this.advertType = advertType;
	}

	public void setAdverts(List<TemplateAdvert> adverts)
	{
		mAdverts = adverts;
	}

	public void setAppendToUrl(String appendToUrl)
	{
		this.appendToUrl = appendToUrl;
	}

	public void setArticles(List<TemplateArticleStub> articles)
	{
		this.articles = articles;
	}

	public void setDisableDoubleTap(boolean disableDoubleTap)
	{
		this.disableDoubleTap = disableDoubleTap;
	}

	public void setDisableLoadInAdvance(boolean disableLoadInAdvance)
	{
		this.disableLoadInAdvance = disableLoadInAdvance;
	}

	public void setExternal(boolean external)
	{
		this.external = external;
	}

	public void setFullArticles(List<TemplateArticle> fullArticles)
	{
		this.mFullArticles = fullArticles;
	}

	public void setFullPage(boolean isFullPage)
	{
		this.isFullPage = isFullPage;
	}

	public void setHyperlinks(List<String> hyperlinks)
	{
		mHyperlinks = hyperlinks;
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

	public void setIsSectionPage(SECTION_PAGE firstSectionPage)
	{
		this.isSectionPage = firstSectionPage;
	}

	public void setLevel(String level)
	{
		this.level = level;
	}

	public void setOrderBy(int orderBy)
	{
		this.orderBy = orderBy;
	}

	public void setOriginalTemplateName(String originalTemplateName)
	{
		this.originalTemplateName = originalTemplateName;
	}

	public void setPage0(boolean isPage0)
	{
		this.isPage0 = isPage0;
	}

	public void setPlatformId(int platformId)
	{
		this.platformId = platformId;
	}

	public void setPullout(boolean pullout)
	{
		this.pullout = pullout;
	}

	public void setPuzzles(List<TemplatePuzzle> puzzles)
	{
		mPuzzles = puzzles;
	}

	public void setSection(String section)
	{
		this.section = section;
	}

	public void setSectionColour(String sectionColour)
	{
		this.sectionColour = sectionColour;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public static final Parcelable.Creator<TemplatePage> CREATOR = new Parcelable.Creator<TemplatePage>()
	{
		@Override
		public TemplatePage createFromParcel(Parcel in)
		{
			return new TemplatePage(in);
		}

		@Override
		public TemplatePage[] newArray(int size)
		{
			return new TemplatePage[size];
		}
	};

	/**
	 * EqualsBuilder compares the two full-article lists with their own equals. Other template
	 * fields, such as articles or templateName, do not affect equality.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}

		TemplatePage that = (TemplatePage) obj;

		return new EqualsBuilder()
				.appendSuper(super.equals(obj))
				.append(getFullArticles(), that.getFullArticles())
				.isEquals();
	}

	/**
	 * Hashes the same mFullArticles field on top of the superclass hash, matching equals.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37)
				.appendSuper(super.hashCode())
				.append(mFullArticles)
				.toHashCode();
	}

	/**
	 * Both pages need a non-null template name. For example, names "b" and "a" compare positively,
	 * and the sign flip makes "b" sort first; two pages with the same name and orderBy 2 and 5
	 * then sort 2 before 5.
	 */
	@Override
	public int compareTo(TemplatePage another)
	{
		//Template names in reverse order
		int result = this.getTemplateName().compareTo(another.getTemplateName()) * -1;

		if (result == 0)
		{
			//Same template, so order by orderBy
			result = Integer.compare(this.getOrderBy(), another.getOrderBy());
		}

		return result;
	}

	/**
	 * Values for isSectionPage. NONE is the default and counts as unset when addContent merges.
	 */
	public static enum SECTION_PAGE
	{
		FIRST_EVER, FIRST_IN_SECTION, NONE;
	}
}
