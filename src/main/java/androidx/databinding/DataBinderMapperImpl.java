package androidx.databinding;

/**
 * The app's binding mapper, as data binding generates it: DataBindingUtil looks it up by this name
 * and it hands on to the app's own mapper (and through it to the adapters library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dorbeza.DataBinderMapperImpl());
    }
}
