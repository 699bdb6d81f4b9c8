// Stands in for Icepick's Bundler, a custom (de)serializer of one @State field; the generated
// classes here only name it in their (empty) bundler maps.
package icepick;

public interface Bundler<T> {
}
