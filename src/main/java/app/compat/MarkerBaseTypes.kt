/*
 * Declares classes and interfaces with no members. The three non-abstract classes are final, as
 * Kotlin classes are unless marked open, so they can be instantiated but not extended; the
 * abstract classes and interfaces can only be extended or implemented.
 */
package app.compat

// Member-less base types that the project's marker files extend or implement.

abstract class AbstractMultimap<K, V, C>
abstract class AbstractStore<T>
interface AccessSettings
interface ApiCall
interface ApiResponse
interface BaseListener
class BuilderAccessMarker
interface CardDrawable
abstract class CompatHelperBase
interface ContinuationBlock
interface ConverterContext
abstract class EntryBase
interface LogWriter
interface Mapper<A, B>
class PreferenceValue
class ProductAccessMarker
interface ResultCallback
interface ResultSupplier<R>
abstract class SpaceMarkerBase
interface StoreListener
interface Transformable
interface TypeMarkerValidator<A : Annotation>
