/*
 * Room type converters that let entity fields of many content types be stored as TEXT columns and
 * read back. Most pairs go through one static Gson instance: the writer calls toJson and the
 * reader calls fromJson with a TypeToken, so generic element types survive erasure. List and map
 * readers turn a NULL column into an immutable empty collection, while single-object readers hand
 * null to Gson and get null back. File, Uri and SparseArray<String> use their own string forms.
 * Some writers catch failures, report them through ReaderManager.reportError and store NULL
 * instead of throwing into Room.
 */
package com.sollario.reader_sdk.component.object.db;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.room.TypeConverter;

import com.android.volley.Header;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.config.PSConfigEditionRules;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.content.template.TemplateAdvert;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.object.content.template.TemplateVideo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Converters {

    private static final String TAG = "Converters";

    /**
     * Shared by every JSON converter below and built once in the static block. Its only
     * customisation is ClassTypeAdapter, so values whose declared type is Class are written as
     * their fully qualified name and loaded again with Class.forName.
     */
    private static Gson gson;
    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Class.class, new ClassTypeAdapter());
        gson = builder.create();//initialize gson object
    }

    @TypeConverter
    public static String fromFeedToString(Feed pub) {
        return gson.toJson(pub);
    }

    @TypeConverter
    public static Feed fromStringToFeed(String value) {
        // The anonymous TypeToken subclass captures the full target type; for a plain type like
        // Feed this is the same as Feed.class, and a NULL column yields null because Gson returns
        // null for a null string.
        Type gsonType = new TypeToken<Feed>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromFeedToReaderSection(ReaderSection pub) {
        return gson.toJson(pub);
    }

    @TypeConverter
    public static ReaderSection fromStringToReaderSection(String value) {
        Type gsonType = new TypeToken<ReaderSection>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateAdvertListToString(List<TemplateAdvert> pub) {
        return gson.toJson(pub);
    }

    @TypeConverter
    public static List<TemplateAdvert> fromStringToTemplateAdvertList(String value) {
        // A NULL column yields Collections.emptyList(), which is immutable, so a caller that adds
        // to the result gets UnsupportedOperationException; the same holds for each list reader
        // below that has this check.
        if(value == null) return Collections.emptyList();
        // Without the full List<TemplateAdvert> type, Gson would build its own map objects for the
        // elements instead of TemplateAdvert instances.
        Type gsonType = new TypeToken<List<TemplateAdvert>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromHeaderListToString(List<Header> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<Header> fromStringToHeaderList(String value) {
        if(value == null) return Collections.emptyList();
        // Gson fills each Header reflectively from the JSON fields that toJson wrote for it.
        Type gsonType = new TypeToken<List<Header>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromListToString(List<String> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<String> fromStringToList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromReaderPublicationToString(ReaderPublication pub) {
        return gson.toJson(pub);
    }

    @TypeConverter
    public static ReaderPublication fromStringToReaderPublication(String value) {
        Type gsonType = new TypeToken<ReaderPublication>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromReaderEditionListToString(List<ReaderEdition> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<ReaderEdition> fromStringToReaderEditionList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<ReaderEdition>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromEditionRulesToString(PSConfigEditionRules options){
        // Any Exception during serialisation is wrapped in a ContentException with
        // Reason.EXCEPTION, keeping the cause, and reported. The column is then written as NULL.
        // Errors are not caught here, unlike fromContentOptionsToString, which catches Throwable.
        try {
            return gson.toJson(options);
        }catch (Exception e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    @TypeConverter
    public static PSConfigEditionRules fromStringToEditionRules(String value){
        // No null guard, unlike the list readers; a NULL column reaches Gson as null and comes
        // back as a null rules object.
        Type mType = new TypeToken<PSConfigEditionRules>(){}.getType();
        return gson.fromJson(value, mType);
    }

    @TypeConverter
    public static String fromContentOptionsToString(ContentOptions options){
        try {
            return gson.toJson(options);
        }catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    @TypeConverter
    public static ContentOptions fromStringToContentOptions(String value){
        // Parse failures of any kind are reported and become a null ContentOptions rather than an
        // exception. This includes a class name that Class.forName can no longer load through
        // ClassTypeAdapter.
        try {
            Type mType = new TypeToken<ContentOptions>() {
            }.getType();
            return gson.fromJson(value, mType);
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    @TypeConverter
    public static String fromReaderEditionToString(ReaderEdition edition) {
        return gson.toJson(edition);
    }

    @TypeConverter
    public static String fromUriToString(Uri pub) {
        // Stores the Uri's string form, which fromStringToUri turns back into a Uri with
        // Uri.parse.
        return pub.toString();
    }

    @TypeConverter
    public static Map<String,String> fromStringToMapStringString(String value){
        // A NULL column gives Collections.emptyMap(), which, like the empty lists, cannot be
        // modified.
        if(value == null) return Collections.emptyMap();
        Type mType = new TypeToken<Map<String, String>>(){}.getType();
        return gson.fromJson(value, mType);
    }

    @TypeConverter
    public static String fromMapStringStringToString(Map<String,String> value){
        return gson.toJson(value);
    }

    @TypeConverter
    public static ReaderEdition fromStringToReaderEdition(String value) {
        Type gsonType = new TypeToken<ReaderEdition>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static Uri fromStringToUri(String value) {
        return Uri.parse(value);
    }

    @TypeConverter
    public static String fromPSDownloadStateToString(PSEditionManager.PSDownloadState entry) {
        return gson.toJson(entry);
    }

    @TypeConverter
    public static PSEditionManager.PSDownloadState fromStringToPSDownloadState(String value) {
        Type mType = new TypeToken<PSEditionManager.PSDownloadState>(){}.getType();
        return gson.fromJson(value, mType);
    }

    @TypeConverter
    public static String fromFileToString(File entry) {
        try {
            // Only an existing file is stored, as its canonical path, with '.' and '..' resolved.
            // A null file, a file not yet created, or an IOException while resolving the path
            // stores NULL, so the field reads back as null.
            if (entry != null && entry.exists())
                return entry.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TypeConverter
    public static File fromStringToFile(String value) {
        // NULL or empty text reads back as null; any other text becomes a File without checking
        // that it exists.
        if(TextUtils.isEmpty(value)) return null;
        return new File(value);
    }

    @TypeConverter
    public static String fromStringToReaderSectionList(List<ReaderSection> pub) {
        return gson.toJson(pub);
    }

    @TypeConverter
    public static List<ReaderSection> fromReaderSectionListToString(String value) {
        // Parses JSON back into List<ReaderSection>. There is no null guard here, so a NULL column
        // gives null rather than an empty list.
        Type gsonType = new TypeToken<List<ReaderSection>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateAdvertsToString(HashMap<String, HashMap<String, List<String>>> options){
        // Catches Throwable, so even Errors raised while serialising the nested map are reported
        // and stored as NULL.
        try {
            return gson.toJson(options);
        }catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    @TypeConverter
    public static HashMap<String, HashMap<String, List<String>>> fromStringToTemplateAdverts(String value){
        Type mType = new TypeToken<HashMap<String, HashMap<String, List<String>>>>() {
        }.getType();
        return gson.fromJson(value, mType);
    }

    @TypeConverter
    public static String fromTemplatePageToString(TemplatePage options){
        // Only Exceptions are caught and reported; an Error thrown by Gson propagates to Room.
        try {
            return gson.toJson(options);
        }catch (Exception e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    @TypeConverter
    public static TemplatePage fromStringToTemplatePage(String value){
        Type mType = new TypeToken<TemplatePage>() {
        }.getType();
        return gson.fromJson(value, mType);
    }

    @TypeConverter
    public static String fromSectionEnumToString(TemplatePage.SECTION_PAGE options){
        try {
            return gson.toJson(options);
        }catch (Exception e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    @TypeConverter
    public static TemplatePage.SECTION_PAGE fromStringToSectionEnum(String sectionPage){
        // The parameter is the stored JSON text written by fromSectionEnumToString, not a bare
        // name; a NULL column gives null.
        Type mType = new TypeToken<TemplatePage.SECTION_PAGE>() {
        }.getType();
        return gson.fromJson(sectionPage, mType);
    }

    @TypeConverter
    public static String fromTemplatePageListToString(List<TemplatePage> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<TemplatePage> fromStringToTemplatePageList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<TemplatePage>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateImageListToString(List<TemplateImage> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<TemplateImage> fromStringToTemplateImageList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<TemplateImage>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateVideoListToString(List<TemplateVideo> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<TemplateVideo> fromStringToTemplateVideoList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<TemplateVideo>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateArticleListToString(List<TemplateArticle> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<TemplateArticle> fromStringToTemplateArticleList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<TemplateArticle>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateArticleStubsListToString(List<TemplateArticleStub> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<TemplateArticleStub> fromStringToTemplateArticleStubsList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<TemplateArticleStub>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplatePuzzleListToString(List<TemplatePuzzle> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<TemplatePuzzle> fromStringToTemplatePuzzleList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<TemplatePuzzle>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateSectionListToString(List<TemplateSection> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<TemplateSection> fromStringToTemplateSectionList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<TemplateSection>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromMediaObjectListToString(List<MediaObject> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<MediaObject> fromStringToMediaObjectList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<MediaObject>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromReaderPageListToString(List<ReaderPage> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<ReaderPage> fromStringToReaderPageList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<ReaderPage>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromReaderPageToString(ReaderPage value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static ReaderPage fromStringToReaderPage(String value) {
        Type gsonType = new TypeToken<ReaderPage>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromBaseReaderPageListToString(List<BaseReaderPage> value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static List<BaseReaderPage> fromStringToBaseReaderPageList(String value) {
        if(value == null) return Collections.emptyList();
        Type gsonType = new TypeToken<List<BaseReaderPage>>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromBaseReaderPageToString(BaseReaderPage value) {
        return gson.toJson(value);
    }

    @TypeConverter
    public static BaseReaderPage fromStringToBaseReaderPage(String value) {
        Type gsonType = new TypeToken<BaseReaderPage>() {
        }.getType();
        return gson.fromJson(value, gsonType);
    }

    @TypeConverter
    public static String fromTemplateEditionSparseArray(SparseArray<String> value) {
        // A null array is kept as NULL, which is distinct from an empty array.
        if (value == null)
            return null;

        // An empty array is stored as "{}".
        int size = value.size();
        if (size <= 0)
            return "{}";

        // Entries are joined as key-=-value, separated by -,-
        StringBuilder buffer = new StringBuilder(size * 28);
        // keyAt walks the keys in ascending order, so keys 3 → "a" and 7 → "b" give 3-=-a-,-7-=-b.
        // A null value is appended as the four letters null and reads back as that string.
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append("-,-");
            }
            buffer.append(value.keyAt(i));
            buffer.append("-=-");
            buffer.append(value.valueAt(i));
        }
        return buffer.toString();
    }

    @TypeConverter
    public static SparseArray<String> fromStringToTemplateEditionSparseArray(String value) {
        if (value == null)
            return null;

        SparseArray<String> array = new SparseArray<>();
        // This matches the writer's marker for an empty array, so an empty SparseArray round-trips
        // as empty rather than null.
        if ("{}".equals(value))
            return array;

        // splitByWholeSeparator treats adjacent separators as one, so empty pairs between them are
        // skipped rather than parsed.
        String[] keyvalue = StringUtils.splitByWholeSeparator(value, "-,-");
        for (String s : keyvalue) {
            // PreserveAllTokens keeps an empty value, so "5-=-" gives key 5 with value "". A key
            // that is not a number makes Integer.parseInt throw NumberFormatException out of the
            // converter.
            String split[] = StringUtils.splitByWholeSeparatorPreserveAllTokens(s, "-=-");
            int k = Integer.parseInt(split[0]);
            // append is cheapest when keys arrive in increasing order, which the writer's
            // ascending order provides. It still places a lower key correctly.
            array.append(k, split[1]);
        }
        return array;
    }

    /**
     * Serializes {@link Class} values by their fully qualified name.
     */
    public static class ClassTypeAdapter extends TypeAdapter<Class<?>> {

        @Override
        public Class<?> read(final JsonReader in) throws IOException {
            // A JSON null is consumed and read as a null Class, matching what write emits for
            // null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                // An unknown name becomes an IOException, so the whole fromJson call that contains
                // it fails.
                return Class.forName(in.nextString());
            } catch (final ClassNotFoundException e) {
                throw new IOException(e);
            }
        }

        @Override
        public void write(final JsonWriter out, final Class<?> clazz) throws IOException {
            // Writes the binary name from getName, such as "java.lang.String", or "Outer$Inner"
            // for a nested class, which Class.forName accepts back.
            if (clazz == null) {
                out.nullValue();
            } else {
                out.value(clazz.getName());
            }
        }

    }

    private static class UriSerializer implements JsonSerializer<Uri> {

        @Override
        public JsonElement serialize(final Uri src, final Type typeOfSrc, final JsonSerializationContext context) {
            // Writes a Uri as a JSON string primitive holding its toString form.
            return new JsonPrimitive(src.toString());
        }
    }

    private static class UriDeserializer implements JsonDeserializer<Uri> {

        @Override
        public Uri deserialize(final JsonElement src, final Type srcType, final JsonDeserializationContext context) throws JsonParseException {
            return Uri.parse(src.toString());
        }
    }
}
