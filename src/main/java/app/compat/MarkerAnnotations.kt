/*
 * Declares annotation classes with no members and no @Retention or @Target, so each keeps Kotlin's
 * default runtime retention and default targets; VersionGuard alone narrows where it may appear.
 */
package app.compat

// Member-less marker annotations that the project's marker files and library copies carry.

annotation class AdapterMarker
annotation class AnnotationMarker
annotation class ApiStatusMarker
annotation class ApiVersionMarker
annotation class BinaryMarker
annotation class BindingMarker
annotation class CallableMeta
annotation class CheckedReturn
annotation class ClassRetained
annotation class CompatMarker
annotation class ComponentMeta
annotation class DataAccess
annotation class DefaultForMeta
annotation class DefaultMarker
annotation class DefaultQualifierMeta
annotation class DeprecatedMarker
annotation class DocumentationMarker
annotation class ExperimentalApiMarker
annotation class ExperimentalMarker
annotation class FactoryMethod
annotation class FlowApiMarker
annotation class InterfaceMarker
annotation class InternalApiMarker
annotation class InvocationMarker
annotation class KeepMarker
annotation class LiteralsMeta
annotation class MarkerGroup
annotation class MarkerMeta
annotation class MemberMarker
annotation class MetaMarker
annotation class MetadataMarker
annotation class NoInline
annotation class NotInlined
annotation class NullabilityMarker
annotation class NullableMarker
annotation class ObjectMarker
annotation class ParameterMarker
annotation class QualifierMarker
annotation class QualifierMeta
annotation class RecordMarker
annotation class RegistryMeta
annotation class RequiresApiLevel
annotation class RetentionMarker
annotation class RetentionMarker2
annotation class RuntimeRetained
annotation class ScopeMarker
annotation class SubtypeMarker
annotation class SubtypeMeta
annotation class TypeMarker
annotation class TypeQualifierMeta
annotation class UpperBoundMeta
annotation class UsageMarker
annotation class VersionMarker

@Target(AnnotationTarget.FILE, AnnotationTarget.CLASS)
annotation class VersionGuard
