/*
 * Flattens a nested JSON document of sections and their pages into a flat list, with one
 * PdfArchive for each usable page. extract walks sections.section[] and then each section's
 * pages.page[]. It copies the section's name and letter onto every page record it builds, along
 * with that page's PDF, thumbnail, page number and article UUIDs. Only extract fills instances,
 * and getArticleUuids returns the internal list itself rather than a copy.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfArchive implements Serializable
{
	private static final String ArticleUuid = "article_uuid";

	private static final String ArticleUuids = "article_uuids";

	private static final String HiResPdf = "hires_pdf";

	private static final String Page = "page";

	private static final String PageNumber = "pn";

	private static final String Pages = "pages";

	private static final String Section = "section";

	private static final String SectionLetter = "section_letter";

	private static final String SectionName = "name";

	private static final String Sections = "sections";

	private static final String Thumbnail = "thumb_300";

	private static final String Uuid = "uuid";

	/**
	 * Starts empty and never null, so callers can iterate it without a check.
	 */
	private ArrayList<String> _articleUuids = new ArrayList<String>();

	private Integer _pageNumber;

	private String _pdf;
	private String _sectionLetter;

	private String _sectionName;
	private String _thumbnail;

	/**
	 * Returns an empty list when sections or sections.section is absent or null. A missing level
	 * deeper down skips only that entry. JSONException from parsing or from a required getter
	 * propagates and aborts the whole call.
	 */
	public static ArrayList<PdfArchive> extract(String jsonString) throws JSONException
	{
		ArrayList<PdfArchive> pdfArchives = new ArrayList<PdfArchive>();

		JSONObject root = new JSONObject( jsonString );

		if ( !root.isNull( Sections ) )
		{

			JSONObject sections = root.getJSONObject( Sections );

			if ( !sections.isNull( Section ) )
			{
				JSONArray sectionArray = sections.getJSONArray( Section );

				int sectionCount = sectionArray.length();
				JSONObject pages;
				JSONObject articleUuidObject;
				JSONArray articleUuidArray;
				JSONArray pagesArray;
				PdfArchive pdfArchive;
				JSONObject sectionObject;
				String sectionLetter;
				String sectionName;
				String thumbnail;
				String pdf;

				for ( int i = 0; i < sectionCount; i++ )
				{
					if ( !sectionArray.isNull( i ) )
					{
						sectionObject = sectionArray.getJSONObject( i );

						if ( !sectionObject.isNull( Pages ) )
						{
							// name and section_letter are read only when pages is present, and
							// then they are required: a missing key throws.
							sectionName = sectionObject.getString( SectionName );
							sectionLetter = sectionObject.getString( SectionLetter );
							pages = sectionObject.getJSONObject( Pages );

							if ( !pages.isNull( Page ) )
							{
								pagesArray = pages.getJSONArray( Page );
								for ( int ii = 0; ii < pagesArray.length(); ii++ )
								{
									if ( !pagesArray.isNull( ii ) )
									{
										JSONObject page = pagesArray.getJSONObject( ii );

										// A page is kept only if both hires_pdf and thumb_300 are
										// non-null. For example, a page with a PDF but no
										// thumbnail produces no entry.
										if ( !page.isNull( HiResPdf ) && !page.isNull( Thumbnail ) )
										{

											pdfArchive = new PdfArchive();

											pdf = page.getString( HiResPdf );

											pdfArchive._pdf = pdf;
											thumbnail = page.getString( Thumbnail );

											pdfArchive._thumbnail = thumbnail;
											pdfArchive._sectionName = sectionName;
											pdfArchive._sectionLetter = sectionLetter;
											// pn is optional, and when it is absent or null the
											// page number is null rather than 0.
											pdfArchive._pageNumber = page.isNull( PageNumber ) ? null : page.getInt( PageNumber );

											if ( !page.isNull( ArticleUuids ) )
											{
												articleUuidObject = page.getJSONObject( ArticleUuids );

												if ( !articleUuidObject.isNull( ArticleUuid ) )
												{
													articleUuidArray = articleUuidObject.getJSONArray( ArticleUuid );

													for ( int iii = 0; iii < articleUuidArray.length(); iii++ )
													{
														// The variable is reused, first for the
														// article_uuids wrapper and then for each element.
														// Null elements, and elements without a uuid, are
														// skipped.
														articleUuidObject = articleUuidArray.isNull( iii ) ? null : articleUuidArray.getJSONObject( iii );

														if ( ( articleUuidObject != null ) && ( !articleUuidObject.isNull( Uuid ) ) )
														{
															pdfArchive._articleUuids.add( articleUuidObject.getString( Uuid ) );
														}
													}
												}
											}
											// A page without article_uuids is still added, with an
											// empty UUID list.
											pdfArchives.add( pdfArchive );
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return pdfArchives;
	}

	public List<String> getArticleUuids()
	{
		return _articleUuids;
	}

	public Integer getPageNumber()
	{
		return _pageNumber;
	}

	public String getPdf()
	{
		return _pdf;
	}

	public String getSectionLetter()
	{
		return _sectionLetter;
	}

	public String getSectionName()
	{
		return _sectionName;
	}

	public String getThumbnail()
	{
		return _thumbnail;
	}
}
