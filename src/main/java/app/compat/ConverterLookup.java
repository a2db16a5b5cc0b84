/*
 * Picks the best joda-time Converter for a class and memoizes the answer per class in an
 * open-addressed hash table. On a miss, getConverter calls findConverter, which narrows the
 * converter list by building smaller ConverterLookup copies through withoutConverter. getConverter
 * then publishes a copied table holding the new entry, doubling the table when it is full. The
 * table is replaced and never edited in place, so a reader holding the old array still sees a
 * consistent snapshot.
 */
package app.compat;

import org.joda.time.convert.Converter;

class ConverterLookup {
    private final Converter[] converters;
    /**
     * The length is a power of two (16, then doubled), so hashCode & (length - 1) serves as the
     * slot index; at least one slot is always left empty, so probing always ends.
     */
    private CacheEntry[] cache;

    Converter getConverter(Class t) {
        int index = 0;
        CacheEntry[] local = this.cache;
        int size = local.length;
        boolean notFound = false;
        // A null class has no hash, so it always probes from slot 0.
        if (t == null) {
            notFound = true;
        } else {
            index = t.hashCode() & size - 1;
        }

        // Linear probing: step to the next slot, wrapping to 0 past the end, until the class or an
        // empty slot turns up.
        while(true) {
            if (notFound) {
                index = 0;
            }

            CacheEntry e = local[index];
            if (e == null) {
                Converter converter = findConverter(this, t);
                e = new CacheEntry(t, converter);
                CacheEntry[] copy = (CacheEntry[])local.clone();
                copy[index] = e;

                // If any slot is still empty after the insert, the copied table is published at
                // its current size.
                for(int i = 0; i < size; ++i) {
                    if (copy[i] == null) {
                        this.cache = copy;
                        return converter;
                    }
                }

                // the cache is full, rehash into a table twice as large
                int newSize = size << 1;
                // Example: the 16th distinct class fills the table, so all 16 entries move into 32
                // slots, re-indexed with mask 31.
                CacheEntry[] newCache = new CacheEntry[newSize];
                int x = 0;

                for(int i = 0; i < size; ++i) {
                    CacheEntry e0 = copy[i];
                    Class t0 = e0.type;
                    notFound = false;
                    if (t0 == null) {
                        notFound = true;
                    } else {
                        x = t0.hashCode() & newSize - 1;
                    }

                    while(true) {
                        if (notFound) {
                            x = 0;
                        }

                        if (newCache[x] == null) {
                            newCache[x] = e0;
                            break;
                        }

                        notFound = false;
                        if (++x >= newSize) {
                            notFound = true;
                        }
                    }
                }

                this.cache = newCache;
                return converter;
            }

            if (e.type == t) {
                return e.converter;
            }

            notFound = false;
            if (++index >= size) {
                notFound = true;
            }
        }
    }

    /**
     * Returns at once a converter whose supported type equals t. Otherwise it drops every
     * converter that cannot accept t, then every one whose type is a supertype of another
     * survivor, and returns the single survivor. It returns null when t is null or nothing
     * survives, and throws IllegalStateException listing the survivors when several unrelated ones
     * remain.
     */
    private static Converter findConverter(ConverterLookup lookup, Class t) {
        Converter[] converters = lookup.converters;
        int index = converters.length;
        int remaining = index;

        // drop every converter whose supported type cannot take the requested type
        while (--index >= 0) {
            Converter converter = converters[index];
            Class supporting = converter.getSupportedType();
            if (supporting == t) {
                return converter;
            }
            if (supporting != null && (t == null || supporting.isAssignableFrom(t))) {
                continue;
            }
            // withoutConverter returns a new lookup with a shorter array, so the loop continues on
            // that array and the receiver's array is left untouched.
            lookup = lookup.withoutConverter(index, null);
            converters = lookup.converters;
            remaining = converters.length;
        }

        if (t != null && remaining != 0) {
            int j = 0;
            if (remaining == 1) {
                return converters[0];
            }

            // drop every converter whose supported type is a supertype of another remaining one
            int count = remaining;
            // Example: with converters for Object and Date and t a subclass of Date, Object is
            // assignable from Date, so the Object converter is dropped and the Date one is
            // returned.
            while (--remaining >= 0) {
                Class supporting = converters[remaining].getSupportedType();
                int newCount = count;
                while (--count >= 0) {
                    if (count != remaining && converters[count].getSupportedType().isAssignableFrom(supporting)) {
                        lookup = lookup.withoutConverter(count, null);
                        converters = lookup.converters;
                        newCount = converters.length;
                        remaining = newCount - 1;
                    }
                }
                count = newCount;
            }

            if (count == 1) {
                return converters[0];
            }

            StringBuilder msg = new StringBuilder();
            msg.append("Unable to find best converter for type \"");
            msg.append(t.getName());
            msg.append("\" from remaining set: ");

            for(; j < count; ++j) {
                Converter converter = converters[j];
                Class supporting = converter.getSupportedType();
                msg.append(converter.getClass().getName());
                msg.append('[');
                msg.append(supporting == null ? null : supporting.getName());
                msg.append("], ");
            }

            throw new IllegalStateException(msg.toString());
        }

        return null;
    }

    /**
     * Every new lookup starts with an empty 16-slot cache, including those built by
     * withoutConverter.
     */
    ConverterLookup(Converter[] converters) {
        this.converters = converters;
        this.cache = new CacheEntry[16];
    }

    ConverterLookup withoutConverter(int i, Converter[] removed) {
        Converter[] orig = this.converters;
        int origLen = orig.length;
        if (i >= origLen) {
            throw new IndexOutOfBoundsException();
        } else {
            // When removed is non-null, its slot 0 receives the dropped converter; findConverter
            // passes null.
            if (removed != null) {
                removed[0] = orig[i];
            }

            Converter[] copy = new Converter[origLen - 1];
            int j = 0;

            for(int k = 0; k < origLen; ++k) {
                if (k != i) {
                    copy[j++] = orig[k];
                }
            }

            return new ConverterLookup(copy);
        }
    }

    int size() {
        return this.converters.length;
    }

    /**
     * converter may be null when findConverter found none, and that answer is cached and returned
     * like any other.
     */
    static class CacheEntry {
        final Class type;
        final Converter converter;

        CacheEntry(Class type, Converter converter) {
            this.type = type;
            this.converter = converter;
        }
    }
}
