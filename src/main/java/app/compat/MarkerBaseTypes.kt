package app.compat

// Member-less base types that the project's marker files extend or implement.

interface TypeMarkerValidator<A : Annotation>
interface AccessSettings
abstract class AbstractMultimap<K, V, C>
abstract class AbstractStore<T>
interface ApiCall
interface ApiResponse
interface BaseListener
abstract class CompatHelperBase
abstract class EntryBase
interface LogWriter
interface Mapper<A, B>
class PreferenceValue
interface ResultCallback
interface ResultSupplier<R>
abstract class SpaceMarkerBase
interface StoreListener
interface Transformable
class BuilderAccessMarker
interface CardDrawable
interface ContinuationBlock
interface ConverterContext
class ProductAccessMarker
