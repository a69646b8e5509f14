/*
 * Immutable cache settings generated by AutoValue: DEFAULT is filled once by the static
 * initializer, and other configurations come from builder() followed by setting each property and
 * calling build().
 */
package app.cache.store;

import com.google.auto.value.AutoValue;

@AutoValue abstract class CacheConfig
{
    static final CacheConfig DEFAULT;

    static
    {
        Builder builder = builder();
        // 10 * 1024 * 1024 is 10485760 bytes, 7 * 24 * 3600 * 1000L is 604800000 milliseconds
        // (seven days), and 80 * 1024 is 81920.
        builder.maxBytes(10 * 1024 * 1024).maxCount(200)
            .maxItems(10000).maxAgeMillis(7 * 24 * 3600 * 1000L).chunkSize(80 * 1024);
        DEFAULT = builder.build();
    }

    static Builder builder()
    {
        return new AutoValue_CacheConfig.Builder();
    }

    abstract long maxBytes();
    abstract int maxItems();
    abstract int maxCount();
    abstract long maxAgeMillis();
    abstract int chunkSize();

    @AutoValue.Builder static abstract class Builder
    {
         abstract Builder maxBytes(long maxBytes);
         abstract Builder maxItems(int maxItems);
         abstract Builder maxCount(int maxCount);
         abstract Builder maxAgeMillis(long maxAgeMillis);
         abstract Builder chunkSize(int chunkSize);
         abstract CacheConfig build();
    }
}
