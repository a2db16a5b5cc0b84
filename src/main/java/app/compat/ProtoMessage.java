package app.compat;

/** The message that a ProtoEncodable encodes (as its field 1); it has no fields of its own. */
public abstract class ProtoMessage {
}
