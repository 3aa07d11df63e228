/*
 * Adds the app's mapper once, in the constructor, to the merged mapper DataBindingUtil uses.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: hands on to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.torralix.fleetbutler.DataBinderMapperImpl());
  }
}
