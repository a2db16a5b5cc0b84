/*
 * Singleton joda-time converter that turns java.util.Date values into epoch milliseconds via
 * getTime; any non-Date value fails with ClassCastException.
 */
package app.compat;

import org.joda.time.convert.AbstractConverter;

import java.util.Date;

final class DateMillisConverter extends AbstractConverter implements LongConverter, TypeConverter {
    static final DateMillisConverter INSTANCE = new DateMillisConverter();

    protected DateMillisConverter() {
    }

    @Override
    public long toMillis(Object value, ConverterContext context) {
        return ((Date)value).getTime();
    }

    @Override
    public Class getSupportedType() {
        return Date.class;
    }
}
