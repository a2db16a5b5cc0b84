package app.compat

/** Throws unless [offset] and [byteCount] lie within [size]. */
internal fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // `or` binds before `<`, so one sign check catches either value being negative. size - offset
    // avoids overflowing offset + byteCount. With size 10 and offset 4, byteCount can be at most
    // 6.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}
