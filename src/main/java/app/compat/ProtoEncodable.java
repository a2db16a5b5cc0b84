/*
 * Serializes objects to protobuf bytes through one encoder, configured by
 * EncoderConfigurator.INSTANCE and built once when the class loads. Subclasses supply toMessage().
 */
package app.compat;

import com.google.firebase.encoders.annotations.Encodable;
import com.google.firebase.encoders.proto.ProtobufEncoder;

@Encodable
public abstract class ProtoEncodable {
    private static final ProtobufEncoder encoder =
            ProtobufEncoder.builder()
                    .configureWith(EncoderConfigurator.INSTANCE)
                    .build();

    public static byte[] encode(Object o) {
        return encoder.encode(o);
    }

    public abstract ProtoMessage toMessage();
}
