/*
 * Registers two firebase-encoders object encoders. A ProtoEncodable is written as one field,
 * tagged 1, that holds the result of its toMessage(). A ProtoMessage is written with no fields at
 * all. The private constructor leaves INSTANCE as the only instance.
 */
package app.compat;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;
import com.google.firebase.encoders.proto.AtProtobuf;

/** The encoder configuration that firebase-encoders' processor makes for ProtoEncodable: its message is field 1. */
public final class EncoderConfigurator implements Configurator {
    public static final Configurator INSTANCE = new EncoderConfigurator();

    private static final FieldDescriptor MESSAGE =
            FieldDescriptor.builder("message").withProperty(AtProtobuf.builder().tag(1).build()).build();

    private EncoderConfigurator() {
    }

    @Override
    public void configure(EncoderConfig<?> config) {
        config.registerEncoder(ProtoEncodable.class, (ObjectEncoder<ProtoEncodable>) (value, context) -> context.add(MESSAGE, value.toMessage()));
        // This encoder adds nothing to the context, so any ProtoMessage encodes as an empty
        // object.
        config.registerEncoder(ProtoMessage.class, (ObjectEncoder<ProtoMessage>) (value, context) -> { });
    }
}
