/*
 * Registers the app's own binding mapper, so lookups through this merged mapper reach it.
 */
package androidx.databinding

/**
 * DataBindingUtil creates this class by name; the data-binding compiler would generate it. It
 * hands on to the app's mapper.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(com.quanoto.glucichek.DataBinderMapperImpl())
    }
}
